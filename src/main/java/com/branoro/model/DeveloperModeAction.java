package com.branoro.model;

/** One entry of the developer mode list: its title and what tapping it does. */
public class DeveloperModeAction {

    private final String name;
    private final Runnable action;

    public DeveloperModeAction(String name, Runnable action) {
        this.name = name;
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void run() {
        action.run();
    }
}
