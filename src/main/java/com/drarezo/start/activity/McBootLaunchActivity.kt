/*
 * Subclass that takes all of McLaunchActivity's network check, login and launch routing unchanged.
 */
package com.drarezo.start.activity

class McBootLaunchActivity : McLaunchActivity()
