package com.drarezo.im.api.listener;

/** Managers of a team were added or removed by {@code from}. */
public interface TeamManagerListener extends ImListener {
    void add(String teamId, String from, String[] accounts);

    void remove(String teamId, String from, String[] accounts);
}
