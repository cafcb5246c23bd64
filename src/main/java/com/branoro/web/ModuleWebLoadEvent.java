package com.branoro.web;

/** A module page started or finished loading. */
public class ModuleWebLoadEvent {
    public enum ACTION {
        PAGE_START, PAGE_FINISH
    }

    private final ACTION action;

    public ModuleWebLoadEvent(ACTION action) {
        this.action = action;
    }

    public ACTION getAction() { return action; }
}
