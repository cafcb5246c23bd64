package com.branoro.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** One page of a department's people, and the storage that gathers the pages loaded so far. */
public class PagerUserData {
    public int page;
    public int pageSize;
    public int total;
    public List<OrganizationUser> users;

    /**
     * Pages loaded so far for the department being shown. getPage() is the next page to load, or 0
     * once everything is loaded.
     */
    public static class Storage {
        private int page = 1;
        private String deptId;
        private final List<OrganizationUser> users = new ArrayList<>();
        private Cursor cursor;

        public int getPage() {
            return page;
        }

        /** Starts over when another department is paged. */
        public synchronized void reset(String deptId) {
            if (this.deptId == null || !this.deptId.equals(deptId)) {
                this.deptId = deptId;
                this.page = 1;
                users.clear();
            }
        }

        public synchronized List<OrganizationUser> add(PagerUserData data) {
            if (data.users != null) {
                users.addAll(data.users);
            }
            page = users.size() >= data.total || data.users == null || data.users.isEmpty() ? 0 : data.page + 1;
            return new ArrayList<>(users);
        }

        public synchronized void setCursor(Cursor cursor) {
            this.cursor = cursor;
        }

        public synchronized void destroy() {
            users.clear();
            page = 0;
            cursor = null;
        }
    }
}
