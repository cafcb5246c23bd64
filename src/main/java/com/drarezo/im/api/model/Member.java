/*
 * Maps one group member to an ORMLite row in table Member, with columns for team, account, app,
 * nickname, role, status and join and update times. The role string "1", "2" or "3" marks owner,
 * admin or ordinary member; the become methods set it and the is methods read it back. Equality
 * combines team, account, app and role, while the hash uses only the first three.
 */
package com.drarezo.im.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drarezo.im.api.utils.ImTextUtils;

import java.io.Serializable;

/**
 * @desc: 群成员
 */
@DatabaseTable(tableName = Member.TABLE_NAME)
public class Member implements Serializable{
    /**
     * Used by the table annotation too, so renaming the table needs a change here only.
     */
    public static final String TABLE_NAME = "Member";
    public static final long serialVersionUID = -5987235450049338596L;

    /**
     * Generated by the database on insert; it plays no part in equals or hashCode.
     */
    @DatabaseField(columnName = Member.COLUMN_MEMBER_ID, generatedId = true)
    public long id;
    @DatabaseField(columnName = Member.COLUMN_MEMBER_UPDATE_AT)
    public String updated_at;
    @DatabaseField(columnName = Member.COLUMN_MEMBER_JOINED_AT)
    public String joined_at;
    @DatabaseField(columnName = Member.COLUMN_MEMBER_STATUS)
    public String status;
    @DatabaseField(columnName = Member.COLUMN_MEMBER_TEAM_ID)
    public String team_id;
    @DatabaseField(columnName = Member.COLUMN_MEMBER_NICKNAME)
    public String nick_in_team;
    @DatabaseField(columnName = Member.COLUMN_MEMBER_ROLE)
    public String role;
    /**
     * Stored in the column named account through the COLUMN_MEMBER_UID constant.
     */
    @DatabaseField(columnName = Member.COLUMN_MEMBER_UID)
    public String account;
    @DatabaseField(columnName = Member.COLUMN_MEMBER_APPKEY)
    public String accountApp;

    /**
     * 群主
     */
    public static final String OWNER = "1";

    public static final String COLUMN_MEMBER_ID = "id";

    /**
     * 管理员
     */
    public static final String ADMIN = "2";
    public static final String COLUMN_MEMBER_UPDATE_AT = "updated_at";
    /**
     * 成员
     */
    public static final String DEFAULT = "3";
    public static final String COLUMN_MEMBER_JOINED_AT = "joined_at";
    public static final String COLUMN_MEMBER_STATUS = "status";
    public static final String COLUMN_MEMBER_TEAM_ID = "team_id";
    public static final String COLUMN_MEMBER_NICKNAME = "nick_in_team";
    public static final String COLUMN_MEMBER_ROLE = "role";
    public static final String COLUMN_MEMBER_UID = "account";
    public static final String COLUMN_MEMBER_APPKEY = "accountApp";


    public Member() {
    }

    public void becomeOwner() {
        setRole(OWNER);
    }

    public void becomeManager() {
        setRole(ADMIN);
    }

    public void becomeGroupMember() {
        setRole(DEFAULT);
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getJoined_at() {
        return joined_at;
    }

    public String getNick_in_team() {
        return nick_in_team;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    public String getTeam_id() {
        return team_id;
    }

    public String getAccountApp() {
        return accountApp;
    }

    public boolean isOwner() {
        return ImTextUtils.equals(role, Member.OWNER);
    }

    public boolean isManager() {
        return ImTextUtils.equals(role, Member.ADMIN);
    }

    /**
     * True for any role other than "1" or "2", including "3", null or unknown values.
     */
    public boolean isGroupMember() {
        return !isOwner() && !isManager();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountApp(String accountApp) {
        this.accountApp = accountApp;
    }

    /**
     * The int parameter widens into the long id field.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setJoined_at(String joined_at) {
        this.joined_at = joined_at;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public void setNick_in_team(String nick_in_team) {
        this.nick_in_team = nick_in_team;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public long getId() {
        return id;
    }

    @Override
    public int hashCode() {

        // Concatenates the three strings before hashing, so a null part becomes the text "null".
        // For example, team "t1", account "u" and app "a" hash as "t1ua". Since equals also
        // requires these three to match, equal members share a hash.
        return (getTeam_id()+getAccount()+getAccountApp()).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof, so subclass instances can equal a Member. Role takes part in the
        // comparison, so the same person with a different role is not equal.
        if (obj instanceof Member){
            return ImTextUtils.equals(getAccount(),((Member) obj).getAccount())&&
                    ImTextUtils.equals(getAccountApp(),((Member) obj).getAccountApp())&&
                    ImTextUtils.equals(getTeam_id(),((Member) obj).getTeam_id())&&
                    ImTextUtils.equals(getRole(),((Member) obj).getRole());
        }else {
            return false;
        }
    }

    public UserIdentifierInfo getIdentifier() {
        try {
            // Returns null on any exception from the pool lookup, so callers must check the
            // result.
            return UserIdentifierInfo.ConstantPool.obtain(getAccount(), getAccountApp());
        } catch (Exception e) {
            return null;
        }
    }
}
