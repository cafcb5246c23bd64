/*
 * Runs a bank card scan screen and returns the result to its caller through a cache file. onCreate
 * configures BankManager, inflates an overlay layout whose buttons call BankManager methods, and
 * wires custom_id to report back to this activity. A successful recognition can turn the card
 * image into a Base64 JPEG or a string from saveImage. onResult then writes the card fields as
 * JSON on a background thread and finishes with RESULT_OK. The caller receives no data intent and
 * must read the file under URL.CACHE_PATH.
 */
package com.branoro.web.finace.identification;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.exmidea.R;
import com.branoro.common.sdk.util.URL;

import dalravex.bankcard.BankManager;
import dalravex.bankcard.EXBankCardInfo;

import card.ui.RecognitionListener;

import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BankMainActivity extends AppCompatActivity implements RecognitionListener, BankCustomView.OnResultReturnListener {
    public View customView;
    public BankCustomView custom_id;
    public boolean flashOn = true;
    public Button back;
    public Button flash;
    public Button photo;
    /**
     * Counts onResume calls; the second and every later call closes the screen.
     */
    public int resumeNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BankManager.n().g0("com.exmidea");
        setContentView(R.layout.activity_fbank_main);
        customView = getLayoutInflater().inflate(R.layout.fbank_custom, null);
        custom_id = customView.findViewById(R.id.custom_id);
        custom_id.setListener(this);
        back = customView.findViewById(R.id.btn_back_id);
        flash = customView.findViewById(R.id.btn_flash_id);
        photo = customView.findViewById(R.id.btn_photo_id);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BankManager.n().v0();
            }
        });
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current flag and then flips it, so the first tap passes true and the
                // second passes false.
                BankManager.n().d0(flashOn);
                flashOn = !flashOn;
            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BankManager.n().U();
            }
        });
        BankManager.n().u0(false);
        // Called last, after the overlay views and their listeners are set up.
        BankManager.n().X(this, this);
    }


    @Override
    public void onRecSuccess(int type, EXBankCardInfo info) {
        String picResult = null;
        if (info.fullImage != null) {
            // A returnType of 0, or no extra at all, selects Base64; 1 selects saveImage; any
            // other value leaves picResult null.
            int imgType = getIntent().getIntExtra("returnType", 0);
            if (imgType == 0) {
                //返回 Base64 编码图片的方式
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap bitmap = info.fullImage;
                int options = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Integer division ends the loop once the JPEG is under 101 KB: 102,400 bytes
                // gives 100 and stops, while 103,424 gives 101 and continues. The first retry uses
                // quality 100 again, then 90, 80 and so on.
                while (baos.toByteArray().length / 1024 > 100) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    options -= 10;
                }
                picResult = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } else if (imgType == 1) {
                // If saving throws, picResult stays null and the card data is still returned.
                try {
                    //返回图片本地链接的方式
                    picResult = IdCardActivity.saveImage(getApplicationContext(), info.fullImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        onResult(info, picResult);

    }

    @Override
    public void onRecFailed(int type, Bitmap bitmap) {

    }

    @Override
    public void onRecCanceled(int i) {

    }

    @Override
    public void onResult(final EXBankCardInfo info, final String picResult) {
        // File I/O runs off the main thread. onPostExecute then closes the scanner and the
        // activity even if writing failed, because exceptions are only printed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                JSONObject json = new JSONObject();
                try {
                    json.put("BankName", info.strBankName);
                    json.put("CardName", info.strCardName);
                    json.put("CardType", info.strCardType);
                    json.put("Numbers", info.strNumbers);
                    // JSONObject.put with a null value removes the key, so imgUrl is absent when
                    // no image was produced.
                    json.put("imgUrl", picResult);

                    File file = new File(URL.CACHE_PATH + File.separator + "EXBankCardInfo");
                    if (file.exists()) {
                        // Deleting first means that if the new file cannot be opened, no file
                        // remains instead of the previous card's data.
                        file.delete();
                    }
                    saveFile(file, json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                setResult(RESULT_OK, null);
                BankManager.n().v0();
                finish();
            }
        }.execute();
    }

    @Override
    public void onCameraDenied() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // 再次回到前台时关闭页面
        if (resumeNum >= 1) {
            finish();
        }
        resumeNum++;
    }

    /**
     * Replaces the whole file content. An IOException is printed and swallowed, so callers cannot
     * tell that the write failed.
     */
    public void saveFile(File file, String strMsg) {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write(strMsg);
            bw.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    public void scan(View view) {
        // The View parameter is not used; only custom_id and this activity are passed to
        // BankManager.
        BankManager.n().Y(custom_id, this);
    }
}
