package app.view;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;

/**
 * A view's clicks as an Observable (RxBinding); the listener goes when the subscription is disposed.
 */
public final class ViewClicks {

    private ViewClicks() {
    }

    public static Observable<Object> clicks(View view) {
        return RxView.clicks(view).cast(Object.class);
    }
}
