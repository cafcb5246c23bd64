/*
 * Splits a concatenated message body into typed records and turns them into JSON. The constructor
 * walks the body record by record and hands each record's bytes to SubBody.create. create picks a
 * subclass from the record's second byte and checks that the record is long enough for it. toJson
 * then groups the per-record JSON by type name, and each subclass reads only fixed offsets of its
 * own data array. The int constants at the end name bit values for modes, unit status and
 * priority; the parsing in this class does not use them.
 */
package com.branoro.other.sncode.socket;

import com.drarezo.log.MLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报文 - 中央空调三联供 子体的运行状态参数 / 子体设置参数等类
 */
public class CentralConditionInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form compatible while the class shape is
     * unchanged.
     */
    public final static long serialVersionUID = -1574782528887306410L;
    /**
     * Holds one entry per parsed record, in body order, including null entries for unknown types
     * and records that are too short.
     */
    public ArrayList<SubBody> subBodyList = new ArrayList<>();

    /**
     * Each record is two leading bytes that are skipped, then a two-byte length read by
     * PacketFactory.byteToInteger, then that many bytes. Trace for a 10-byte body whose length
     * field reads 4: start=2, the length comes from bytes 2–3, start becomes 4, bytes 4–7 become
     * the record and next=8. On the next pass start=10, and 10+2>10 ends the loop.
     */
    public CentralConditionInfo(byte[] body) {
        int next = 0;
        do {
            int start = next + 2;
            // Stops when there is no room for a length field, so the trailing bytes are ignored
            // instead of being read past the end.
            if (start + 2 > body.length) {
                break;
            }
            int length = PacketFactory.byteToInteger(body, start, 2);
            start += 2;
            // A negative length, or one that runs past the body, ends parsing; records already
            // added are kept.
            if (length < 0 || length > body.length - start) {
                break;
            }
            byte[] subBody = new byte[length];
            PacketFactory.extractByteData(body, subBody, start, length);
            next = start + length;
            // create can return null; that null is still added to the list, and toJson skips it.
            subBodyList.add(SubBody.create(subBody));

        } while (next < body.length);
    }

    /**
     * Example: two C0 records and one D0 record give {"C0":[{…},{…}],"D0":[{…}]}, with each array
     * in list order.
     */
    public JSONObject toJson() {
        JSONObject main = new JSONObject();
        for (SubBody body : subBodyList) {
            if (body == null) {
                continue;
            }
            // optJSONArray returns null for a type not seen yet, so the first record of a type
            // starts a new array. Later records append to the same array object, and the put just
            // stores it again under the same key.
            JSONArray array = main.optJSONArray(body.getTypeName());
            if (array == null) {
                array = new JSONArray();
            }
            array.put(body.toJson());
            try {
                main.put(body.getTypeName(), array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return main;
    }


    /**
     * Reads each field as a signed byte, so a stored 0xC8 comes out as -56. create builds a C0
     * only when data has more than 27 bytes, which covers offset 27 in getPower.
     */
    public static class C0 extends SubBody {
        public C0(byte[] body) {
            super(body);
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("address", getAddress());
                json.put("runningMode", getRunningMode());
                json.put("status", getStatus());
                json.put("settingTemp", getSettingTemp());
                json.put("temp", getTemp());
                json.put("evaporatorT2Temp", getEvaporatorT2Temp());
                json.put("evaporatorT2bTemp", getEvaporatorT2bTemp());
                json.put("windshieldTemp", getWindshieldTemp());
                json.put("error1", getError1());
                json.put("error2", getError2());
                json.put("proStatus1", getProStatus1());
                json.put("proStatus2", getProStatus2());
                json.put("power", getPower());
                // The whole record is also included as hex, which covers offsets no getter reads:
                // 0–3, 5–7, 14–18, 20, 21 and 26.
                json.put("data", PacketFactory.bytesToHex(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public String getTypeName() {
            return "C0";
        }

        public int getAddress() {
            return data[4];
        }

        public int getRunningMode() {
            return data[8];
        }

        public int getStatus() {
            return data[9];
        }

        public int getSettingTemp() {
            return data[10];
        }

        public int getTemp() {
            return data[11];
        }

        /**
         * 蒸发器T2温度
         */
        public int getEvaporatorT2Temp() {
            return data[12];
        }

        /**
         * 蒸发器T2B温度
         */
        public int getEvaporatorT2bTemp() {
            return data[13];
        }

        /**
         * 挡风板温度
         */
        public int getWindshieldTemp() {
            return data[19];
        }

        public int getError1() {
            return data[22];
        }

        public int getError2() {
            return data[23];
        }


        /**
         * 主机自身保护状态1
         */
        public int getProStatus1() {
            return data[24];
        }

        /**
         * 主机自身保护状态2
         */
        public int getProStatus2() {
            return data[25];
        }

        public int getPower() {
            return data[27];
        }

    }


    /**
     * Masks every byte with 0xFF, so values run from 0 to 255 (0xC8 reads as 200). The highest
     * offset read is 34, in getBTf2Temp, which matches create's check for more than 34 bytes.
     */
    public static class E1 extends SubBody {

        public E1(byte[] body) {
            super(body);
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("outdoor_address", getOutdoorAddress());
                json.put("fault_code", getFaultCode());
                json.put("outdoor_type", getOutdoorType());
                json.put("t3_temp", getT3Temp());
                json.put("t4_temp", getT4Temp());
                json.put("high_tension", getHighTension());
                json.put("running_requirements", getRunningRequirements());
                json.put("a_tf1_temp", getATf1Temp());
                json.put("superheat_temp", getSuperheatTemp());
                json.put("a_frequency", getAFrequency());
                json.put("a_wind", getAWind());
                json.put("a_EEV", getAEev());
                json.put("a_exhaust_temp", getAExhaustTemp());
                json.put("a_current", getACurrent());
                json.put("b_frequency", getBFrequency());
                json.put("b_wind", getBWind());
                json.put("b_EEV", getBEev());
                json.put("b_exhaust_temp", getBExhaustTemp());
                json.put("b_current", getBCurrent());
                json.put("a_t6_temp", getAT6Temp());
                json.put("b_t6_temp", getBT6Temp());
                json.put("c_EEV", getCEev());
                json.put("software_version", getSoftwareVersion());
                json.put("b_tf2_temp", getBTf2Temp());
                // Offsets 14, 16–18 and everything from 0 to 3 are left undecoded and appear only
                // in this hex field.
                json.put("data", PacketFactory.bytesToHex(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * 外机类型
         */
        public int getOutdoorType() {
            return data[9] & 0xFF;
        }


        /**
         * 故障代码
         */
        public int getFaultCode() {
            // The fault code spans bytes 7 and 8, combined by PacketFactory.byteToInteger; byte 9
            // is read separately by getOutdoorType.
            return PacketFactory.byteToInteger(data, 7, 2);
        }

        /**
         * 外机地址
         */
        public int getOutdoorAddress() {
            return data[4] & 0xFF;
        }

        //外机T3温度
        public int getT3Temp() {
            return data[10] & 0xFF;
        }

        //  外机T4温度
        public int getT4Temp() {
            return data[11] & 0xFF;
        }

        //  A母管高压
        public int getHighTension() {
            return data[13] & 0xFF;
        }

        //  运行需求
        public int getRunningRequirements() {
            return data[15] & 0xFF;
        }

        //  A TF1温度
        public int getATf1Temp() {
            return data[12] & 0xFF;
        }

        // B TF2温度
        public int getBTf2Temp() {
            return data[34] & 0xFF;
        }


        //系统过热度
        public int getSuperheatTemp() {
            return data[19] & 0xFF;
        }

        // A侧电流
        public int getACurrent() {
            return data[24] & 0xFF;
        }

        //A侧风机档位
        public int getAWind() {
            return data[21] & 0xFF;
        }

        //  A侧EEV电子阀
        public int getAEev() {
            return data[22] & 0xFF;
        }

        //A侧压缩机运行频率
        public int getAFrequency() {
            return data[20] & 0xFF;
        }

        // A 排气温度
        public int getAExhaustTemp() {
            return data[23] & 0xFF;
        }

        // B 排气温度
        public int getBExhaustTemp() {
            return data[28] & 0xFF;
        }

        // B 侧压缩机运行频率
        public int getBFrequency() {
            return data[25] & 0xFF;
        }

        //B 侧风机档位
        public int getBWind() {
            return data[26] & 0xFF;
        }

        //B侧EEV电子阀
        public int getBEev() {
            return data[27] & 0xFF;
        }
        // B侧电流
        public int getBCurrent() {
            return data[29] & 0xFF;
        }

        //A侧T6温度
        public int getAT6Temp() {
            return data[30] & 0xFF;
        }


        //B侧T6温度
        public int getBT6Temp() {
            return data[31] & 0xFF;
        }

        //c侧电子阀
        public int getCEev() {
            return data[32] & 0xFF;
        }

        //  软件版本号
        public int getSoftwareVersion() {
            return data[33] & 0xFF;
        }
        @Override
        public String getTypeName() {
            return "E1";
        }
    }

    /**
     * Reads unsigned bytes like E1. Its highest offset is 15, which matches create's check for
     * more than 15 bytes.
     */
    public static class E0 extends SubBody {
        public E0(byte[] body) {
            super(body);
        }


        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("operation_mode", getOperationMode());
                json.put("running_requirements", getRunningRequirements());
                json.put("t1_t2_temp", getT1T2Temp());
                json.put("mode_specifie", getModeSpecifie());
                json.put("data", PacketFactory.bytesToHex(data));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }


        @Override
        public String getTypeName() {
            return "E0";
        }

        //  运行模式
        public int getOperationMode() {
            return data[7] & 0xFF;
        }

        //  运行需求
        public int getRunningRequirements() {
            return data[8] & 0xFF;
        }

        //  T1/T2温度
        public int getT1T2Temp() {
            return data[10] & 0xFF;
        }

        //  特殊模式
        public int getModeSpecifie() {
            return data[15] & 0xFF;
        }
    }

    /**
     * Reads signed bytes like C0. getTempFloat at offset 22 is the highest read, guarded by
     * create's check for more than 22 bytes.
     */
    public static class D0 extends SubBody {

        public D0(byte[] body) {
            super(body);
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("address", getAddress());
                json.put("runningMode", getRunningMode());
                json.put("runningSpeed", getRunningSpeed());
                json.put("settingTemp", getSettingTemp());
                json.put("t1Temp", getT1Temp());
                json.put("t2Temp", getT2Temp());
                json.put("t2bTemp", getT2bTemp());
                json.put("error", getError());
                json.put("valveDegree", getValveDegree());
                json.put("tempFloat", getTempFloat());
                json.put("data", PacketFactory.bytesToHex(data));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }


        @Override
        public String getTypeName() {
            return "D0";
        }

        //  运行模式
        public int getRunningMode() {
            return data[6];
        }

        //  运行风速
        public int getRunningSpeed() {
            return data[7];
        }

        //  设定温度
        public int getSettingTemp() {
            return data[8];
        }

        //  T1 温度
        public int getT1Temp() {
            return data[9];
        }

        //  T2 温度
        public int getT2Temp() {
            return data[10];
        }


        //  T2B 温度
        public int getT2bTemp() {
            return data[11];
        }

        //  当前故障
        public int getError() {
            return data[15];
        }

        //  阀门开度
        public int getValveDegree() {
            return data[16];
        }

        public int getTempFloat() {
            return data[22];
        }

        public int getAddress() {
            return data[4];
        }
    }

    /**
     * Reads signed bytes. Its highest offset is 27, in getPower, under the same more-than-27 check
     * as C0.
     */
    public static class C1 extends SubBody {
        public C1(byte[] body) {
            super(body);
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("address", getAddress());
                json.put("valve1Degree", getValve1Degree());
                json.put("windshield", getWindshield());
                json.put("power", getPower());
                json.put("data", PacketFactory.bytesToHex(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public String getTypeName() {
            return "C1";
        }

        public int getAddress() {
            return data[4];
        }

        //  阀门开度
        public int getValve1Degree() {
            return data[8];
        }

        // 挡风板角度
        public int getWindshield() {
            return data[16];
        }

        public int getPower() {
            return data[27];
        }
    }

    /**
     * Reads signed bytes at offsets 4, 7 and 15; create requires more than 15 bytes, so offset 15
     * exists.
     */
    public static class D1 extends SubBody {

        public D1(byte[] body) {
            super(body);
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("address", getAddress());
                json.put("power", getPower());
                json.put("speed", getSpeed());
                json.put("data", PacketFactory.bytesToHex(data));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public String getTypeName() {
            return "D1";
        }

        public int getAddress() {
            return data[4];
        }

        public int getPower() {
            return data[7];
        }

        public int getSpeed() {
            return data[15];
        }
    }

    /**
     * Base class for one record. Subclasses supply the JSON and the type name and read their
     * fields straight from data.
     */
    public static abstract class SubBody implements Serializable {

        /**
         * The array passed to the constructor is kept itself, not copied, so later writes to that
         * array show through the getters.
         */
        public byte[] data;

        /**
         * getTypeName runs here, before the subclass constructor body. Every subclass returns a
         * literal, so this works; a new subclass must not read its own fields in getTypeName.
         */
        public SubBody(byte[] body) {
            this.data = body;

            MLog.i("WifiSnLog - %s: %s", getTypeName(), PacketFactory.bytesToHex(body));
        }

        public abstract JSONObject toJson();

        public abstract String getTypeName();

        // 按子体类型字节创建对应子体，未知类型返回null
        public static SubBody create(byte[] body) {
            SubBody subBody = null;
            if (body == null || body.length < 2) {
                return null;
            }
            // The type is the record's second byte. The casts on the case labels turn the
            // constants into signed byte values, so (byte) 0xC0 is -64 and matches a stored 0xC0.
            byte b = body[1];
            switch (b) {
                case (byte) 0xC0: // 中央空调主机信息
                    if (body.length > 27) {
                        subBody = new C0(body);
                    }
                    break;
                case (byte) 0xC1: //   阀门信息
                    if (body.length > 27) {
                        subBody = new C1(body);
                    }
                    break;
                case (byte) 0xD0: // 室内机信息
                    if (body.length > 22) {
                        subBody = new D0(body);
                    }
                    break;
                case (byte) 0xD1:
                    if (body.length > 15) {
                        subBody = new D1(body);
                    }
                    break;
                case (byte) 0xE0: // 运行模式，运行需求，特殊模式等信息
                    if (body.length > 15) {
                        subBody = new E0(body);
                    }
                    break;
                case (byte) 0xE1: // 外机信息
                    if (body.length > 34) {
                        subBody = new E1(body);
                    }
                    break;
            }

            return subBody;
        }

    }

    /***********************   运行模式  ******************************/
    public static final int MODE_SHUTDOWN = 0x0; // 0000 0000
    public static final int MODE_WIND = 0x1;    //0000 0001
    public static final int MODE_COOL = 0x2;  // 0000 0010
    public static final int MODE_HOT = 0x3;   // 0000 0011
    public static final int MODE_FORCE_COOL = 0x4;     // 0000 0100
    public static final int MODE_PRE_HOT = 1 << 5;     //(0x1<<5)  0010 0000
    public static final int MODE_OIL = 1 << 6;      // (0x1<<6)  0100 0000
    public static final int MODE_DEF = 1 << 7;      // (0x1<<7)  1000 0000

    /**
     * Listed in declared order. The first five are plain values 0–4 that fit in the low three
     * bits; the last three are single bits at positions 5, 6 and 7.
     */
    public static final int[] MODE_ARRAY = {
            MODE_SHUTDOWN,
            MODE_WIND,
            MODE_COOL,
            MODE_HOT,
            MODE_FORCE_COOL,
            MODE_PRE_HOT,
            MODE_OIL,
            MODE_DEF
    };
    /******************************   机组状态  ******************************/
    public static final int STATUS_ZERO_ONLINE = 1;    //0000 0001
    public static final int STATUS_FIRST_ONLINE = 1 << 1;    //0000 0010
    public static final int STATUS_SECOND_ONLINE = 1 << 2;    //0000 0100
    public static final int STATUS_THIRD_ONLINE = 1 << 3;    //0000 1000
    public static final int STATUS_ZERO_ERROR = 1 << 4;    //0001 0000
    public static final int STATUS_FIRST_ERROR = 1 << 5;    //0010 0000
    public static final int STATUS_SECOND_ERROR = 1 << 6;       //0100 0000
    public static final int STATUS_THIRD_ERROR = 1 << 7;     //1000 0000

    /**
     * Eight single bits in order. The low four are the online flags for units zero to three and
     * the high four are their error flags; for example, 0x13 sets zero online, first online and
     * zero error.
     */
    public static final int[] STATUS_ARRAY = {
            STATUS_ZERO_ONLINE,       //0000 0001
            STATUS_FIRST_ONLINE,   //0000 0010
            STATUS_SECOND_ONLINE,     //0000 0100
            STATUS_THIRD_ONLINE,   //0000 1000
            STATUS_ZERO_ERROR,        //0001 0000
            STATUS_FIRST_ERROR,   //0010 0000
            STATUS_SECOND_ERROR,      // 0100 0000
            STATUS_THIRD_ERROR,   // 1000 0000
    };


    /*************************     开机优先模式标识  *****************************/
    public static final int PRIOR_STATUS_AUTO_FIRST = 0;  // 同时开机 0
    public static final int PRIOR_STATUS_COOL_FIRST = 1;    //制冷优先 1
    public static final int PRIOR_STATUS_VIP_FIRST = 1 << 1;    //贵宾优先 2
    public static final int PRIOR_STATUS_ONLY_HOT = 1 << 1 | 1; // 只开热水 (0000 0011)
    public static final int PRIOR_STATUS_ONLY_COOL = 1 << 2;  // 0000 0100
    public static final int PRIOR_STATUS_IPLV = 1 << 2 | 1;  // IPLV (0000 0101)
    public static final int PRIOR_STATUS_HOT_FIRST = 1 << 2 | 1 << 1;   // HOT FIRST (0000 0110)
    public static final int PRIOR_STATUS_MAIN_DEVICE_FIRST = 7;   //主机优先
    /**
     * The values 0–7 fit in the low three bits, while this flag is bit 7, so 0x86 reads as the
     * flag plus 6 (HOT_FIRST). Among 0–7, 3 equals 2|1, so these are distinct codes and not
     * combinable flags.
     */
    public static final int PRIOR_STATUS_MODE_FIRST_FLAG = 128;     // (1 << 7)
    /**
     * Lists the codes in ascending order and ends with the bit-7 flag.
     */
    public static final int[] PRIOR_STATUS_ARRAY = {
            PRIOR_STATUS_AUTO_FIRST,
            PRIOR_STATUS_COOL_FIRST,
            PRIOR_STATUS_VIP_FIRST,
            PRIOR_STATUS_ONLY_HOT,
            PRIOR_STATUS_ONLY_COOL,
            PRIOR_STATUS_IPLV,
            PRIOR_STATUS_HOT_FIRST,
            PRIOR_STATUS_MAIN_DEVICE_FIRST,
            PRIOR_STATUS_MODE_FIRST_FLAG,
    };


}
