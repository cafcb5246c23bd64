/*
 * Shared status codes kept as strings: the 1000 range reports the outcome of a face liveness
 * check, and the 9000 range flags device risk conditions.
 */
package com.pelnerex.ai.finance.solrevan.util;

public interface ErrorCode {
    /**
     * Values are strings, so compare them with equals rather than ==; 1000 is the only success
     * code, and every other 1000-range value marks a failure or a user cancel.
     */
    String RESPONSE_CODE_OK = "1000";                //检测成功
    String SDK_INIT_FAIL = "1001";                  //SDK初始化失败
    String FACE_DETECT_FAIL = "1002";                //face检测失败
    String FACE_IMG_DATA_ERROR = "1003";             //视频帧质量不好
    String FACE_SCREEN_REMARK = "1004";             //翻拍
    String FACE_DISAPPEAR = "1005";                  //人脸消失
    String BLINK_TIME_OUT_FAIL = "1006";             //超时未检测到眨眼
    String SHAKE_HEAD_OUT_FAIL = "1007";             // 超时未检测到摇头
    String NOD_TIME_OUT_FAIL = "1008";             //超时未检测到点头
    String OPEN_MOUTH_TIME_OUT_FAIL = "1009";    //超时未检测到张嘴
    String ACTION_SEQUENCE_ERROR = "1010";         // 动作顺序错误
    String ACTION_INCONSISTENT = "1011";           // 动作不一致
    String MORE_FACE = "1012";    // 多人脸
    String PERMISSION_CHECK_FAIL = "1099"; //权限检测失败
    String USER_CANCEL = "1100";  //用户主动取消
    //风险等级检测
    String IS_ROOTED = "9001"; //手机是否被Root
    /**
     * The risk codes run consecutively from 9001 to 9007, one per device condition.
     */
    String HAS_BLACK_APP = "9002"; //整机是否安装知名黑名单App
    String IS_HOOKED = "9003";//is_hooked
    String IS_VIRTUAL_APP = "9004";//App是否被分身
    String IS_ROM_ATTACK = "9005"; // is_rom_attack
    String IS_OPEN_ADB = "9006";    // is_open_adb;
    String IS_EMULATOR = "9007";    // 是否是模拟器;

}
