/*
 * Static entry point to a native face-action liveness engine. init prepares the model directory
 * through Utils.readyModelFile and passes it, with the key and a LiveConfig, to nativeInit. start
 * follows a successful init, each camera frame then goes through inputYuv and yields a LiveResult,
 * and unInit releases the engine. The four synchronized natives all lock the ActionLive class, so
 * they never run at the same time as each other. encrypt and toHex form a separate AES-to-hex
 * helper.
 */
package com.pelnerex.ai.live.action;

import android.content.Context;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 动作活体
 */
public class ActionLive {
    public static final String AES = "AES";
    public static final String HEX = "0123456789ABCDEF";
    public static final String TAG = "ActionLive";
    /**
     * Every encrypt call uses this 16-character IV; CBC needs exactly 16 IV bytes, so any other
     * length makes cipher.init throw and encrypt return an empty string.
     */
    public static final String IV_STRING = "dMitHORyqbeYVE0o";
    public static final int ACTION_BLINK = 1;//眨眼
    public static final int ACTION_SHAKE_HEAD = 2;//摇头
    public static final int ACTION_NOD = 3;//点头
    public static final int OPEN_MOUTH = 4;//张嘴
    public static final int FRONT_LENS = 5;
    public static final int FRONTAL_FACE_STRICT = 6;

    public static void appendHex(StringBuffer sb, byte b) {
        // Masking after the shift removes sign extension: byte -1 (0xFF) gives index 15 for both
        // nibbles and appends "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * The seed's raw bytes are the AES key, so the seed must encode to 16, 24 or 32 bytes; any
     * exception, including one from a null argument, is printed and swallowed, which leaves result
     * empty so the method returns an empty string.
     */
    public static String encrypt(String seed, String cleartext) {
        byte[] rawKey = new byte[0];
        byte[] result = new byte[0];
        try {
            byte[] clear = cleartext.getBytes("UTF-8");
            rawKey = seed.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, AES);
            byte[] bytes = IV_STRING.getBytes();
            IvParameterSpec iv = new IvParameterSpec(bytes);

            // PKCS5 padding rounds the output up to whole 16-byte blocks: a 5-byte cleartext
            // encrypts to 16 bytes (32 hex characters), and a 16-byte one to 32 bytes.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            result = cipher.doFinal(clear);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return toHex(result);
    }

    /**
     * 初始化 动作活体
     * 使用默认配置
     * @param context Context
     * @param key   key
     * @return  模型文件准备出错时返回 -1，否则为 native 初始化结果
     */
    public static int init(Context context, String key) {
        LiveConfig config = new LiveConfig.Builder().build();
        return init(context,key,config);
    }

    /**
     * 初始化 动作活体
     * @param context
     * @param key   key
     * @param config    活体配置，参照{@link LiveConfig.Builder}
     * @return  模型文件准备出错时返回 -1，否则为 native 初始化结果
     */
    public static int init(Context context, String key,LiveConfig config) {
        String dir = "";
        try {
            dir = Utils.readyModelFile(context, "action_live_model_config.json");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "模型文件copy error  " + e.getMessage());
            return -1;
        }

        return nativeInit(context, dir, key, config);
    }

    public static native synchronized int nativeInit(Context ctx, String dir, String key, LiveConfig config);

    /**
     * SDK 开始
     * init初始化成功后 start()
     */
    public static int start() {
        return nativeStart();
    }

    public static native synchronized int nativeStart();

    /**
     * A null array and an empty one both yield an empty string; otherwise the output is exactly
     * twice the byte count.
     */
    public static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (byte b : buf) {
            appendHex(result, b);
        }
        return result.toString();
    }

    /**
     * SDK 停止，释放资源
     * {@link #nativeUnInit()}
     */
    public static void unInit() {
        nativeUnInit();
    }

    public static native synchronized void nativeUnInit();

    /**
     * 输入视频帧
     *
     * @param yuvData  视频帧 ，yuv 格式
     * @param yuvIn    yuv 格式
     * @param angle    yuv帧角度
     * @param screenWi 屏幕宽
     * @param screenHi 屏幕高
     * @param yuvWi    yuv data宽
     * @param yuvHi    yuv data高
     * @param rectx    预览区域x坐标
     * @param recty    预览区域y坐标
     */
    public static LiveResult inputYuv(byte[] yuvData, int yuvIn, int angle, int screenWi, int screenHi,
                                      int yuvWi, int yuvHi, int rectx, int recty) {
        return nativeInputYuv(yuvData, yuvIn, angle, screenWi, screenHi, yuvWi, yuvHi, rectx, recty);
    }

    public static native synchronized LiveResult nativeInputYuv(byte[] yuvData, int yuvIn, int angle, int screenWi,
                                                                int screenHi, int yuvWi, int yuvHi, int rectx, int recty);

    public static native String GetLogs(String hk, String sn, int face_threshold, String actions_key, String image,
                                        String video, String cps_type, String cps_len, String keys);

    static {
        System.loadLibrary("MSMNN");
        System.loadLibrary("msxf-action-live");
    }

}
