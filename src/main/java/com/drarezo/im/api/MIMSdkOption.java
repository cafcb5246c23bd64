package com.drarezo.im.api;

import java.io.Serializable;
import java.util.Objects;

/** Credentials of one IM connection: the user's name, employee id and access token. */
public class MIMSdkOption implements Serializable {
    public String username;
    public String empId;
    public String accessToken;

    public static Builder builder() {
        return new Builder();
    }

    public MIMSdkOption deepClone() {
        MIMSdkOption copy = new MIMSdkOption();
        copy.username = username;
        copy.empId = empId;
        copy.accessToken = accessToken;
        return copy;
    }

    public void clear() {
        username = null;
        empId = null;
        accessToken = null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MIMSdkOption)) {
            return false;
        }
        MIMSdkOption other = (MIMSdkOption) o;
        return Objects.equals(username, other.username) && Objects.equals(empId, other.empId)
                && Objects.equals(accessToken, other.accessToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, empId, accessToken);
    }

    @Override
    public String toString() {
        return "MIMSdkOption{username=" + username + ", empId=" + empId + "}";
    }

    public static class Builder {
        private final MIMSdkOption option = new MIMSdkOption();

        public Builder username(String username) {
            option.username = username;
            return this;
        }

        public Builder empId(String empId) {
            option.empId = empId;
            return this;
        }

        public Builder accessToken(String accessToken) {
            option.accessToken = accessToken;
            return this;
        }

        public MIMSdkOption build() {
            return option;
        }
    }
}
