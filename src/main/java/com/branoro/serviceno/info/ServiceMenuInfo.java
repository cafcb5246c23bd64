package com.branoro.serviceno.info;

import java.io.Serializable;
import java.util.List;

/**
 * One button of a service account's menu, stored as JSON by ServiceMenuDao. A "view" button opens
 * its url, a "click" button sends its key (the Mika scene of that code); a button with sub_button
 * opens that list instead.
 */
public class ServiceMenuInfo implements Serializable {
    public String name;
    public String type;
    public String key;
    public String url;
    public List<ServiceMenuInfo> sub_button;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public List<ServiceMenuInfo> getSub_button() {
        return sub_button;
    }
}
