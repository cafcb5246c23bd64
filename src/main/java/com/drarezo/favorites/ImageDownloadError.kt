package com.drarezo.favorites

/**
 * The image of a favorite could not be downloaded (failure or timeout); it ends the send stream
 * and FavoritePhotoPreviewActivity tells the user.
 */
class ImageDownloadError : Exception()
