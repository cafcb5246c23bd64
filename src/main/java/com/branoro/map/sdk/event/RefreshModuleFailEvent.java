package com.branoro.map.sdk.event;

import android.os.Parcel;

import com.branoro.map.sdk.model.ModuleInfo;

/** Downloading or installing a module failed. */
public class RefreshModuleFailEvent extends AidlBroadcastEvent {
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

    /** Rebuilt from a binder call: eventProcess first, then this event's own fields. */
    protected RefreshModuleFailEvent(Parcel in) {
        super(in);
        this.module = (ModuleInfo) in.readSerializable();
        this.throwable = (Throwable) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(module);
        dest.writeSerializable(throwable);
    }

    public static final Creator<RefreshModuleFailEvent> CREATOR = new Creator<RefreshModuleFailEvent>() {
        @Override
        public RefreshModuleFailEvent createFromParcel(Parcel in) {
            return new RefreshModuleFailEvent(in);
        }

        @Override
        public RefreshModuleFailEvent[] newArray(int size) {
            return new RefreshModuleFailEvent[size];
        }
    };
}
