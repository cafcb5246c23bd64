package com.drarezo.im.api.type;

/**
 * Where a query reads from: the local database, the server, local first then the server, or only
 * what is cached in memory.
 */
public enum DataFetchType {
    LOCAL, REMOTE, LOCAL_REMOTE, MEMORY
}
