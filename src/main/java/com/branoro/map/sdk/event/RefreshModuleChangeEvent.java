package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

/** A module's details changed (a new version was listed); open pages of it reload. */
public class RefreshModuleChangeEvent {
    private final ModuleInfo module;

    public RefreshModuleChangeEvent(ModuleInfo module) {
        this.module = module;
    }

    public ModuleInfo getModule() { return module; }
}
