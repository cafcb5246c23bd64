/*
 * Plain holder of a record list with limit and offset; pageSize defaults to 3.
 */
package com.branoro.iot.msmart.controlproxy.model;

import java.util.List;

public final class Batch {
    public List<Record> records;
    public int limit;
    public int offset;
    public int pageSize = 3;
}
