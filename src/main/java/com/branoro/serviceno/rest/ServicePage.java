package com.branoro.serviceno.rest;

import com.branoro.serviceno.info.ServiceInfo;

import java.util.List;

/** One page of all service numbers (the add screen's list), each marked when already subscribed. */
public class ServicePage {
    private List<ServiceInfo> list;
    private boolean hasNextPage;

    public List<ServiceInfo> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
