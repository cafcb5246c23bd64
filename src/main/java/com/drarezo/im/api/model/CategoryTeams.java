package com.drarezo.im.api.model;

import java.util.List;

/** Teams of one category, as the server lists them. */
public class CategoryTeams {
    private String category;
    private List<TeamInfo> categoryTeams;

    public String getCategory() { return category; }
    public List<TeamInfo> getCategoryTeams() { return categoryTeams; }
}
