/*
 * Represents one team as a single object used by three storage paths. ORMLite persists the
 * annotated fields to the TeamInfo table, Gson fills it from JSON, and Parcelable plus
 * Serializable carry it between components. The timestamps are stored in seconds per the field
 * comments. modifyTime scales them to milliseconds and recoverOrginalTime scales them back, using
 * digit count to tell which unit a value is in, so either can be called repeatedly. equals and
 * hashCode go by team_id alone. mTag and mKeyedTags are transient in-memory attachments that none
 * of the three paths carry.
 */
package com.drarezo.im.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drarezo.im.api.type.TeamJoinMode;
import com.drarezo.im.utils.AllToStringTypeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "TeamInfo")
public class TeamInfo implements Serializable, Parcelable {

  /**
   * team_id is the primary key, and equals and hashCode depend on it too. It must be set before
   * the object is compared or placed in a hash-based collection.
   */
  @DatabaseField(id = true)
  public String team_id;
  @DatabaseField
  public String app_key;
  @DatabaseField
  public String type;
  @DatabaseField
  public String name;
  @DatabaseField
  public String intro;//群组介绍
  @DatabaseField
  public String announcement;
  @DatabaseField
  public int    level;
  @DatabaseField
  public int    member_num;
  @DatabaseField
  public String join_mode;
  @DatabaseField
  public String owner;
  @DatabaseField
  public String headinfo;
  @DatabaseField
  public String custom;
  /**
   * The JSON name and the database column name are given separately. Gson reads server_custom, but
   * the column is server_sustom, so raw queries must use that spelling.
   */
  @SerializedName("server_custom")
  @DatabaseField(columnName = "server_sustom")
  public String server_custom;//系统标签
  /**
   * Read through a custom Gson adapter and stored as a plain String column.
   */
  @SerializedName("client_custom")
  @DatabaseField
  @JsonAdapter(AllToStringTypeAdapter.class)
  public String client_custom;//自定义标签
  @DatabaseField
  public long   created_at;///单位秒
  @DatabaseField
  public int    inviterule;
  @DatabaseField
  public long   member_updated_at;///单位秒
  @DatabaseField
  public long   updated_at;///单位秒
  @DatabaseField
  public boolean valid;
  @DatabaseField
  public boolean enable_member_invite;//是否允许成员邀请好友加团
  @DatabaseField
  public int     max_admin_count;//群管理员最大数量
  @DatabaseField
  public String taskmng_id;

  //是否隐藏 群组权属的文案
  @DatabaseField
  @Deprecated
  public boolean hideTeamTips;

  @DatabaseField
  public String ownerApp;
  /**
   * Neither modifyTime nor recoverOrginalTime touches this field, so its unit is whatever the
   * caller stores.
   */
  @DatabaseField
  public long   queryMembersTimestamp;   //上次拉成员表 的时间
  /**
   * Stored as a Java-serialized blob rather than as rows, which needs a Serializable type such as
   * ArrayList. The Parcel path writes it as a string list instead.
   */
  @DatabaseField(dataType = DataType.SERIALIZABLE)
  public ArrayList<String> topAccount;
  @DatabaseField(dataType = DataType.SERIALIZABLE)
  public ArrayList<String> topAppkey;
  @DatabaseField
  public int     business_type;//10 部门群

  /**
   * Not a database field, not written to the Parcel, and transient for Serializable and Gson. Its
   * value is therefore lost on any save, parcel or serialization round trip.
   */
  public transient Object mTag = null;

  /**
   * Created lazily by setKeyedTag with initial capacity 2, so it stays null until the first keyed
   * tag is set.
   */
  public transient Map<Integer, Object> mKeyedTags;

  public TeamInfo() {
  }

  // Timestamps with fewer than 13 digits are in seconds rather than milliseconds
  private boolean isValidTime(long time) {
    // Counts decimal digits through the string form. 1600000000 has 10 digits and counts as
    // seconds; 1600000000000 has 13 and does not. Zero counts as seconds.
    return String.valueOf(time).length() < 13;
  }
  private void setKeyedTag(int key, Object tag) {
    if (mKeyedTags == null) {
      mKeyedTags = new HashMap<Integer, Object>(2);
    }
    mKeyedTags.put(key, tag);
  }

  @Override
  public boolean equals(Object obj) {
    // Only TeamInfo instances can match. This object's team_id must be non-null; a null team_id on
    // the other object simply gives false.
    if(obj instanceof TeamInfo){
      return this.team_id.equals(((TeamInfo) obj).team_id);
    }
    return false;
  }

  /**
   * @return the announcement ;
   */
  public String getAnnouncement() {
    return announcement;
  }

  /**
   * @return the app_key
   */
  public String getApp_key() {
    return app_key;
  }

  public int getBusiness_type() {
    return business_type;
  }

  public String getClient_custom() {
    return client_custom;
  }

  public long getCreated_at() {
    return created_at;
  }

  /**
   * @return the custom ;
   */
  public String getCustom() {
    return custom;
  }

  /**
   * @return the headinfo
   */
  public String getHeadinfo() {
    return headinfo;
  }

  /**
   * @return the intro
   */
  public String getIntro() {
    return intro;
  }

  /**
   * @return the inviterule
   */
  public int getInviterule() {
    return inviterule;
  }

  /**
   * 获取枚举类型
   * @return TeamJoinMode
   */
  public TeamJoinMode getJoinModeType() {
    // Converts the stored join_mode string on every call. The nested JoinMode enum below is not
    // involved.
    return TeamJoinMode.getType(join_mode);
  }

  /**
   * @return the join_mode
   */
  public String getJoin_mode() {
    return join_mode;
  }

  /**
   * @return the level
   */
  public int getLevel() {
    return level;
  }

  public int getMax_admin_count() {
    return max_admin_count;
  }

  /**
   * @return the member_num
   */
  public int getMember_num() {
    return member_num;
  }

  public long getMember_updated_at() {
    return member_updated_at;
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @return the owner ;
   */
  public String getOwner() {
    return owner;
  }

  /**
   * 群所有者appkey
   */
  public String getOwnerApp() {
    return ownerApp;
  }

  public long getQueryMembersTimestamp() {
    return queryMembersTimestamp;
  }

  /**
   * @return the server_custom ;
   */
  public String getServer_custom() {
    return server_custom;
  }

  public Object getTag() {
    return mTag;
  }

  /**
   * Returns null both when no keyed tag was ever set and when the key is absent.
   */
  public Object getTag(int key) {
    if (mKeyedTags != null) {
      return mKeyedTags.get(key);
    }
    return null;
  }

  public String getTaskmng_id() {
    return taskmng_id;
  }

  public String getTeam_id() {
    return team_id;
  }

  public ArrayList<String> getTopAccount() {
    return topAccount;
  }

  public ArrayList<String> getTopAppkey() {
    return topAppkey;
  }

  public String getType() {
    return type;
  }

  public long getUpdated_at() {
    return updated_at;
  }

  @Override
  public int hashCode() {
    // Agrees with equals by hashing team_id only, so it carries the same non-null precondition.
    return this.team_id.hashCode();
  }

  public boolean isDepartGroup() {
    // 10 marks a department team, per the comment on business_type.
    return business_type == 10;
  }

  public boolean isEnable_member_invite() {
    return enable_member_invite;
  }

  public boolean isHideTeamTips() {
    return hideTeamTips;
  }

  /**
   * @return the valid
   */
  public boolean isValid() {
    return valid;
  }

  /**
   * Multiplies only values still in seconds, so a second call changes nothing. For example,
   * created_at 1600000000 becomes 1600000000000, which has 13 digits and is skipped afterwards. A
   * zero value stays zero.
   */
  public void modifyTime() {
    if (isValidTime(created_at)) {
      this.created_at *= 1000;
    }
    if (isValidTime(member_updated_at)) {
      this.member_updated_at *= 1000;
    }
    if (isValidTime(updated_at)) {
      this.updated_at *= 1000;
    }
  }

  /**
   * Divides only values with 13 or more digits, so after modifyTime each field returns to its
   * seconds value; integer division drops any millisecond remainder. Values already in seconds are
   * left alone.
   */
  public void recoverOrginalTime() {
    if (!isValidTime(created_at)) {
      this.created_at /= 1000;
    }
    if (!isValidTime(member_updated_at)) {
      this.member_updated_at /= 1000;
    }
    if (!isValidTime(updated_at)) {
      this.updated_at /= 1000;
    }
  }

  /**
   * @param announcement the announcement to set
   */
  public void setAnnouncement(String announcement) {
    this.announcement = announcement;
  }

  /**
   * @param app_key the app_key to set
   */
  public void setApp_key(String app_key) {
    this.app_key = app_key;
  }

  public void setBusiness_type(int business_type) {
    this.business_type = business_type;
  }

  public void setClient_custom(String client_custom) {
    this.client_custom = client_custom;
  }

  public void setCreated_at(long created_at) {
    this.created_at = created_at;
  }

  /**
   * @param custom the custom to set
   */
  public void setCustom(String custom) {
    this.custom = custom;
  }

  public void setEnable_member_invite(boolean enable_member_invite) {
    this.enable_member_invite = enable_member_invite;
  }

  /**
   * @param headinfo the headinfo to set
   */
  public void setHeadinfo(String headinfo) {
    this.headinfo = headinfo;
  }

  public void setHideTeamTips(boolean hideTeamTips) {
    this.hideTeamTips = hideTeamTips;
  }

  /**
   * @param intro the intro to set
   */
  public void setIntro(String intro) {
    this.intro = intro;
  }

  /**
   * @param inviterule the inviterule to set
   */
  public void setInviterule(int inviterule) {
    this.inviterule = inviterule;
  }

  /**
   * @param join_mode the join_mode to set
   */
  public void setJoin_mode(String join_mode) {
    this.join_mode = join_mode;
  }

  /**
   * @param level the level to set
   */
  public void setLevel(int level) {
    this.level = level;
  }

  public void setMax_admin_count(int max_admin_count) {
    this.max_admin_count = max_admin_count;
  }

  /**
   * @param member_num the member_num to set
   */
  public void setMember_num(int member_num) {
    this.member_num = member_num;
  }

  public void setMember_updated_at(long member_updated_at) {
    this.member_updated_at = member_updated_at;
  }

  /**
   * @param name the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @param owner the owner to set
   */
  public void setOwner(String owner) {
    this.owner = owner;
  }

  /**
   * 群所有者appkey
   */
  public void setOwnerApp(String ownerApp) {
    this.ownerApp = ownerApp;
  }

  public void setQueryMembersTimestamp(long queryMembersTimestamp) {
    this.queryMembersTimestamp = queryMembersTimestamp;
  }

  /**
   * @param server_custom the server_custom to set
   */
  public void setServer_custom(String server_custom) {
    this.server_custom = server_custom;
  }

  public void setTag(Object mTag) {
    this.mTag = mTag;
  }

  /**
   * Keyed tags live in their own map, separate from the single tag set by setTag(Object), so
   * setting one never changes what getTag() returns.
   */
  public void setTag(int key, Object tag) {
    setKeyedTag(key, tag);
  }

  public void setTaskmng_id(String taskmng_id) {
    this.taskmng_id = taskmng_id;
  }

  public void setTeam_id(String team_id) {
    this.team_id = team_id;
  }

  public void setTopAccount(ArrayList<String> topAccount) {
    this.topAccount = topAccount;
  }

  public void setTopAppkey(ArrayList<String> topAppkey) {
    this.topAppkey = topAppkey;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUpdated_at(long updated_at) {
    this.updated_at = updated_at;
  }

  /**
   * @param valid the valid to set
   */
  public void setValid(boolean valid) {
    this.valid = valid;
  }

  /**
   * 0 declares that the parcel holds no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The Parcel constructor must read fields in exactly this order and with the same types. A field
   * added, removed or moved on one side only shifts every later read. Each boolean is written as
   * one byte.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.team_id);
    dest.writeString(this.app_key);
    dest.writeString(this.type);
    dest.writeString(this.name);
    dest.writeString(this.intro);
    dest.writeString(this.announcement);
    dest.writeString(this.join_mode);
    dest.writeString(this.owner);
    dest.writeInt(this.level);
    dest.writeInt(this.member_num);
    dest.writeString(this.headinfo);
    dest.writeString(this.custom);
    dest.writeString(this.server_custom);
    dest.writeString(this.client_custom);
    dest.writeLong(this.created_at);
    dest.writeInt(this.inviterule);
    dest.writeLong(this.member_updated_at);
    dest.writeLong(this.updated_at);
    dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
    dest.writeByte(this.enable_member_invite ? (byte) 1 : (byte) 0);
    dest.writeInt(this.max_admin_count);
    dest.writeString(this.taskmng_id);
    dest.writeByte(this.hideTeamTips ? (byte) 1 : (byte) 0);
    dest.writeString(this.ownerApp);
    dest.writeLong(this.queryMembersTimestamp);
    // A null list is allowed here; createStringArrayList on the reading side then gives null back.
    dest.writeStringList(this.topAccount);
    dest.writeStringList(this.topAppkey);
    dest.writeInt(this.business_type);
  }

  /**
   * Mirrors writeToParcel field by field. Each boolean byte is restored by a non-zero test.
   */
  public TeamInfo(Parcel in) {
    this.team_id = in.readString();
    this.app_key = in.readString();
    this.type = in.readString();
    this.name = in.readString();
    this.intro = in.readString();
    this.announcement = in.readString();
    this.join_mode = in.readString();
    this.owner = in.readString();
    this.level = in.readInt();
    this.member_num = in.readInt();
    this.headinfo = in.readString();
    this.custom = in.readString();
    this.server_custom = in.readString();
    this.client_custom = in.readString();
    this.created_at = in.readLong();
    this.inviterule = in.readInt();
    this.member_updated_at = in.readLong();
    this.updated_at = in.readLong();
    this.valid = in.readByte() != 0;
    this.enable_member_invite = in.readByte() != 0;
    this.max_admin_count = in.readInt();
    this.taskmng_id = in.readString();
    this.hideTeamTips = in.readByte() != 0;
    this.ownerApp = in.readString();
    this.queryMembersTimestamp = in.readLong();
    this.topAccount = in.createStringArrayList();
    this.topAppkey = in.createStringArrayList();
    this.business_type = in.readInt();
  }

  /**
   * Android finds this field by name to rebuild a TeamInfo from a Parcel, so it must stay public,
   * static, final and named CREATOR.
   */
  public static final Creator<TeamInfo> CREATOR = new Creator<TeamInfo>() {
    @Override
    public TeamInfo createFromParcel(Parcel source) {
      return new TeamInfo(source);
    }

    @Override
    public TeamInfo[] newArray(int size) {
      return new TeamInfo[size];
    }
  };

  /**
   * Each constant carries a string of the form used in join_mode; for example, NEED_VERIFY holds
   * needVerify.
   */
  public enum JoinMode {
    NO_VERIFY("noVerify"),// 不需要验证
    NEED_VERIFY("needVerify"),// 需要验证
    REJECT_ALL("rejectAll");// 拒绝任意方式申请加入

    public String value;

    JoinMode(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

  }

}
