/*
 * Wraps an organization department as a selectable entry. Equality, hashing and the avatar all go
 * through the department's unique key. The displayed name appends the employee count.
 */
package com.drarezo.contacts.choose.item;

import androidx.annotation.NonNull;

import com.branoro.model.OrganizationDepart;

import java.util.Locale;

public class DeptSelectedItem implements SelectedItem {
    public static final long serialVersionUID = -1885992967932263656L;

    public OrganizationDepart dept;

    public DeptSelectedItem(OrganizationDepart dept) {
        this.dept = dept;
    }

    /**
     * Builds an entry from a department that has nothing set but its id.
     */
    public static DeptSelectedItem compact(String id) {
        OrganizationDepart dept = new OrganizationDepart();
        dept.setDeptId(id);
        return new DeptSelectedItem(dept);
    }

    @Override
    public Object avatarKey() {
        return dept.getUniqueKey();
    }

    @Override
    public int count() {
        return dept.getEmpCount();
    }

    @Override
    public boolean equals(Object obj) {
        // Any SelectedItem kind with the same unique key counts as equal, not only another
        // department.
        if (obj instanceof SelectedItem) {
            return this.uniqueKey().equals(((SelectedItem) obj).uniqueKey());
        }
        return false;
    }

    public OrganizationDepart getDept() {
        return dept;
    }

    @Override
    public int getGroupType() {
        // Group type 1 marks departments, where users and members return 0 and teams return 2.
        return 1;
    }

    @Override
    public int hashCode() {
        return uniqueKey().hashCode();
    }

    @Override
    public String name() {
        // For example, a department "Sales" with 12 employees shows as "Sales(12)".
        return String.format(Locale.getDefault(), "%s(%d)", dept.getDepartmentName(), dept.getEmpCount());
    }


    @NonNull
    @Override
    public String uniqueKey() {
        return dept.getUniqueKey();
    }

}
