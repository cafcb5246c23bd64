package app.rx.binding.widget;

import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;

import io.reactivex.Observable;

/** The text change events of a text view (RxBinding's textChangeEvents; the first carries the current text). */
public class TextChanges {
    public static Observable<TextViewTextChangeEvent> of(TextView view) {
        return RxTextView.textChangeEvents(view);
    }
}
