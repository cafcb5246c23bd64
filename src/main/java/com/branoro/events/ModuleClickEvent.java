package com.branoro.events;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * A module was opened (its open count went up); posted sticky so views created later still see it.
 */
public class ModuleClickEvent {

    private final ModuleInfo moduleInfo;

    public ModuleClickEvent(ModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }
}
