package app.chat.util

import android.widget.EditText
import android.widget.TextView

import com.branoro.commonui.CommonApplication
import com.branoro.connect.R

import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import app.im.manager.ChatManagerAccessor

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

/**
 * 正在输入提示工具：
 * - 监听输入变化并节流通知发送
 * - 展示/清除“正在输入”文案
 */
object TypingNotifier {
    /**
     * Sends the current user's last name as the typing party for this session.
     */
    private fun notifyInput(sid: String) {
        ChatManagerAccessor.getChatManager().notifyInput(sid, CommonApplication.getApp().lastName)
    }

    /**
     * 绑定输入框：节流后发送“正在输入”通知。
     */
    fun bindTypingWatcher(input: EditText, sid: String) {
        // throttleLast emits at most one event per 4 seconds, the last edit in each window, so
        // rapid typing sends about one notice per 4 seconds instead of one per keystroke. The watch
        // and its timer end when the input leaves its window, as when its screen closes.
        RxTextView.textChangeEvents(input).skipInitialValue()
                .throttleLast(4, TimeUnit.SECONDS)
                .takeUntil(RxView.detaches(input))
                .subscribe(TypingSubscriber(sid))
    }

    /**
     * The emitted value is ignored; only the event's timing matters.
     */
    private class TypingSubscriber(private val sid: String) : Consumer<TextViewTextChangeEvent?> {
        @Throws(Exception::class)
        override fun accept(event: TextViewTextChangeEvent?) {
            onInput(event)
        }

        fun onInput(event: TextViewTextChangeEvent?) {
            TypingNotifier.notifyInput(sid)
        }

    }

    /**
     * 展示“正在输入”，并在 5 秒后清除。
     */
    fun showInputtingIndicator(tvMiraText: TextView) {
        // doOnSubscribe shows the text immediately on subscribe; the timer then fires once after 5
        // seconds and clears it.
        Observable.timer(5, TimeUnit.SECONDS)
                .doOnSubscribe(TypingShowConsumer(tvMiraText)).subscribe(TypingClearConsumer(tvMiraText))
    }

    /**
     * Each call starts its own timer, so an earlier timer can clear text shown by a later call.
     */
    private class TypingShowConsumer(private val tvMiraText: TextView) : Consumer<Disposable?> {
        @Throws(Exception::class)
        override fun accept(disposable: Disposable?) {
            showInputtingText(disposable)
        }

        fun showInputtingText(disposable: Disposable?) {
            tvMiraText.setText(R.string.mc_chat_notify_inputting)
        }

    }

    private class TypingClearConsumer(private val tvMiraText: TextView) : Consumer<Long?> {
        @Throws(Exception::class)
        override fun accept(tick: Long?) {
            clearText(tick)
        }

        fun clearText(tick: Long?) {
            // Clearing to an empty string, not hiding the view, keeps its layout space.
            tvMiraText.post { tvMiraText.text = "" }
        }
    }
}
