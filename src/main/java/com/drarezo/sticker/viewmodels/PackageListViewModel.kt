/*
 * Exposes two repository LiveData streams, active packages and user packages, each obtained once
 * at construction and held for the view model's lifetime.
 */
package com.drarezo.sticker.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.sticker.dao.StickerPackageRepository
import com.drarezo.sticker.model.StickerPackage

class PackageListViewModel(packageRepository: StickerPackageRepository) : ViewModel() {
    val allPackages: LiveData<List<StickerPackage>> = packageRepository.getActivePackages()
    val installedPackages: LiveData<List<StickerPackage>> = packageRepository.getUserPackages()
}
