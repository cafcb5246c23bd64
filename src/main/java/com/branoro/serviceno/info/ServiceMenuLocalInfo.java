package com.branoro.serviceno.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The menu of a service number as last loaded (its JSON), kept per service id: the table and column
 * ServiceMenuDao.findBySid and ServiceBean.clearData name.
 */
@DatabaseTable(tableName = "ServiceMenuTable")
public class ServiceMenuLocalInfo {

    @DatabaseField(id = true, columnName = "sid")
    private String serviceId;

    @DatabaseField
    private String content;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
