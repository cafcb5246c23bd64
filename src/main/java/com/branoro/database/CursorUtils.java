package com.branoro.database;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;

import java.util.List;

/**
 * Rows of the organization list: people have a "uid" column (and their department under
 * "departmentNumber"), departments never have one, so a row tells its kind by its columns.
 */
public final class CursorUtils {
    public static final String[] USER_COLUMNS = {"_id", "uid", "appkey", "cn", "en", "departmentNumber",
            "departmentname", "positionname", "mobile", "mail", "telephonenumber", "photo", "empId",
            "employeenumber", "empstatus", "gender", "py"};
    public static final String[] DEPT_COLUMNS = {"_id", "id", "deptId", "name", "orgId", "parentId",
            "empCount", "hasSubs"};

    private CursorUtils() {
    }

    public static MatrixCursor users(List<OrganizationUser> users) {
        MatrixCursor cursor = new MatrixCursor(USER_COLUMNS, users.size());
        long row = 0;
        for (OrganizationUser u : users) {
            cursor.addRow(new Object[]{row++, u.getUid(), u.getAppkey(), u.getCn(), u.getEn(), u.getDeptId(),
                    u.getDepartmentname(), u.getPositionname(), u.getMobile(), u.getMail(),
                    u.getTelephonenumber(), u.getPhoto(), u.getEmpId(), u.getEmployeenumber(),
                    u.getEmpstatus(), u.getGender(), u.getPy()});
        }
        return cursor;
    }

    public static MatrixCursor departs(List<OrganizationDepart> departs) {
        MatrixCursor cursor = new MatrixCursor(DEPT_COLUMNS, departs.size());
        long row = 0;
        for (OrganizationDepart d : departs) {
            cursor.addRow(new Object[]{row++, d.getId(), d.getDeptId(), d.getName(), d.getOrgId(),
                    d.getParentId(), d.getEmpCount(), d.getHasSubs()});
        }
        return cursor;
    }

    /** The node of the cursor's current row. */
    public static OrganizationNode parse(Cursor cursor) {
        if (cursor.getColumnIndex("uid") != -1) {
            OrganizationUser u = new OrganizationUser();
            u.setUid(string(cursor, "uid"));
            u.setAppkey(string(cursor, "appkey"));
            u.setCn(string(cursor, "cn"));
            u.setEn(string(cursor, "en"));
            u.setDeptId(string(cursor, "departmentNumber"));
            u.setDepartmentname(string(cursor, "departmentname"));
            u.setPositionname(string(cursor, "positionname"));
            u.setMobile(string(cursor, "mobile"));
            u.setMail(string(cursor, "mail"));
            u.setTelephonenumber(string(cursor, "telephonenumber"));
            u.setPhoto(string(cursor, "photo"));
            u.setEmpId(string(cursor, "empId"));
            u.setEmployeenumber(string(cursor, "employeenumber"));
            u.setEmpstatus(string(cursor, "empstatus"));
            u.setGender(string(cursor, "gender"));
            u.setPy(string(cursor, "py"));
            u.setId(u.getUid());
            return u;
        }
        OrganizationDepart d = new OrganizationDepart();
        d.setId(string(cursor, "id"));
        d.setDeptId(string(cursor, "deptId"));
        d.setName(string(cursor, "name"));
        d.setOrgId(string(cursor, "orgId"));
        d.setParentId(string(cursor, "parentId"));
        int i = cursor.getColumnIndex("empCount");
        if (i != -1) d.setEmpCount(cursor.getInt(i));
        i = cursor.getColumnIndex("hasSubs");
        if (i != -1) d.setHasSubs(cursor.getInt(i));
        return d;
    }

    private static String string(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i == -1 ? null : cursor.getString(i);
    }
}
