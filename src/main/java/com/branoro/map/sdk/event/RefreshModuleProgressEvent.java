package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * A module's download/install moved on: a new state (ModuleInfo.STATE_*) or, while downloading
 * (state 5), the progress in percent.
 */
public class RefreshModuleProgressEvent {
    private final int state;
    private final int progress;
    private final ModuleInfo module;

    public RefreshModuleProgressEvent(int state, ModuleInfo module) {
        this.state = state;
        this.progress = state == ModuleInfo.STATE_INSTALLED ? 100 : 0;
        this.module = module;
    }

    public RefreshModuleProgressEvent(ModuleInfo module, int progress) {
        this.state = ModuleInfo.STATE_DOWNLOADING;
        this.progress = progress;
        this.module = module;
    }

    public int getState() { return state; }
    public int getProgress() { return progress; }
    public ModuleInfo getModule() { return module; }
    public ModuleInfo getModuleInfo() { return module; }
    public String getModuleId() { return module == null ? null : module.getIdentifier(); }
    public String getIdentifier() { return getModuleId(); }
}
