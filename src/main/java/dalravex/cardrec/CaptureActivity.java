package dalravex.cardrec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.exmidea.R;

import card.scan.CardRecognizer;

/**
 * The card scanner's screen, started by RecCardManager.startCapture: recognizes the card in a
 * picture taken from the album (CardRecognizer), which hands the result to the RecListener and
 * closes the screen; back cancels the scan.
 */
public class CaptureActivity extends Activity {
	private static final int PICK_IMAGE = 0x1025;
	public Handler mHandler;
	public CardRecognizer recognizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler(Looper.getMainLooper());
		recognizer = new CardRecognizer(this);
		RecCardManager.getInstance().addActivity(this);
		RecCardManager.getInstance().setActivity(this);
		Button photo = new Button(this);
		photo.setText(R.string.face_album);
		photo.setOnClickListener(v -> onPhotoBtnClickID());
		setContentView(photo);
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void onPhotoBtnClickID() {
		recognizer.pickImage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			recognizer.decodeSelectedImage(data);
		}
	}

	@Override
	public void onBackPressed() {
		RecCardManager.getInstance().setStatus(Status.SCAN_CANCEL);
		RecCardManager.getInstance().dispatchResult();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RecCardManager.getInstance().setActivity(null);
	}
}
