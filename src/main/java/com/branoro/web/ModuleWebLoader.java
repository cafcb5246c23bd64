/*
 * Exposes the default RxBus as an Observable stream of ModuleWebLoadEvent posts.
 */
package com.branoro.web;

import com.drarezo.util.RxBus;

import io.reactivex.Observable;

public class ModuleWebLoader {

    public static final Observable<ModuleWebLoadEvent> observeModuleWebLoad(){
        return RxBus.Companion.getDefault().toObservable(ModuleWebLoadEvent.class);
    }
}
