/*
 * Keeps one shared registry of listener objects, keyed by the name of each listener interface
 * their class declares, and delivers calls to them. register and unregister edit the lists in
 * listenersByName, while getListeners hands out copies, so deliveries iterate a snapshot. Two
 * delivery paths read that registry. Builder streams the listeners through RxJava and posts each
 * consumer call to the main or io scheduler. Dispatch calls a plain consumer on the caller's
 * thread or through scheduleDirect. Builder.subscribe needs filterByInterface to have run first,
 * because that is where its source is set.
 */
package com.drarezo.im.core;

import io.reactivex.Scheduler;

import com.drarezo.im.api.listener.ImListener;
import com.drarezo.im.api.utils.ImTextUtils;

import app.im.manager.AndroidManagerAccessor;
import app.im.manager.LogManagerAccessor;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * {@link ImListener}统一管理者，同时也是发射器
 */
public class ImListeners {
    /**
     * The key is Class.getName() of a listener interface. A list holds the same listener twice if
     * it was registered twice. getListeners leaves an empty list behind for any name it is asked
     * about.
     */
    public HashMap<String, List<ImListener>> listenersByName = new HashMap<>();
    public static ImListeners instance;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Creates the registry lazily on first use. Builder and Dispatch both reach the map only
     * through this method, so every delivery sees the same map.
     */
    public static ImListeners getInstance() {
        if (instance == null) {
            instance = new ImListeners();
        }
        return instance;
    }

    public static class Builder {
        /**
         * Set only by filterByInterface. subscribe dereferences it, so filterByInterface must be
         * called before subscribe.
         */
        public Flowable<ImListener> source;
        /**
         * Read as each listener is dispatched. subscribe drives the Flowable synchronously, so the
         * value in effect when subscribe is called is the one used.
         */
        public boolean mainThread = true;

        private Builder() {
        }

        public <T extends ImListener> Builder filterByInterface(final Class<T> tClass) {
            // Starts from a copy of the listeners filed under tClass's name. It keeps those whose
            // own class lists tClass, compared by name, among getInterfaces(). That is the same
            // set of directly declared interfaces that register keys on.
            source = Flowable.fromIterable(ImListeners.getInstance().getListeners(tClass))
                    .filter(new Predicate<ImListener>() {
                        @Override
                        public boolean test(ImListener listener) throws Exception {
                            Class<?>[] itemInterfaces = listener.getClass().getInterfaces();
                            for (Class<?> itemInterface : itemInterfaces) {
                                if (ImTextUtils.equals(tClass.getName(), itemInterface.getName())) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
            return this;
        }

        /**
         * Typed delivery to the listeners registered under tClass; the callers name it ofType,
         * type, of, listenersOf or getListeners.
         */
        public <T> Dispatch<T> ofType(Class<T> tClass) {
            // Each of these five factories returns a fresh Dispatch whose scheduler is null.
            // Deliveries therefore run on the caller's thread until async, posted or uiThread is
            // chosen.
            return new Dispatch<>(tClass);
        }

        public <T> Dispatch<T> type(Class<T> tClass) {
            return new Dispatch<>(tClass);
        }

        public <T> Dispatch<T> of(Class<T> tClass) {
            return new Dispatch<>(tClass);
        }

        public <T> Dispatch<T> listenersOf(Class<T> tClass) {
            return new Dispatch<>(tClass);
        }

        public <T> Dispatch<T> getListeners(Class<T> tClass) {
            return new Dispatch<>(tClass);
        }

        /**
         * use io thread
         */
        public Builder useIoThread() {
            this.mainThread = false;
            return this;
        }

        /**
         * use main thread
         */
        public Builder useMainThread() {
            this.mainThread = true;
            return this;
        }

        /**
         * Subscribes once, and each emitted listener goes to dispatchTo. There the consumer call
         * is posted on its own, so a consumer that throws is only logged and the remaining
         * listeners are still emitted.
         */
        public void subscribe(final io.reactivex.functions.Consumer<ImListener> listener) {
            source.subscribe(new io.reactivex.functions.Consumer<ImListener>() {
                @Override
                public void accept(ImListener IMListener) throws Exception {
                    dispatchTo(IMListener, listener);
                }
            });
        }

        private void dispatchTo(ImListener IMListener, final io.reactivex.functions.Consumer<ImListener> consumer) {
            // Wraps the single listener in its own Observable and moves it to the scheduler chosen
            // by mainThread. An exception from the consumer ends only that stream and is logged by
            // its message alone.
            Observable.just(IMListener)
                    .observeOn(mainThread ? AndroidManagerAccessor.getAndroidManager().mainScheduler() : AndroidManagerAccessor.getAndroidManager().io())
                    .subscribe(consumer, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogManagerAccessor.getLogManager().e(throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * Returns the live list stored for key, first inserting an empty one if absent. Adding to or
     * removing from the result changes the registry itself.
     */
    private List<ImListener> getOrCreateListeners(String key) {
        List<ImListener> listeners = listenersByName.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listenersByName.put(key, listeners);
        }
        return listeners;
    }


    /**
     * Drops every registration. Lists already copied out by getListeners keep their contents.
     */
    public void clear() {
        listenersByName.clear();
    }

    @Deprecated
    public List<ImListener> getAllListeners() {
        // Concatenates all lists in HashMap order. A listener registered under two interfaces
        // therefore appears twice.
        List<ImListener> listeners = new ArrayList<>();
        Collection<List<ImListener>> arr = listenersByName.values();
        for (List<ImListener> item : arr) {
            if (item != null && !item.isEmpty()) {
                listeners.addAll(item);
            }
        }
        return listeners;
    }

    public List<ImListener> getListeners(Class<?> listenerClass) {
        // Returns a copy, so callers can iterate while listeners register or unregister.
        return new ArrayList<>(getOrCreateListeners(listenerClass.getName()));
    }

    /**
     * 注册一个具体的监听
     */
    public void register(ImListener listener) {
        try {
            // getInterfaces() gives only the interfaces this class declares itself, not those of
            // its superclasses. Each one that is or extends ImListener gets the listener appended,
            // with no duplicate check. For example, a class implementing MessageListener and
            // Runnable is filed only under MessageListener's name.
            Class<?>[] listenerTypes = listener.getClass().getInterfaces();
            for (Class<?> listenerType : listenerTypes) {
                if (ImListener.class.isAssignableFrom(listenerType)) {
                    List<ImListener> listeners = getOrCreateListeners(listenerType.getName());
                    listeners.add(listener);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null listener, is logged and swallowed.
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    public void unregister(ImListener listener) {
        try {
            // Walks the same directly declared interfaces as register and removes every entry
            // equal to listener, so repeated registrations all go. Removing through the iterator
            // keeps the loop valid while it deletes.
            Class<?>[] listenerTypes = listener.getClass().getInterfaces();
            for (Class<?> listenerType : listenerTypes) {
                if (ImListener.class.isAssignableFrom(listenerType)) {
                    List<ImListener> listenerHashMap = getOrCreateListeners(listenerType.getName());
                    Iterator<ImListener> iterator = listenerHashMap.iterator();
                    while (iterator.hasNext()) {
                        ImListener registered = iterator.next();
                        if (registered != null && registered.equals(listener)) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    /**
     * Dispatch's callback type; unlike the RxJava Consumer used by Builder, accept declares no
     * checked exceptions.
     */
    public interface Consumer<T> {
        void accept(T listener);
    }

    public interface ListenerCallback<T> {
        void call(T listener);
    }

    /**
     * Delivers one call to each listener of a type, on the caller's thread (build, callerThread,
     * sync, snapshot, snapshotAll, getInstance), on the io scheduler (async, posted) or on
     * the main thread (uiThread, and direct: the listeners of group notices touch their views, as
     * the Builder's main-thread default has them). Listeners are copied first, so a listener may unregister while
     * being called; a failing listener is logged and the others still get the call.
     */
    public static class Dispatch<T> {
        private final Class<T> type;
        /**
         * When null, each call is delivered on the caller's thread; otherwise it is posted to this
         * scheduler.
         */
        private Scheduler scheduler;

        private Dispatch(Class<T> type) {
            this.type = type;
        }

        public Dispatch<T> build() { return this; }

        public Dispatch<T> callerThread() { scheduler = null; return this; }

        public Dispatch<T> sync() { scheduler = null; return this; }

        public Dispatch<T> direct() { return uiThread(); }

        public Dispatch<T> snapshot() { return this; }

        public Dispatch<T> snapshotAll() { return this; }

        public Dispatch<T> getInstance() { return this; }

        public Dispatch<T> async() { scheduler = AndroidManagerAccessor.getAndroidManager().io(); return this; }

        public Dispatch<T> posted() { return async(); }

        public Dispatch<T> uiThread() { scheduler = AndroidManagerAccessor.getAndroidManager().mainScheduler(); return this; }

        @SuppressWarnings("unchecked")
        public void forEach(final Consumer<T> consumer) {
            // The cast is unchecked. It holds when type is an interface, because register files a
            // listener under a name only when the listener's class declares that interface.
            for (final ImListener listener : ImListeners.getInstance().getListeners(type)) {
                if (scheduler == null) {
                    deliver(consumer, (T) listener);
                } else {
                    // Each listener gets its own scheduled task, and forEach returns before the
                    // tasks finish. With the io scheduler the calls may run concurrently and in
                    // any order.
                    scheduler.scheduleDirect(() -> deliver(consumer, (T) listener));
                }
            }
        }

        public void dispatch(final ListenerCallback<T> callback) {
            forEach(callback::call);
        }

        public void register(final Consumer<T> consumer) {
            forEach(consumer);
        }

        /**
         * Catches Throwable, so Errors thrown by a listener are logged too.
         */
        private void deliver(Consumer<T> consumer, T listener) {
            try {
                consumer.accept(listener);
            } catch (Throwable e) {
                LogManagerAccessor.getLogManager().e(e);
            }
        }
    }
}
