package com.drarezo.im.api.model;

import java.io.Serializable;

/** A team bulletin. */
public class BulletinInfo implements Serializable {
    private String id;
    private String team_id;
    private String title;
    private String content;
    private String creator;
    private long create_time;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTeam_id() { return team_id; }
    public void setTeam_id(String team_id) { this.team_id = team_id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCreator() { return creator; }
    public void setCreator(String creator) { this.creator = creator; }
    public long getCreate_time() { return create_time; }
    public void setCreate_time(long create_time) { this.create_time = create_time; }
}
