package com.branoro.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at extra "image-organizationUser" in place: the centre part of the ratio
 * aspectX:aspectY, scaled to outputX x outputY when given (TakePhotoUtil.createCropIntent), then
 * returns RESULT_OK with the same extra.
 */
public class CropImageActivity extends AppCompatActivity {
    public static final String EXTRA_PATH = "image-organizationUser";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra(EXTRA_PATH);
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        if (outputX > 0 && outputY > 0 && intent.getBooleanExtra("scale", true)) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_PATH, path));
        } catch (IOException e) {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
