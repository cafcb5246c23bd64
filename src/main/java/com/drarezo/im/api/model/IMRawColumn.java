package com.drarezo.im.api.model;

/** One row of a raw query, read by column name; text cells convert on read, blobs stay bytes. */
public class IMRawColumn {
    private final String[] columnNames;
    private final Object[] values;

    public IMRawColumn(String[] columnNames, Object[] values) {
        this.columnNames = columnNames;
        this.values = values;
    }

    private Object value(String column) {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(column)) {
                return values[i];
            }
        }
        return null;
    }

    public String getString(String column) {
        Object v = value(column);
        return v == null ? null : (v instanceof byte[] ? new String((byte[]) v) : v.toString());
    }

    public long getLong(String column) {
        try {
            String s = getString(column);
            return s == null ? 0L : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public int getInt(String column) {
        return (int) getLong(column);
    }

    public short getShort(String column) {
        return (short) getLong(column);
    }

    public boolean getBoolean(String column) {
        String s = getString(column);
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public byte[] getBlob(String column) {
        Object v = value(column);
        return v instanceof byte[] ? (byte[]) v : (v == null ? null : v.toString().getBytes());
    }
}
