package com.drarezo.im.api.type;

/** Where a query reads from: the local database, the server, or local first then the server. */
public enum DataFetchType {
    LOCAL, REMOTE, LOCAL_REMOTE
}
