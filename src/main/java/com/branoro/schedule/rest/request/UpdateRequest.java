/*
 * Serializable request holding a calendar string and an integer ucalendarid, read and written
 * through plain accessors.
 */
package com.branoro.schedule.rest.request;

import java.io.Serializable;

/**
 * 更新请求数据
 */

public class UpdateRequest implements Serializable {

  /**
   * A fixed serialVersionUID keeps serialized instances readable while the class changes.
   */
  public static final long serialVersionUID = -8296807961379560758L;
  public String calendar;

  public String getCalendar() {
    return calendar;
  }

  public void setCalendar(String calendar) {
    this.calendar = calendar;
  }

  public int getUcalendarid() {
    return ucalendarid;
  }

  public void setUcalendarid(int ucalendarid) {
    this.ucalendarid = ucalendarid;
  }

  public int ucalendarid;
}
