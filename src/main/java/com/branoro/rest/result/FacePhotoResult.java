package com.branoro.rest.result;

/** The login service's answer to a face photo upload (api/user/uploadFacePhoto). No caller reads it yet. */
public class FacePhotoResult {
}
