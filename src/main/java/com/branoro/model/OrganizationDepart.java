package com.branoro.model;

import java.util.Objects;

/** A department (or the company root) of the organization tree. */
public class OrganizationDepart extends OrganizationNode {
    private static final long serialVersionUID = 1L;

    public String deptId;
    public String departmentName;
    public String departmentNameEn;
    public String parentId;
    public int empCount;
    /** Number of sub-departments; above zero when the department can be opened further. */
    public int hasSubs;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDepartmentName() {
        return departmentName != null ? departmentName : name;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartmentNameEn() {
        return departmentNameEn;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public int getEmpCount() {
        return empCount;
    }

    public void setEmpCount(int empCount) {
        this.empCount = empCount;
    }

    @Override
    public int getHasSubs() {
        return hasSubs;
    }

    public void setHasSubs(int hasSubs) {
        this.hasSubs = hasSubs;
    }

    /** The department's key among selected items. */
    public String getUniqueKey() {
        return deptId != null ? deptId : id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrganizationDepart)) return false;
        return Objects.equals(getUniqueKey(), ((OrganizationDepart) o).getUniqueKey());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getUniqueKey());
    }
}
