/*
 * Codes for compress(): the data form (base64 or URI) and the result shape (array or object).
 */
@file:JvmName("ImagePluginImplKt")

package com.branoro.web.plugin

const val TYPE_BASE64 = 0
const val TYPE_URI = 1
const val TYPE_ARRAY = 2
const val TYPE_JSON = 3
