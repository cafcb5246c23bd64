package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.branoro.luckymoney.R;

/**
 * Lets a receiver write a thank-you message on a lucky money envelope; the text goes back to the
 * details screen as the "message" extra.
 */
public class SendMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_send_message);
        EditText input = findViewById(R.id.lm_send_message_et);
        findViewById(R.id.lm_send_message_btn).setOnClickListener(v -> {
            String message = input.getText().toString().trim();
            if (TextUtils.isEmpty(message)) {
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("message", message));
            finish();
        });
    }
}
