package com.branoro.model;

/** The fields every person of the organization has, whatever the request asked for. */
public class BaseOrganizationUser extends OrganizationNode {
    private static final long serialVersionUID = 1L;

    public String uid;
    public String appkey;
    public String cn;
    public String en;
    public String deptId;
    public String empId;
    public String photo;
    /** Extra fields of the person as a JSON object string. */
    public String extras;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /** A person's name is the Chinese name, else the English one. */
    @Override
    public String getName() {
        if (cn != null && !cn.isEmpty()) return cn;
        if (en != null && !en.isEmpty()) return en;
        return name;
    }

    /** A person is identified in the tree by the uid. */
    @Override
    public String getOrgId() {
        return uid;
    }
}
