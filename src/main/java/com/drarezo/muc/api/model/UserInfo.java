package com.drarezo.muc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as the login answer carries it ("userInfo"). Joins the older account model
 * com.branoro.commonui.model.UserInfo (cn, uid, mobile, gender, ...) and adds what the login
 * answer holds beyond it.
 */
public class UserInfo extends com.branoro.commonui.model.UserInfo implements Parcelable {

    public String empId;
    public String name;
    public String nameEn;
    public String email;
    public String address;
    public String employeeNumber;
    public String headPhoto;
    public List<UserDeptInfo> userDeptInfoList;

    public UserInfo() {
    }

    public String getEmpId() {
        return empId;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public List<UserDeptInfo> getUserDeptInfoList() {
        return userDeptInfoList;
    }

    /**
     * gender holds "M"/"F" (or "1"/"0", or the words): anything else counts as not male.
     */
    public boolean isMale() {
        return "M".equalsIgnoreCase(gender) || "1".equals(gender) || "male".equalsIgnoreCase(gender);
    }

    public static class UserDeptInfo implements Parcelable {
        public String deptId;
        public String deptName;
        public String deptNamePath;
        public String positionName;

        public UserDeptInfo() {
        }

        public String getDeptId() {
            return deptId;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getDeptNamePath() {
            return deptNamePath;
        }

        public String getPositionName() {
            return positionName;
        }

        protected UserDeptInfo(Parcel in) {
            deptId = in.readString();
            deptName = in.readString();
            deptNamePath = in.readString();
            positionName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(deptId);
            dest.writeString(deptName);
            dest.writeString(deptNamePath);
            dest.writeString(positionName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UserDeptInfo> CREATOR = new Creator<UserDeptInfo>() {
            @Override
            public UserDeptInfo createFromParcel(Parcel in) {
                return new UserDeptInfo(in);
            }

            @Override
            public UserDeptInfo[] newArray(int size) {
                return new UserDeptInfo[size];
            }
        };
    }

    protected UserInfo(Parcel in) {
        empId = in.readString();
        name = in.readString();
        nameEn = in.readString();
        email = in.readString();
        address = in.readString();
        employeeNumber = in.readString();
        headPhoto = in.readString();
        cn = in.readString();
        gender = in.readString();
        uid = in.readString();
        mobile = in.readString();
        departmentName = in.readString();
        positionName = in.readString();
        userDeptInfoList = new ArrayList<>();
        in.readTypedList(userDeptInfoList, UserDeptInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(empId);
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(employeeNumber);
        dest.writeString(headPhoto);
        dest.writeString(cn);
        dest.writeString(gender);
        dest.writeString(uid);
        dest.writeString(mobile);
        dest.writeString(departmentName);
        dest.writeString(positionName);
        dest.writeTypedList(userDeptInfoList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
