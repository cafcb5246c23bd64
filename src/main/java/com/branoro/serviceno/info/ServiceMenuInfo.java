package com.branoro.serviceno.info;

import java.io.Serializable;

/**
 * One button of a service account's menu, stored as JSON by ServiceMenuDao.
 */
public class ServiceMenuInfo implements Serializable {
    public String name;

    public String getName() {
        return name;
    }
}
