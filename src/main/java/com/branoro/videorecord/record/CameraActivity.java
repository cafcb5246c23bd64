package com.branoro.videorecord.record;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drarezo.util.FileProvider7;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The chat's camera: a photo or a short video, taken with the device's camera app. A photo comes
 * back with result code 102 and its path as "data_picture"; a video with 101, its path as
 * "data_video", a still of its first frame as "data_picture" and its length in seconds as
 * "data_duration". The video's length is capped by the "record_time_limit" extra (seconds).
 */
public class CameraActivity extends AppCompatActivity {
    public static final int RESULT_VIDEO = 101;
    public static final int RESULT_PICTURE = 102;
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;

    private File photoFile;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String photoPath = savedInstanceState.getString("photo_file");
            String videoPath = savedInstanceState.getString("video_file");
            photoFile = photoPath != null ? new File(photoPath) : null;
            videoFile = videoPath != null ? new File(videoPath) : null;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        Button photo = new Button(this);
        photo.setId(android.R.id.button1);
        photo.setText(com.branoro.connect.R.string.video_record_take_photo);
        photo.setOnClickListener(v -> takePhoto());
        Button video = new Button(this);
        video.setId(android.R.id.button2);
        video.setText(com.branoro.connect.R.string.video_record_take_video);
        video.setOnClickListener(v -> recordVideo());
        root.addView(photo);
        root.addView(video);
        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getPath());
        }
        if (videoFile != null) {
            outState.putString("video_file", videoFile.getPath());
        }
    }

    private File outputDir() {
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File out = new File(dir, "record");
        out.mkdirs();
        return out;
    }

    private void takePhoto() {
        photoFile = new File(outputDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(this, photoFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        launch(intent, REQUEST_PHOTO);
    }

    private void recordVideo() {
        videoFile = new File(outputDir(), "video_" + System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(this, videoFile))
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra("record_time_limit", 10))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        launch(intent, REQUEST_VIDEO);
    }

    private void launch(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, com.branoro.connect.R.string.video_record_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PHOTO && photoFile != null && photoFile.length() > 0) {
            setResult(RESULT_PICTURE, new Intent().putExtra("data_picture", photoFile.getPath()));
            finish();
        } else if (requestCode == REQUEST_VIDEO && videoFile != null && videoFile.length() > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoFile.getPath());
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int duration = ms == null ? 0 : (int) Math.round(Long.parseLong(ms) / 1000.0);
                File still = new File(outputDir(), videoFile.getName() + ".jpg");
                Bitmap frame = retriever.getFrameAtTime(0);
                if (frame != null) {
                    try (FileOutputStream out = new FileOutputStream(still)) {
                        frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    }
                }
                setResult(RESULT_VIDEO, new Intent()
                        .putExtra("data_video", videoFile.getPath())
                        .putExtra("data_picture", still.getPath())
                        .putExtra("data_duration", duration));
            } catch (IOException | RuntimeException e) {
                Toast.makeText(this, com.branoro.connect.R.string.video_record_failed, Toast.LENGTH_SHORT).show();
                return;
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                    // nothing to release
                }
            }
            finish();
        }
    }
}
