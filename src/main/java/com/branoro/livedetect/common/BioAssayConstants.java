/*
 * Holds the shared codes and text for liveness detection: Message what values sent to the UI
 * Handler, codes for each action step and result, the prompt for each action, and a default
 * threshold.
 */
package com.branoro.livedetect.common;

public class BioAssayConstants {

	/**
	 * Sent once the model has loaded; the Message codes here span 94 to 104 and never equal the
	 * step codes below, which span 0 to 9.
	 */
	public static final int TYPE_INIT = 96;
	public static final int TYPE_SAVE_IMAGE = 94;
	/**
	 * Sent after a run handled a save request instead of detecting.
	 */
	public static final int TYPE_SAVE_IMAGE_SUCCESS = 95;
	public static final int TYPE_DETECT_START = 98;

	/**
	 * in delegate detect
	 */
	//没有从底层找到人脸
	public static final int TYPE_NO_FACE = 100;
	//检测到人脸
	public static final int TYPE_DETECT_FACE = 101;
	//绘制OK提示
	public static final int TYPE_DETECT_TIP = 102;
	//绘制人脸
	public static final int TYPE_DRAW_FACE = 103;
	//绘制倒计时
	public static final int TYPE_TAKE_TIME = 104;
	//显示摄像头
	public static final int TYPE_SHOW_CAMERA = 97;

	//检测准备
	public static final int DETECT_TYPE_PREPARE = 8;

	//眨眼
	public static final int DETECT_TYPE_EYE = 0;
	//张嘴
	public static final int DETECT_TYPE_MOUTH = 1;
	//点头
	public static final int DETECT_TYPE_NOD = 2;
	//摇头
	public static final int DETECT_TYPE_SHAKE = 3;
	//进入下个动作检测
	public static final int DETECT_TYPE_NEXT = 9;

	//活体检测通过
	public static final int DETECT_TYPE_PASS = 5;
	//活体检测失败
	public static final int DETECT_TYPE_FAIL = 6;
	//活体检测超时
	public static final int DETECT_TYPE_TIMEOUT = 7;

	//提示语 
	public static final String DETECT_TIP_PREPARE = "请对准摄像头";
	/**
	 * Each prompt pairs by name with a DETECT_TYPE code.
	 */
	public static final String DETECT_TIP_EYE = "请眨眼";
	public static final String DETECT_TIP_MOUTH = "请张嘴";
	public static final String DETECT_TIP_NOD = "请点头";
	public static final String DETECT_TIP_SHAKE = "请摇头";
	public static final String DETECT_TIP_NEXT = "GOOD, 准备下个动作";
	public static final String DETECT_TIP_FAIL = "检测失败";
	public static final String DETECT_TIP_PASS = "检测成功";
	
	//默认阀值
	public static final float DEFAULT_BIOASSAY_THRESHOLD = 0.5f;
	
}
