package com.branoro.model;

import java.util.HashMap;

/**
 * What the team task manager page opens on (handed to it through PluginBean.createExtra): the group's
 * task manager id, the kind of page (team, task or share) and the item's id.
 */
public class TeamMngExtra extends HashMap<String, String> {
    public TeamMngExtra(String teamId) {
        put("teamId", teamId);
        team();
    }

    public TeamMngExtra team() {
        put("type", "team");
        return this;
    }

    public TeamMngExtra task() {
        put("type", "task");
        return this;
    }

    public TeamMngExtra share() {
        put("type", "share");
        return this;
    }

    public TeamMngExtra typeId(String typeId) {
        put("typeId", typeId);
        return this;
    }
}
