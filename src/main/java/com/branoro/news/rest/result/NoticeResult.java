package com.branoro.news.rest.result;

import java.io.Serializable;

/**
 * One notice of the notice list.
 */
public class NoticeResult implements Serializable {
    public String fdId;
    public String fdSubject;
    public String fdCreateTime;
}
