package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

/** Downloading or installing a module failed. */
public class RefreshModuleFailEvent {
    private final ModuleInfo module;
    private final Throwable throwable;

    public RefreshModuleFailEvent(ModuleInfo module, Throwable throwable) {
        this.module = module;
        this.throwable = throwable;
    }

    public ModuleInfo getModule() { return module; }
    public ModuleInfo getModuleInfo() { return module; }
    public String getModuleId() { return module == null ? null : module.getIdentifier(); }
    public Throwable getThrowable() { return throwable; }
}
