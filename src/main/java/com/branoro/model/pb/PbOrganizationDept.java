package com.branoro.model.pb;

/**
 * The organization department record as the organization protobuf messages carry it (in the form
 * protoc gives: an outer class holding the message class). No caller reads its fields yet.
 */
public final class PbOrganizationDept {
    private PbOrganizationDept() {
    }

    public static final class Dept {
    }
}
