/*
 * Holds one constant: the database file name trace.db.
 */
package com.branoro.agent.common.db;

public class SqliteProperties {

    public static final String DB_NAME = "trace.db";

    public SqliteProperties() {
    }

}
