package com.drarezo.session.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ChatBean;
import com.branoro.connect.R;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.log.MLog;
import com.drarezo.util.FileUtils;
import com.drarezo.util.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A file message: shows its name and size, downloads it (ChatBean.downFile) and, once it is
 * on the device, opens it through FileEntryActivity. Opened from the chat and from the history
 * file list with the message in the "message" extra; the button follows the file's transfers
 * (IMFileEvent on RxBus).
 */
public class ChatFileActivity extends McBaseActivity {
    public static final String EXTRA_MESSAGE = "message";

    public IMMessage message;
    public TextView nameView;
    public TextView sizeView;
    public Button actionButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_chat_file);
        message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        nameView = findViewById(R.id.chat_file_name);
        sizeView = findViewById(R.id.chat_file_size);
        actionButton = findViewById(R.id.chat_file_action);
        if (message == null) {
            finish();
            return;
        }
        IMElementFile file = ImMessageFileHelper.elementFile(message);
        nameView.setText(file.fName);
        sizeView.setText(FileUtils.byte2FitMemorySize(file.fSize));
        RxBus.Companion.getDefault().toObservable(IMFileEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(event -> refresh(), MLog::e);
        refresh();
        actionButton.setOnClickListener(v -> {
            if (ImMessageFileHelper.isOk(message)) {
                open();
            } else {
                actionButton.setEnabled(false);
                ChatBean.getInstance().downFile(message);
            }
        });
    }

    private void refresh() {
        actionButton.setEnabled(true);
        actionButton.setText(ImMessageFileHelper.isOk(message) ? R.string.p_session_action_view : R.string.p_session_chat_file_download);
    }

    void open() {
        Intent intent = new Intent(this, FileEntryActivity.class);
        intent.putExtra(FileEntryActivity.EXTRA_PATH, ImMessageFileHelper.filePath(message));
        intent.putExtra(FileEntryActivity.EXTRA_NAME, ImMessageFileHelper.elementFile(message).fName);
        startActivity(intent);
    }
}
