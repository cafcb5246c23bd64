package com.branoro.map.sdk.event;

import android.os.Parcel;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * A module's download/install moved on: a new state (ModuleInfo.STATE_*) or, while downloading
 * (state 5), the progress in percent.
 */
public class RefreshModuleProgressEvent extends AidlBroadcastEvent {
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

    /** Rebuilt from a binder call: eventProcess first, then this event's own fields. */
    protected RefreshModuleProgressEvent(Parcel in) {
        super(in);
        this.state = in.readInt();
        this.progress = in.readInt();
        this.module = (ModuleInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(state);
        dest.writeInt(progress);
        dest.writeSerializable(module);
    }

    public static final Creator<RefreshModuleProgressEvent> CREATOR = new Creator<RefreshModuleProgressEvent>() {
        @Override
        public RefreshModuleProgressEvent createFromParcel(Parcel in) {
            return new RefreshModuleProgressEvent(in);
        }

        @Override
        public RefreshModuleProgressEvent[] newArray(int size) {
            return new RefreshModuleProgressEvent[size];
        }
    };
}
