package app.rx.trigger;

import com.branoro.glide.model.IMUriFetcher;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * An RxJava Function that passes its stored Observable and the incoming value to
 * IMUriFetcher.passThrough, then returns that same Observable.
 */
public final class ObservableTrigger implements Function {
  public final Observable source;

  public ObservableTrigger(Observable source) {
    this.source = source;
  }

  @Override
  public final Object apply(Object o) throws Exception {
    Observable source = this.source;
    // Any input that is not a Long causes a ClassCastException here.
    IMUriFetcher.passThrough(source, (Long) o);
    return source;
  }
}
