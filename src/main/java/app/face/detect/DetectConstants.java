/*
 * Shared prompt texts, state numbers and Handler message codes for face detection; the message
 * codes are the what values FaceDetector sends to its UI handler.
 */
package app.face.detect;

/**
 * 人脸检测公共常量
 */
public class DetectConstants {
    // 提示
    public final static String PROMPT_A = "请对准摄像头";
    public final static String PROMPT_B = "请张嘴";
    public final static String PROMPT_C = "请眨眼";
    public final static String PROMPT_D = "请点头";
    public final static String PROMPT_E = "请摇头";
    public final static String PROMPT_F = "GOOD, 准备下个动作";
    public final static String PROMPT_G = "检测成功";
    public final static String PROMPT_H = "检测失败";


    public final static float HALF_RATIO = 0.5f;

    public final static int STATE_0 = 0;
    public final static int STATE_1 = 1;
    public final static int STATE_2 = 2;
    public final static int STATE_3 = 3;
    public final static int STATE_5 = 5;
    public final static int STATE_6 = 6;
    public final static int STATE_7 = 7;
    public final static int STATE_8 = 8;
    public final static int STATE_9 = 9;

    public final static int MESSAGE_94 = 94;
    /**
     * Sent by DetectRunnable after handleSnapshot returns true.
     */
    public final static int MESSAGE_SNAPSHOT_SAVED = 95;
    /**
     * Sent once, after the model-loading task has created the detector.
     */
    public final static int MESSAGE_MODEL_READY = 96;
    public final static int MESSAGE_97 = 97;
    public final static int MESSAGE_98 = 98;
    public final static int MESSAGE_103 = 103;
    public final static int MESSAGE_104 = 104;

    // 人脸检测状态标志
    public final static int MESSAGE_LOST_FACE = 100;
    /**
     * Sent with a TileBitmap from createResult in Message.obj each time a face is found.
     */
    public final static int MESSAGE_RESULT = 101;
    public final static int MESSAGE_102 = 102;
}
