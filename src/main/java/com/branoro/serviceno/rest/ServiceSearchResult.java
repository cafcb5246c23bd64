package com.branoro.serviceno.rest;

import com.branoro.serviceno.info.ServiceInfo;

import java.util.List;

/** One page of service numbers found by name. */
public class ServiceSearchResult {
    private int total;
    private List<ServiceInfo> list;
    private boolean hasNextPage;

    public int getTotal() {
        return total;
    }

    public List<ServiceInfo> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
