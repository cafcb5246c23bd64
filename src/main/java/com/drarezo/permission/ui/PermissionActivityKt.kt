/*
 * Top-level constants compiled into the PermissionActivityKt class: Intent extra keys for the
 * request inputs and for the returned results, plus the permission request code.
 */
@file:JvmName("PermissionActivityKt")

package com.drarezo.permission.ui

const val EXTRA_TITLE = "com.drarezo.activity.permission.extra.permission_title"
const val EXTRA_DESC = "com.drarezo.activity.permission.extra.permission_desc"

//传设置为等权限的数组 string[]
const val EXTRA_REQUEST_PERMISSIONS = "com.drarezo.activity.extra.PERMISSIONS"

//result
const val EXTRA_PERMISSIONS = "com.drarezo.activity.result.extra.PERMISSIONS"
const val EXTRA_PERMISSION_GRANT_RESULTS = "com.drarezo.activity.result.extra.PERMISSION_GRANT_RESULTS"
const val EXTRA_LIGHT_STATUS_BAR = "com.drarezo.activity.permission.extra.lightStatusBar"
/**
 * Compared against requestCode when permission results arrive.
 */
const val PERMISSIONS_REQUEST_CODE = 2222
