package com.branoro.brcode.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.branoro.brcode.DisplayUtil;
import com.branoro.brcode.R;
import com.branoro.brcode.activity.ScanFragment;
import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.decode.BarcodeFormat;
import com.branoro.brcode.decode.DecodeHandler;
import com.branoro.brcode.decode.ZBarDecoder;
import com.branoro.brcode.result.AnalyzeCallback;
import com.branoro.brcode.view.ScanBoxView;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

import app.qrcode.QrDecoder;

/**
 * The camera scanner: shows the preview, hands one frame at a time to a decode thread (ZXing, then ZBar)
 * and reports a found code to its AnalyzeCallback; a miss asks for the next frame.
 */
public class CaptureFragment extends Fragment implements ScanFragment, SurfaceHolder.Callback {
    private static final String TAG = CaptureFragment.class.getSimpleName();

    private AnalyzeCallback analyzeCallback;
    private SurfaceView surfaceView;
    private ScanBoxView scanBoxView;
    private boolean hasSurface;
    private DecodeThread decodeThread;
    private boolean scanning;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            if (message.what == R.id.decode_succeeded) {
                scanning = false;
                Bundle bundle = message.getData();
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable("barcode_bitmap");
                if (analyzeCallback != null) {
                    analyzeCallback.onAnalyzeSuccess(barcode, (Result) message.obj);
                }
            } else if (message.what == R.id.decode_failed) {
                requestFrame();
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void setAnalyzeCallback(AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraManager.init(requireContext().getApplicationContext());
        DisplayUtil.initDisplayOpinion(requireContext());
        ZBarDecoder.init();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        surfaceView = new SurfaceView(inflater.getContext());
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scanBoxView = new ScanBoxView(inflater.getContext());
        root.addView(scanBoxView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (analyzeCallback != null) {
            analyzeCallback.onViewCreated(this, view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScan();
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroyView() {
        if (analyzeCallback != null) {
            analyzeCallback.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (analyzeCallback == null || !analyzeCallback.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (Exception e) {
            Log.e(TAG, "Camera not opened", e);
            return;
        }
        CameraManager.get().setBarcodeMode(DisplayUtil.barcodeScanMode);
        CameraManager.get().startPreview();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.toZxingFormatList(BarcodeFormat.values()));
        decodeThread = new DecodeThread(this, hints);
        decodeThread.start();
        scanning = true;
        requestFrame();
    }

    private void requestFrame() {
        if (scanning && decodeThread != null) {
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    private void stopScan() {
        scanning = false;
        CameraManager.get().stopPreview();
        if (decodeThread != null) {
            Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
            try {
                decodeThread.join(500L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            decodeThread = null;
        }
        handler.removeMessages(R.id.decode_succeeded);
        handler.removeMessages(R.id.decode_failed);
    }

    /**
     * Switches the torch.
     */
    public void flashAction(boolean on) {
        CameraManager.get().setTorch(on);
    }

    @Override
    public void decodeBitmap(Context context, Bitmap bitmap) {
        QrDecoder.analyzeBitmap(bitmap, analyzeCallback);
    }

    @Override
    public void decodeFile(Context context, String filePath) {
        QrDecoder.analyzeFile(filePath, analyzeCallback);
    }

    @Override
    public void setScanMode(boolean barcode) {
        DisplayUtil.barcodeScanMode = barcode;
        if (CameraManager.get() != null) {
            CameraManager.get().setBarcodeMode(barcode);
        }
        if (scanBoxView != null) {
            scanBoxView.setIsBarcode(barcode);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * The thread whose looper runs the DecodeHandler.
     */
    static final class DecodeThread extends Thread {
        private final CaptureFragment fragment;
        private final Hashtable<DecodeHintType, Object> hints;
        private final CountDownLatch ready = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(CaptureFragment fragment, Hashtable<DecodeHintType, Object> hints) {
            this.fragment = fragment;
            this.hints = hints;
        }

        Handler getHandler() {
            try {
                ready.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            handler = new DecodeHandler(fragment, hints);
            ready.countDown();
            Looper.loop();
        }
    }
}
