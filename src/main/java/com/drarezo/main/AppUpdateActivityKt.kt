/*
 * Declares a top-level key constant, reachable from Java through the class name set here.
 */
@file:JvmName("AppUpdateActivityKt")

package com.drarezo.main

const val EXTRA_PATH = "path"
