/*
 * Holds the reply for one meeting as nested plain objects. A top-level int result sits beside msg,
 * msg wraps dataList, and dataList pairs an int status with data, which carries the meeting's
 * fields. Reading a field such as fdPlace means walking getMsg().getDataList().getData(), and any
 * level may be null, since nothing here creates the nested objects. Every field is public and its
 * getter and setter read or write it directly, with no validation or copying, so the accessors and
 * direct field access are interchangeable.
 */
package com.branoro.schedule.rest.result;

/**
 * 会议详情接口返回类实体
 */

public class MeetingInfoResult {

    /**
     * Left null until it is set, so callers need a null check before walking down to the meeting
     * data.
     */
    public MsgEntity msg;
    /**
     * A plain int that defaults to 0 when never set, so an unset value and an explicit 0 cannot be
     * told apart.
     */
    public int result;

    public MsgEntity getMsg() {
        return msg;
    }

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Static, so it can be created without an outer MeetingInfoResult instance and holds no
     * reference to one.
     */
    public static class MsgEntity {

        /**
         * The only content of this level; it exists to wrap the status and data pair one level
         * further down.
         */
        public DataListEntity dataList;

        public DataListEntity getDataList() {
            return dataList;
        }

        public void setDataList(DataListEntity dataList) {
            this.dataList = dataList;
        }

        /**
         * Also a static nested class, so it can be created and used on its own, outside any parent
         * object.
         */
        public static class DataListEntity {

            /**
             * Like result above, an int that is 0 when unset; nothing in this class gives a
             * meaning to any value.
             */
            public int status;
            /**
             * Holds the meeting fields; it may be null even when status is set, because the two
             * are stored on their own.
             */
            public DataEntity data;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public DataEntity getData() {
                return data;
            }

            public void setData(DataEntity data) {
                this.data = data;
            }

            /**
             * Every field is a String except fdId; unset strings stay null and fdId stays 0, so a
             * missing field reads back as null rather than as empty text.
             */
            public static class DataEntity {

                /**
                 * Text fields are kept exactly as given, with no trimming or decoding in this
                 * class.
                 */
                public String docContent;
                public String docCreator;
                public String docSubject;
                public String editflag;
                public String fdBeforeStartTimeRemind;
                public String fdEmcee;
                public String fdEmceeNames;
                /**
                 * Start and finish times are kept as raw strings; no parsing or format check
                 * happens here, so callers must parse them.
                 */
                public String fdFinishDateTime;
                /**
                 * The only numeric field in this class; an unset value reads back as 0.
                 */
                public int fdId;
                /**
                 * Kept as a string rather than a boolean, so callers must compare the text
                 * themselves.
                 */
                public String fdIsRemind;
                /**
                 * Person fields and their matching Names fields are stored on their own, with no
                 * check that they agree in length or order.
                 */
                public String fdKmMeetingMainAttendPerson;
                public String fdKmMeetingMainAttendPersonNames;
                public String fdKmMeetingMainCopyPerson;
                public String fdKmMeetingMainCopyPersonNames;
                public String fdNotifyType;
                public String fdPlace;
                /**
                 * Stored as a string, so any numeric use needs parsing by the caller.
                 */
                public String fdRemindDistanceTime;
                public String fdStartDateTime;
                public String holdPlaceFlag;
                public String otherRemarkDetails;
                public String type;

                public String getDocContent() {
                    return docContent;
                }

                public void setDocContent(String docContent) {
                    this.docContent = docContent;
                }

                public String getDocCreator() {
                    return docCreator;
                }

                public void setDocCreator(String docCreator) {
                    this.docCreator = docCreator;
                }

                public String getDocSubject() {
                    return docSubject;
                }

                public void setDocSubject(String docSubject) {
                    this.docSubject = docSubject;
                }

                public String getEditflag() {
                    return editflag;
                }

                public void setEditflag(String editflag) {
                    this.editflag = editflag;
                }

                public String getFdBeforeStartTimeRemind() {
                    return fdBeforeStartTimeRemind;
                }

                public void setFdBeforeStartTimeRemind(String fdBeforeStartTimeRemind) {
                    this.fdBeforeStartTimeRemind = fdBeforeStartTimeRemind;
                }

                public String getFdEmcee() {
                    return fdEmcee;
                }

                public void setFdEmcee(String fdEmcee) {
                    this.fdEmcee = fdEmcee;
                }

                public String getFdEmceeNames() {
                    return fdEmceeNames;
                }

                public void setFdEmceeNames(String fdEmceeNames) {
                    this.fdEmceeNames = fdEmceeNames;
                }

                public String getFdFinishDateTime() {
                    return fdFinishDateTime;
                }

                public void setFdFinishDateTime(String fdFinishDateTime) {
                    this.fdFinishDateTime = fdFinishDateTime;
                }

                public int getFdId() {
                    return fdId;
                }

                public void setFdId(int fdId) {
                    this.fdId = fdId;
                }

                public String getFdIsRemind() {
                    return fdIsRemind;
                }

                public void setFdIsRemind(String fdIsRemind) {
                    this.fdIsRemind = fdIsRemind;
                }

                public String getFdKmMeetingMainAttendPerson() {
                    return fdKmMeetingMainAttendPerson;
                }

                public void setFdKmMeetingMainAttendPerson(String fdKmMeetingMainAttendPerson) {
                    this.fdKmMeetingMainAttendPerson = fdKmMeetingMainAttendPerson;
                }

                public String getFdKmMeetingMainAttendPersonNames() {
                    return fdKmMeetingMainAttendPersonNames;
                }

                public void setFdKmMeetingMainAttendPersonNames(String fdKmMeetingMainAttendPersonNames) {
                    this.fdKmMeetingMainAttendPersonNames = fdKmMeetingMainAttendPersonNames;
                }

                public String getFdKmMeetingMainCopyPerson() {
                    return fdKmMeetingMainCopyPerson;
                }

                public void setFdKmMeetingMainCopyPerson(String fdKmMeetingMainCopyPerson) {
                    this.fdKmMeetingMainCopyPerson = fdKmMeetingMainCopyPerson;
                }

                public String getFdKmMeetingMainCopyPersonNames() {
                    return fdKmMeetingMainCopyPersonNames;
                }

                public void setFdKmMeetingMainCopyPersonNames(String fdKmMeetingMainCopyPersonNames) {
                    this.fdKmMeetingMainCopyPersonNames = fdKmMeetingMainCopyPersonNames;
                }

                public String getFdNotifyType() {
                    return fdNotifyType;
                }

                public void setFdNotifyType(String fdNotifyType) {
                    this.fdNotifyType = fdNotifyType;
                }

                public String getFdPlace() {
                    return fdPlace;
                }

                public void setFdPlace(String fdPlace) {
                    this.fdPlace = fdPlace;
                }

                public String getFdRemindDistanceTime() {
                    return fdRemindDistanceTime;
                }

                public void setFdRemindDistanceTime(String fdRemindDistanceTime) {
                    this.fdRemindDistanceTime = fdRemindDistanceTime;
                }

                public String getFdStartDateTime() {
                    return fdStartDateTime;
                }

                public void setFdStartDateTime(String fdStartDateTime) {
                    this.fdStartDateTime = fdStartDateTime;
                }

                public String getHoldPlaceFlag() {
                    return holdPlaceFlag;
                }

                public void setHoldPlaceFlag(String holdPlaceFlag) {
                    this.holdPlaceFlag = holdPlaceFlag;
                }

                public String getOtherRemarkDetails() {
                    return otherRemarkDetails;
                }

                public void setOtherRemarkDetails(String otherRemarkDetails) {
                    this.otherRemarkDetails = otherRemarkDetails;
                }

                /**
                 * As with every accessor in this class, the getter returns the stored reference as
                 * is and the setter accepts null.
                 */
                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }
            }
        }
    }
}
