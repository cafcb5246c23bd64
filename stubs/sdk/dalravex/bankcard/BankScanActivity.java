// Stand-in for the bank card SDK's scan screen (dalravex.bankcard, not served). Shows the caller's
// view (or an album button of its own) and reads the card from the picture picked from the album
// (BankManager.recognize). Back cancels the scan.
package dalravex.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.InputStream;

public class BankScanActivity extends Activity {
    private static final int PICK_PHOTO = 0x1024;
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BankManager manager = BankManager.n();
        manager.screen = this;
        View view = manager.customView;
        if (view == null) {
            Button album = new Button(this);
            album.setText("相册");
            album.setOnClickListener(v -> pickPhoto());
            view = album;
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view);
    }

    void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap picture = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) {
            // an unreadable picture is a failed recognition
        }
        delivered = BankManager.n().recognize(picture);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!delivered) {
            BankManager.n().cancelled();
        }
    }
}
