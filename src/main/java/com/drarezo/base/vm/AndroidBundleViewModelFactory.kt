/*
 * Builds AndroidViewModel subclasses by reflection, calling a constructor matched against
 * defaultParamTypes with the application and extras; any other class, or one without a matching
 * constructor, makes create throw.
 */
package com.drarezo.base.vm

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.defaultParamTypes
import app.viewmodel.findMatchingConstructor

open class AndroidBundleViewModelFactory(val application: Application,val extras:Bundle?) : ViewModelProvider.Factory {


    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (AndroidViewModel::class.java.isAssignableFrom(modelClass)) {
            val ctor = findMatchingConstructor(modelClass, defaultParamTypes)
            ctor?.let {
                // A null extras is replaced by Bundle.EMPTY, so the constructor never receives
                // null.
                return ctor.newInstance(application,extras?:Bundle.EMPTY) as T
            }
        }
        throw RuntimeException("Cannot create an instance of $modelClass")
    }

}
