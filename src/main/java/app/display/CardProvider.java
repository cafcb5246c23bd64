package app.display;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.trello.rxlifecycle2.LifecycleProvider;

/** A screen a card (or a request) lives in: its context, lifecycle owner and Rx lifecycle. */
public interface CardProvider extends LifecycleProvider<Lifecycle.Event> {
    @NonNull
    Context getContext();

    @NonNull
    LifecycleOwner getLifecycleOwner();
}
