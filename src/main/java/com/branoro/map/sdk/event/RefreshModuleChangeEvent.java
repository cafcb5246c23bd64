package com.branoro.map.sdk.event;

import android.os.Parcel;

import com.branoro.map.sdk.model.ModuleInfo;

/** A module's details changed (a new version was listed); open pages of it reload. */
public class RefreshModuleChangeEvent extends AidlBroadcastEvent {
    private final ModuleInfo module;

    public RefreshModuleChangeEvent(ModuleInfo module) {
        this.module = module;
    }

    public ModuleInfo getModule() { return module; }

    /** Rebuilt from a binder call: eventProcess first, then this event's own fields. */
    protected RefreshModuleChangeEvent(Parcel in) {
        super(in);
        this.module = (ModuleInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(module);
    }

    public static final Creator<RefreshModuleChangeEvent> CREATOR = new Creator<RefreshModuleChangeEvent>() {
        @Override
        public RefreshModuleChangeEvent createFromParcel(Parcel in) {
            return new RefreshModuleChangeEvent(in);
        }

        @Override
        public RefreshModuleChangeEvent[] newArray(int size) {
            return new RefreshModuleChangeEvent[size];
        }
    };
}
