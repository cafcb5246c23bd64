/*
 * Builds a PackageListViewModel over the given repository, ignoring the requested class and
 * casting unchecked, so it serves only PackageListViewModel requests.
 */
package com.drarezo.sticker.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.sticker.dao.StickerPackageRepository

class PackageListViewModelFactory(private val repository: StickerPackageRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PackageListViewModel(repository) as T
    }
}
