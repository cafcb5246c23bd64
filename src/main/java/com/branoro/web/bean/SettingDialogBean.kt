/*
 * Process-wide flags recording whether the storage or location settings dialog is showing, plus a
 * location permission check.
 */
package com.branoro.web.bean

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object SettingDialogBean {
     var storageDialogShown:Boolean = false
     var locationDialogShown:Boolean = false

     /**
      * Returns true when either fine or coarse location is not granted. For example, granting only
      * coarse still returns true.
      */
     fun isLocationPermissionMissing(activity: Context):Boolean{
          return  ( ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION)
                 )!= PackageManager.PERMISSION_GRANTED
                  || ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION) !=
                  PackageManager.PERMISSION_GRANTED
     }

     /**
      * PermissionSettingDialog sets both flags back to false when it is destroyed or fails to
      * show.
      */
     fun setLocationDialogFlag(value:Boolean){
          this.locationDialogShown = value
     }

     fun setStorageDialogFlag(value:Boolean){
          this.storageDialogShown = value
     }
}
