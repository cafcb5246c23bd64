package com.drarezo.matisse.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.drarezo.matisse.internal.entity.Item;
import com.drarezo.matisse.internal.utils.PathUtils;
import com.drarezo.matisse.listener.OnCheckedListener;
import com.drarezo.matisse.listener.OnSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker screen: lets the system's document picker choose the media of the requested types (several
 * when more than one may be selected; with the items already chosen, at most maxSelectable are kept), or
 * the camera take a photo when capture is on, and answers with their uris and file paths.
 */
public class MatisseActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";
    public static final String EXTRA_MIME_TYPES = "extra_mime_types";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final String EXTRA_COUNTABLE = "extra_countable";
    public static final String EXTRA_THUMBNAIL_SCALE = "extra_thumbnail_scale";
    public static final String EXTRA_SINGLE_MEDIA_TYPE = "extra_single_media_type";
    public static final String EXTRA_ACTION_TEXT = "extra_action_text";
    public static final String EXTRA_ORIENTATION = "extra_orientation";
    public static final String EXTRA_EDIT_ENABLE = "extra_edit_enable";
    public static final String EXTRA_CAPTURE = "extra_capture";
    public static final String EXTRA_CAPTURE_AUTHORITY = "extra_capture_authority";
    public static final String EXTRA_SELECTED_ITEMS = "extra_selected_items";
    private static final int REQUEST_PICK = 1;
    private static final String STATE_CAPTURE = "state_capture";

    /** Set by the caller of the picker for the next selection. */
    public static OnCheckedListener onCheckedListener;
    public static OnSelectedListener onSelectedListener;

    private Uri captureUri;
    private String capturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getIntent().getIntExtra(EXTRA_ORIENTATION, -1);
        if (orientation != -1) {
            setRequestedOrientation(orientation);
        }
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString(STATE_CAPTURE);
            return;
        }
        ArrayList<String> types = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (types != null && types.size() == 1) {
            pick.setType(types.get(0));
        } else {
            pick.setType("*/*");
            if (types != null && !types.isEmpty()) {
                pick.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
            }
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1) > 1);
        Intent launch = pick;
        Intent capture = captureIntent();
        if (capture != null) {
            launch = Intent.createChooser(pick, null);
            launch.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        startActivityForResult(launch, REQUEST_PICK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAPTURE, capturePath);
    }

    /**
     * A camera intent writing into the app's pictures folder through the caller's FileProvider, or null
     * when capture is off or the provider does not serve that folder.
     */
    private Intent captureIntent() {
        String authority = getIntent().getStringExtra(EXTRA_CAPTURE_AUTHORITY);
        if (!getIntent().getBooleanExtra(EXTRA_CAPTURE, false) || authority == null) {
            return null;
        }
        try {
            File dir = getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                return null;
            }
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            captureUri = FileProvider.getUriForFile(this, authority, file);
            capturePath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return intent;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK) {
            onSelectedListener = null;
            onCheckedListener = null;
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        ArrayList<Item> preselected = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED_ITEMS);
        if (preselected != null) {
            for (Item item : preselected) {
                if (uris.size() < max) {
                    uris.add(item.getContentUri());
                    paths.add(item.path);
                    items.add(item);
                }
            }
        }
        ClipData clip = data == null ? null : data.getClipData();
        List<Uri> picked = new ArrayList<>();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                picked.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            picked.add(data.getData());
        } else if (capturePath != null && new File(capturePath).length() > 0) {
            picked.add(Uri.fromFile(new File(capturePath)));
        }
        for (Uri uri : picked) {
            if (uris.size() >= max || uris.contains(uri)) {
                continue;
            }
            uris.add(uri);
            paths.add(PathUtils.getPath(this, uri));
            Item item = query(uri);
            if (item != null) {
                items.add(item);
            }
        }
        boolean original = getIntent().getBooleanExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
        if (onSelectedListener != null) {
            onSelectedListener.onSelected(items);
        }
        if (onCheckedListener != null) {
            onCheckedListener.onCheck(original);
        }
        onSelectedListener = null;
        onCheckedListener = null;
        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris);
        result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
        result.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, original);
        setResult(RESULT_OK, result);
        finish();
    }

    private Item query(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Item.valueOf(cursor);
            }
        } catch (RuntimeException ignored) {
            // a provider that answers no rows for the uri
        }
        return null;
    }
}
