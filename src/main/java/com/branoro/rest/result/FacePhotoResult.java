package com.branoro.rest.result;

/**
 * The answer to uploading the user's face feature points (api/user/uploadFacePhoto); nothing in
 * the app reads its fields.
 */
public class FacePhotoResult {
}
