/*
 * Turns plain text in an EditText into mention chips. insert and insertAtAll replace the current
 * selection with a name, cover it with a span and append a space; replace and replaceAtAll scan
 * the existing text and put a span on every occurrence of a name. The per-user spans carry uid and
 * appkey and can be read back with getReminds. Both span classes draw their text into a
 * transparent bitmap sized to the measured text plus 2dp of padding on each side, so the chip
 * occupies exactly the characters it covers.
 */
package com.branoro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.widget.EditText;

import com.drarezo.log.MLog;
import com.drarezo.util.SizeUtils;
import com.branoro.wrap.R;

/**
 * 输入@符号辅助工具类
 *
 * 封装了输入插入昵称，和代码创建的@昵称
 *
 */

public class RemindHandler {

    /**
     * All operations read and modify this editor's Editable; the spans keep its Context to resolve
     * resources.
     */
    public final EditText editor;

    public RemindHandler(EditText editor) {
        this.editor = editor;
    }

    public RemindDynamicDrawableSpan[] getReminds() {
        // getSpans filters by class, so the "all" spans, which are not subclasses of
        // RemindDynamicDrawableSpan, are not returned.
        return editor.getText().getSpans(0, editor.length(), RemindDynamicDrawableSpan.class);
    }

    public void insertAtAll(String displayName, String userInfoJson) {
        RemindAllDynamicDrawableSpan span = new RemindAllDynamicDrawableSpan(displayName,userInfoJson,editor.getContext());
        // min and max handle a backward selection; with no selection both equal the cursor, so the
        // replace below becomes a plain insert.
        int selectionStartIndex = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        int selectionEndIndex = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());

        Editable editable = editor.getEditableText();

        // Replacing first makes the span offsets refer to the new text: in "hi @" with the cursor
        // at 4, "All" yields "hi @All", a span over 4..7 and a space at 7.
        editable.replace(selectionStartIndex, selectionEndIndex, displayName);//必须先设置被选择的部分
        int end = selectionStartIndex + displayName.length();
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
        editable.setSpan(span, selectionStartIndex, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Because the span is exclusive, the space lies outside the chip and separates it from
        // following input.
        editable.insert(end, " "); // 插入一个空格

    }
    public void replaceAtAll(String displayName, String userInfoJson) {
        replaceFrom( displayName, userInfoJson,0);
    }

    /**
     * Each call finds the next occurrence at or after from, spans it and recurses from its end, so
     * recursion depth equals the number of matches; for "A and A" and "A" it spans 0..1, then
     * 6..7.
     */
    private void replaceFrom( String displayName, String userInfoJson, int from) {
        String text = editor.getText().toString();
        int start;
        if ((start = text.indexOf(displayName, from)) == -1) {
            return;
        }
        int end = start + displayName.length();
        RemindAllDynamicDrawableSpan span = new RemindAllDynamicDrawableSpan(displayName,userInfoJson,editor.getContext());

        Editable editable = editor.getEditableText();
        MLog.i("mEditor.getText():" + editor.getText() + ",displayName:" + displayName + ",start:" + start + ",end:" + end);

        // Setting a span does not change the text, so the offsets found above stay valid; an
        // occurrence that already has a span gets another one.
        editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        replaceFrom( displayName, userInfoJson, end);
    }
    /**
     * Same steps as insertAtAll, but the span carries uid and appkey so getReminds can return it.
     */
    public void insert(String nickName, String uid, String appkey) {
        RemindDynamicDrawableSpan span = new RemindDynamicDrawableSpan(uid, appkey, nickName, editor.getContext());
        int selectionStartIndex = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        int selectionEndIndex = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());

        Editable editable = editor.getEditableText();

        editable.replace(selectionStartIndex, selectionEndIndex, nickName);//必须先设置被选择的部分
        int end = selectionStartIndex + nickName.length();
        editable.setSpan(span, selectionStartIndex, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.insert(end, " "); // 插入一个空格

    }

    public void replace(String nickName, String uid, String appkey) {
        // Iterative form of replaceFrom, starting the search at index 0.
        int start = editor.getText().toString().indexOf(nickName);
        int end;
        while (start != -1) {
            RemindDynamicDrawableSpan span = new RemindDynamicDrawableSpan(uid, appkey, nickName, editor.getContext());
            end = start + nickName.length();
            Editable editable = editor.getEditableText();
            MLog.i("mEditor.getText():" + editor.getText() + ",nickName:" + nickName + ",start:" + start + ",end:" + end);

            editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The search resumes at end, so the same match is not found again and the loop ends
            // when indexOf returns -1.
            start = editor.getText().toString().indexOf(nickName, end);
        }
    }

    /**
     * Span for an "all" mention; it stores the shown name and an opaque JSON string that callers
     * read back through the getters.
     */
    public static class RemindAllDynamicDrawableSpan extends DynamicDrawableSpan {
        public String displayName;
        public String userInfoJson;
        public Context context;

        public RemindAllDynamicDrawableSpan(String display,String userInfoJson, Context context) {
            this.displayName = display;
            this.userInfoJson = userInfoJson;
            this.context = context;
        }

        @Override
        public Drawable getDrawable() {
            Bitmap mBitmap = renderTextBitmap();
            Drawable drawable = new BitmapDrawable(context.getResources(), mBitmap);
            drawable.setBounds(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            return drawable;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Rendering reads this field, so a new value appears in the next rendered bitmap while the
         * characters in the editor stay unchanged.
         */
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getUserInfoJson() {
            return userInfoJson;
        }

        public void setUserInfoJson(String userInfoJson) {
            this.userInfoJson = userInfoJson;
        }

        private Bitmap renderTextBitmap() {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // getDimension returns pixels, so the text is one pixel smaller than the chat font.
            paint.setTextSize(context.getResources().getDimension(R.dimen.chat_font_size) - 1f);
            Rect rect = new Rect();
            // The bounds are relative to the baseline: rect.top is negative above it and
            // rect.bottom is the descent below it.
            paint.getTextBounds(this.displayName, 0, this.displayName.length(), rect);
            int padding = SizeUtils.dp2px(context,2);
            int bitmapWithPadding = 2 * padding;
            // Width is the text advance plus twice the padding, and height is the bounds height
            // plus twice the padding: at density 2 the padding is 4 px, so an advance of 50.6 and
            // a height of 20 give a 58 by 28 bitmap.
            Bitmap mBitmap = Bitmap.createBitmap((int) (paint.measureText(this.displayName) + bitmapWithPadding), rect.height() + bitmapWithPadding, Bitmap.Config.ARGB_8888); // TODO: 尺寸适配
            Canvas canvas = new Canvas(mBitmap);
            canvas.drawColor(0x00000000);

            Paint paintBg = new Paint();
            paintBg.setColor(0x00000000);
            // A paint with zero alpha under the default blend mode leaves the pixels as they are,
            // so the background stays transparent.
            canvas.drawRect(1, 0, rect.right + bitmapWithPadding, rect.height() + bitmapWithPadding, paintBg);
            // Context.getColor(int) exists from API 23; older versions go through
            // Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                paint.setColor(context.getColor(R.color.remind_text_color));
            } else {
                paint.setColor(context.getResources().getColor(R.color.remind_text_color));
            }

            // The baseline sits at height + padding - bottom: with top -15, bottom 5 and padding 4
            // it is 19, so the glyphs span 4..24 inside the 28 px bitmap; adding rect.left offsets
            // the left side bearing.
            canvas.drawText(this.displayName, padding + rect.left, rect.height() + padding - rect.bottom, paint);
            return mBitmap;
        }
    }

    /**
     * Per-user mention span holding uid, appkey and nickname; it renders exactly like the "all"
     * span, but from nickname.
     */
    public static class RemindDynamicDrawableSpan extends DynamicDrawableSpan {
        public String uid;
        public String appkey;
        public String nickname;
        public Context context;

        public RemindDynamicDrawableSpan(String uid, String appkey, String nickname, Context context) {
            this.uid = uid;
            this.appkey = appkey;
            this.nickname = nickname;
            this.context = context;
        }

        @Override
        public Drawable getDrawable() {
            Bitmap mBitmap = renderTextBitmap();
            Drawable drawable = new BitmapDrawable(context.getResources(), mBitmap);
            drawable.setBounds(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            return drawable;
        }

        public String getUid() {
            return uid;
        }

        public String getAppkey() {
            return appkey;
        }

        public String getNickname() {
            return nickname;
        }

        private Bitmap renderTextBitmap() {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(context.getResources().getDimension(R.dimen.chat_font_size) - 1f);
            Rect rect = new Rect();
            paint.getTextBounds(this.nickname, 0, this.nickname.length(), rect);
            int padding = SizeUtils.dp2px(context,2);
            int bitmapWithPadding = 2 * padding;
            Bitmap mBitmap = Bitmap.createBitmap((int) (paint.measureText(this.nickname) +  bitmapWithPadding), rect.height() + bitmapWithPadding, Bitmap.Config.ARGB_8888); // TODO: 尺寸适配
            Canvas canvas = new Canvas(mBitmap);
            canvas.drawColor(0x00000000);

            Paint paintBg = new Paint();
            paintBg.setColor(0x00000000);
            canvas.drawRect(1, 0, rect.right + bitmapWithPadding, rect.height() + bitmapWithPadding, paintBg);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                paint.setColor(context.getColor(R.color.remind_text_color));
            } else {
                paint.setColor(context.getResources().getColor(R.color.remind_text_color));
            }

            canvas.drawText(this.nickname, padding + rect.left, rect.height() + padding - rect.bottom, paint);
            return mBitmap;
        }
    }
}
