/*
 * Bundle keys under which the permission dialog saves and restores its message and title.
 */
@file:JvmName("PermissionSettingDialogKt")

package com.branoro.web.bean

const val TIP_RES_KEY = "KEY_TIP_RES"
const val TIP_TITLE_KEY = "KEY_TIP_TITLE"
