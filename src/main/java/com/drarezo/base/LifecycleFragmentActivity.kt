package com.drarezo.base

/**
 * A screen made of fragments, with the lifecycle and tips-dialog abilities of TipsDialogActivity.
 */
abstract class LifecycleFragmentActivity : TipsDialogActivity()
