package com.branoro.rest;

/**
 * The IM REST client that {@link com.branoro.bean.ContactBean} builds against the contact base
 * URL; Retrofit creates it from this interface.
 */
public interface RxImRestClient {
}
