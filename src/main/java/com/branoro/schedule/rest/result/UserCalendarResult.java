/*
 * Holds one calendar response as plain mutable objects: a numeric code, a message and a single
 * DataBean entry, which nests a UserInfoBean carrying only $ref, a list of attendees each with a
 * detailed user record, and a list of resource records. Every instance field is public and also
 * has a getter and setter, so both routes read and write the same state, and nothing validates,
 * copies or defaults a value beyond Java's own 0 and null. All nested classes are static and
 * Serializable, so each can be created without an enclosing instance and the whole tree serializes
 * as one object graph.
 */
package com.branoro.schedule.rest.result;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one leaves code at 0 and msg and data
 * null until they are set.
 */
public class UserCalendarResult implements Serializable {

    /**
     * Java serialization only needs this to be static, final and long; changing its value makes
     * streams written with the old value fail to read back with InvalidClassException.
     */
    public static final long serialVersionUID = 1355710148109807875L;

    public int code;
    public String msg;
    /**
     * Holds one entry, not a list; null means no entry was set, and the getter hands it back as
     * is.
     */
    public DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Stores the reference itself, so later changes made to that DataBean through another
     * reference show up in this result.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * One calendar entry. It and its nested beans are Serializable, so a result holding data can
     * be Java-serialized.
     */
    public static class DataBean implements Serializable {

        /**
         * The int fields here default to 0 and the String, Object and list fields to null, so an
         * unset id or flag reads exactly like a stored 0.
         */
        public int ucalendarid;
        public String subject;
        /**
         * Times and dates are kept as raw Strings; nothing here parses or checks them, so ordering
         * them with compareTo is only textual.
         */
        public String starttime;
        public String endtime;
        /**
         * Flags such as this one and hasattachment are ints, not booleans, so any int is accepted,
         * not only 0 and 1.
         */
        public int isalldayevent;
        public String location;
        public String description;
        public int reminder;
        public int status;
        public String recurringrule;
        public String category;
        public int instancetype;
        public String createdate;
        public String userid;
        public String modifydate;
        public int hasattachment;
        /**
         * Typed as Object, so any value can be stored; for Java serialization of a DataBean to
         * succeed, its runtime value must be Serializable or null, otherwise writeObject throws
         * NotSerializableException.
         */
        public Object expirationdate;
        /**
         * This type is DataBean.UserInfoBean, which holds only $ref, not the full record of the
         * same simple name nested in AttendeesBean.
         */
        public UserInfoBean userInfo;
        /**
         * Null until set, not an empty list, so code that iterates it must check for null; the
         * list object itself must be Serializable for this bean to serialize.
         */
        public List<AttendeesBean> attendees;
        /**
         * Same rules as attendees: null by default, and the stored list must be Serializable for
         * the bean to serialize.
         */
        public List<ResourcesBean> resources;

        public int getUcalendarid() {
            return ucalendarid;
        }

        public String getSubject() {
            return subject;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public int getIsalldayevent() {
            return isalldayevent;
        }

        public String getLocation() {
            return location;
        }

        public String getDescription() {
            return description;
        }

        public int getReminder() {
            return reminder;
        }

        public int getStatus() {
            return status;
        }

        public String getRecurringrule() {
            return recurringrule;
        }

        public String getCategory() {
            return category;
        }

        public int getInstancetype() {
            return instancetype;
        }

        public String getCreatedate() {
            return createdate;
        }

        public String getUserid() {
            return userid;
        }

        public String getModifydate() {
            return modifydate;
        }

        public int getHasattachment() {
            return hasattachment;
        }

        public Object getExpirationdate() {
            return expirationdate;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        /**
         * Returns the stored list itself, so adding or removing items through it changes this
         * entry.
         */
        public List<AttendeesBean> getAttendees() {
            return attendees;
        }

        public List<ResourcesBean> getResources() {
            return resources;
        }

        public void setUcalendarid(int ucalendarid) {
            this.ucalendarid = ucalendarid;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setIsalldayevent(int isalldayevent) {
            this.isalldayevent = isalldayevent;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setReminder(int reminder) {
            this.reminder = reminder;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setRecurringrule(String recurringrule) {
            this.recurringrule = recurringrule;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setInstancetype(int instancetype) {
            this.instancetype = instancetype;
        }

        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setModifydate(String modifydate) {
            this.modifydate = modifydate;
        }

        public void setHasattachment(int hasattachment) {
            this.hasattachment = hasattachment;
        }

        public void setExpirationdate(Object expirationdate) {
            this.expirationdate = expirationdate;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * Keeps the caller's list without copying, so caller and bean share it from then on.
         */
        public void setAttendees(List<AttendeesBean> attendees) {
            this.attendees = attendees;
        }

        public void setResources(List<ResourcesBean> resources) {
            this.resources = resources;
        }

        /**
         * Carries a single string; since its accessors are named get$ref and set$ref, bean-style
         * property access sees a property called $ref.
         */
        public static class UserInfoBean implements Serializable {

            public String $ref;

            public String get$ref() {
                return $ref;
            }

            public void set$ref(String s) {
                $ref = s;
            }
        }

        /**
         * One attendee of the entry, with status and createdate fields of its own, separate from
         * those of the enclosing DataBean.
         */
        public static class AttendeesBean implements Serializable {

            public String attendeeid;
            public int role;
            public int status;
            public String createdate;
            public int ucalendarattendeeid;
            /**
             * Stored independently of DataBean.ucalendarid; nothing here keeps the two equal when
             * an attendee is placed in an entry.
             */
            public int ucalendarid;
            /**
             * Inside AttendeesBean the simple name UserInfoBean resolves to the class declared
             * below, which shadows DataBean.UserInfoBean, so this field holds the full user record
             * rather than the $ref-only one.
             */
            public UserInfoBean userInfo;

            public String getAttendeeid() {
                return attendeeid;
            }

            public int getRole() {
                return role;
            }

            public int getStatus() {
                return status;
            }

            public String getCreatedate() {
                return createdate;
            }

            public int getUcalendarattendeeid() {
                return ucalendarattendeeid;
            }

            public int getUcalendarid() {
                return ucalendarid;
            }

            public UserInfoBean getUserInfo() {
                return userInfo;
            }

            public void setAttendeeid(String attendeeid) {
                this.attendeeid = attendeeid;
            }

            public void setRole(int role) {
                this.role = role;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setCreatedate(String createdate) {
                this.createdate = createdate;
            }

            public void setUcalendarattendeeid(int ucalendarattendeeid) {
                this.ucalendarattendeeid = ucalendarattendeeid;
            }

            public void setUcalendarid(int ucalendarid) {
                this.ucalendarid = ucalendarid;
            }

            /**
             * Only AttendeesBean.UserInfoBean is accepted; a DataBean.UserInfoBean will not
             * compile here, as the two classes are unrelated.
             */
            public void setUserInfo(UserInfoBean userInfo) {
                this.userInfo = userInfo;
            }

            /**
             * Declares no serialVersionUID, like the other nested beans, so Java computes one from
             * the class shape; adding, removing or retyping a field changes it and previously
             * serialized forms no longer read back.
             */
            public static class UserInfoBean implements Serializable {

                public String mail;
                public String modifytimestamp;
                public String py;
                public String departmentnumber;
                /**
                 * Its bean property is userId with a capital I, unlike the userid property of
                 * DataBean, so the two names are distinct.
                 */
                public String userId;
                public String employeenumber;
                public String position;
                public String cn;
                /**
                 * empstatus, usertype and gender are plain ints that start at 0, so an unset value
                 * reads the same as a stored 0.
                 */
                public int empstatus;
                public String companynumber;
                public String departmentname;
                public String manager;
                public String mobile;
                public String positiontype;
                public String telephonenumber;
                public int usertype;
                public String rank;
                public int gender;
                public String positionname;
                public String companyname;

                public String getMail() {
                    return mail;
                }

                public String getModifytimestamp() {
                    return modifytimestamp;
                }

                public String getPy() {
                    return py;
                }

                public String getDepartmentnumber() {
                    return departmentnumber;
                }

                public String getUserId() {
                    return userId;
                }

                public String getEmployeenumber() {
                    return employeenumber;
                }

                public String getPosition() {
                    return position;
                }

                public String getCn() {
                    return cn;
                }

                public int getEmpstatus() {
                    return empstatus;
                }

                public String getCompanynumber() {
                    return companynumber;
                }

                public String getDepartmentname() {
                    return departmentname;
                }

                public String getManager() {
                    return manager;
                }

                public String getMobile() {
                    return mobile;
                }

                public String getPositiontype() {
                    return positiontype;
                }

                public String getTelephonenumber() {
                    return telephonenumber;
                }

                public int getUsertype() {
                    return usertype;
                }

                public String getRank() {
                    return rank;
                }

                public int getGender() {
                    return gender;
                }

                public String getPositionname() {
                    return positionname;
                }

                public String getCompanyname() {
                    return companyname;
                }

                public void setMail(String mail) {
                    this.mail = mail;
                }

                public void setModifytimestamp(String modifytimestamp) {
                    this.modifytimestamp = modifytimestamp;
                }

                public void setPy(String py) {
                    this.py = py;
                }

                public void setDepartmentnumber(String departmentnumber) {
                    this.departmentnumber = departmentnumber;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }

                public void setEmployeenumber(String employeenumber) {
                    this.employeenumber = employeenumber;
                }

                public void setPosition(String position) {
                    this.position = position;
                }

                public void setCn(String cn) {
                    this.cn = cn;
                }

                public void setEmpstatus(int empstatus) {
                    this.empstatus = empstatus;
                }

                public void setCompanynumber(String companynumber) {
                    this.companynumber = companynumber;
                }

                public void setDepartmentname(String departmentname) {
                    this.departmentname = departmentname;
                }

                public void setManager(String manager) {
                    this.manager = manager;
                }

                public void setMobile(String mobile) {
                    this.mobile = mobile;
                }

                public void setPositiontype(String positiontype) {
                    this.positiontype = positiontype;
                }

                public void setTelephonenumber(String telephonenumber) {
                    this.telephonenumber = telephonenumber;
                }

                public void setUsertype(int usertype) {
                    this.usertype = usertype;
                }

                public void setRank(String rank) {
                    this.rank = rank;
                }

                public void setGender(int gender) {
                    this.gender = gender;
                }

                public void setPositionname(String positionname) {
                    this.positionname = positionname;
                }

                public void setCompanyname(String companyname) {
                    this.companyname = companyname;
                }
            }
        }

        /**
         * One resource row for the entry; its id and date fields use camelCase, such as
         * ucalendarId and createDate, giving property names distinct from DataBean's ucalendarid
         * and createdate.
         */
        public static class ResourcesBean implements Serializable {

            public int ucalendarResourceId;
            /**
             * Like AttendeesBean.ucalendarid, this entry id is not tied to the enclosing DataBean
             * and may differ from it.
             */
            public int ucalendarId;
            public String detail;
            public String createDate;
            public int resourceId;
            public int status;

            public int getUcalendarResourceId() {
                return ucalendarResourceId;
            }

            public int getUcalendarId() {
                return ucalendarId;
            }

            public String getDetail() {
                return detail;
            }

            public String getCreateDate() {
                return createDate;
            }

            public int getResourceId() {
                return resourceId;
            }

            public int getStatus() {
                return status;
            }

            public void setUcalendarResourceId(int ucalendarResourceId) {
                this.ucalendarResourceId = ucalendarResourceId;
            }

            public void setUcalendarId(int ucalendarId) {
                this.ucalendarId = ucalendarId;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public void setResourceId(int resourceId) {
                this.resourceId = resourceId;
            }

            /**
             * Sets only this resource's status; DataBean.status and each attendee status stay
             * unchanged.
             */
            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
