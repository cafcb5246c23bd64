package com.drarezo.pictureprocess;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The picture editor the chat's photo screens open (request code 1001): it shows the picture, turns
 * it by quarter turns, and on done saves the result as a new picture in the media store, returning
 * its row (_id, _data, mime_type, _size, date_modified, orientation) as the chat's pickers read it.
 */
public class IMGEditActivity extends AppCompatActivity {
    public static final int REQUEST_CODE = 1001;
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_DONE_TEXT = "done_text";

    private Bitmap bitmap;
    private ImageView imageView;

    public static void startForResult(Activity activity, String path, String doneText) {
        activity.startActivityForResult(intent(activity, path, doneText), REQUEST_CODE);
    }

    public static void startForResult(Fragment fragment, String path, String doneText) {
        fragment.startActivityForResult(intent(fragment.requireContext(), path, doneText), REQUEST_CODE);
    }

    private static Intent intent(android.content.Context context, String path, String doneText) {
        return new Intent(context, IMGEditActivity.class).putExtra(EXTRA_IMAGE_PATH, path).putExtra(EXTRA_DONE_TEXT, doneText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        if (bitmap == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        Button rotate = new Button(this);
        rotate.setText("\u21bb");
        rotate.setOnClickListener(v -> rotate());
        Button done = new Button(this);
        String doneText = getIntent().getStringExtra(EXTRA_DONE_TEXT);
        done.setText(doneText == null ? getString(android.R.string.ok) : doneText);
        done.setOnClickListener(v -> save());
        bar.addView(cancel);
        bar.addView(rotate);
        bar.addView(done);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private void rotate() {
        Matrix m = new Matrix();
        m.postRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        imageView.setImageBitmap(bitmap);
    }

    private void save() {
        File dir = getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        File out = new File(dir, "edit_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        long modified = out.lastModified() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, out.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, out.length());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        long id = 0;
        try {
            Uri row = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (row != null) {
                id = Long.parseLong(row.getLastPathSegment());
            }
        } catch (RuntimeException e) {
            // not in the media store: the picture is still returned by its path
        }
        Intent result = new Intent()
                .putExtra("_id", id)
                .putExtra("_data", out.getPath())
                .putExtra("mime_type", "image/jpeg")
                .putExtra("_size", out.length())
                .putExtra("date_modified", modified)
                .putExtra("orientation", 0);
        setResult(RESULT_OK, result);
        finish();
    }
}
