/*
 * Defines numeric error codes for configuration, transport, network and other failures, along with
 * the rule for merging them into one public number. A BusinessCode digit and a SrcCode digit are
 * placed in front of a detail code. The constructor does this by joining decimal digits, and
 * getErrCode does it with arithmetic. The nested classes only hold detail values grouped by area,
 * all four-digit numbers in the 1000, 4000, 5000, 6000, 8000 and 9000 ranges, and nothing here
 * checks them for uniqueness.
 */
package com.branoro.iot.msmart.common.utils;

/**
 * An instance holds the three parts and the combined publicCode; within this class all four fields
 * are set only by the constructor.
 */
public class MSErrorCode {

    public static final String DEFAULT_SN = "";

    /**
     * Copied from the BusinessCode argument; becomes the leading digit of publicCode.
     */
    public int businessCode;

    public int sourceCode;

    public int errorCode;

    /**
     * Decimal concatenation of businessCode, sourceCode and errorCode, parsed back into an int.
     */
    public int publicCode;

    /**
     * Example: new MSErrorCode(BusinessCode.TRANSPORT, SrcCode.SRC_SDK, 6010) builds the text
     * "216010" and stores 216010. Nothing is padded, so a detail code of 5 gives the text "215",
     * that is 215. A negative errorCode puts a minus sign inside the text, and a result above
     * Integer.MAX_VALUE cannot be parsed; both make parseInt throw NumberFormatException. Both
     * enum arguments must be non-null, since their value fields are read first.
     */
    public MSErrorCode(BusinessCode businessCode, SrcCode sourceCode, int errorCode) {
        this.businessCode = businessCode.value;
        this.sourceCode = sourceCode.value;
        this.errorCode = errorCode;
        this.publicCode = Integer.parseInt("" + this.businessCode
                + this.sourceCode
                + this.errorCode);
    }

    /**
     * Returns the combined code without building an object. It matches the constructor for any
     * four-digit detail code but not for shorter ones: for 5 this method gives 210005, while the
     * constructor gives 215.
     */
    public static int getErrCode(BusinessCode businessCode, SrcCode sourceCode, int errorCode) {
        // Integer division yields zero exactly when errorCode lies between -9999 and 9999. The
        // business digit then goes to the hundred-thousands place and the source digit to the
        // ten-thousands place, so TRANSPORT, SRC_SDK and 6010 give 200000 + 10000 + 6010 = 216010.
        if ((errorCode / 10000) == 0) {
            return businessCode.value * 100000 + sourceCode.value * 10000 + errorCode;
        } else {
            // Longer codes shift the two digits by their digit count instead. For example, 12345
            // has length 5, so TRANSPORT and SRC_SDK give 2 * 10^6 + 1 * 10^5 + 12345 = 2112345.
            // Math.pow works in double, and the int cast clamps results beyond the int range to
            // its limit.
            String errStr = String.valueOf(errorCode);
            int len = errStr.length();
            return (int)(businessCode.value * Math.pow(10, len + 1) + sourceCode.value * Math.pow(10, len) + errorCode);
        }
    }

    /**
     * Source digit of a combined code. Every value is a single digit from 1 to 8, so it fills
     * exactly one decimal place in both combining methods.
     */
    public enum SrcCode {
        SRC_SDK(1),// SDK
        SRC_APP(2),// APP
        SRC_IOT(3),
        SRC_MAS(4),
        SRC_MUC(5),
        SRC_MPM(6),
        SRC_CSS(7),
        SRC_MODULE(8),;
        /**
         * Read directly by the constructor and getErrCode; the ordinal is not used, so reordering
         * the constants keeps their codes.
         */
        public int value;

        SrcCode(int value) {
            this.value = value;
        }
    }

    /**
     * Leading digit of a combined code, from 1 to 4. A value of 10 or more would add a digit and
     * shift the whole layout.
     */
    public enum BusinessCode {
        CONFIG_NET(1),
        TRANSPORT(2),
        NETWORK(3),
        OTHER(4),;
        public int value;

        BusinessCode(int value) {
            this.value = value;
        }
    }

    /**
     * Holds 4151 and two values in the 8000 range.
     */
    public static class InternalErrorCode{

        //数据解析/类型转换
        public static int CODE_EXCEPTION_ERROR = 8003;

        public static int CODE_PARAMETER_INVALID_ERROR = 8000;

        //未知的端configData的dataBuilder：4151

        public static int CODE_CONFIG_ACTIONTYP_UNSUPPORT = 4151;
    }

    /**
     * Detail codes in the 6000 range, declared in ascending order from 6000 to 6024 and then from
     * 6033 to 6042. Example: getErrCode(BusinessCode.TRANSPORT, SrcCode.SRC_SDK,
     * CODE_TRANSPORT_TIMEOUT) is 200000 + 10000 + 6002 = 216002.
     */
    public static class TransportErrorCode {

        //状态编码：60XX

        //LUA 结果返回格式错误
        public static int CODE_TRANSPORT_RESULT_ILLEGAL = 6000;

        //LUA 文件执行超时
        public static int CODE_TRANSPORT_TIMEOUT = 6002;

        //LUA 文件内部执行错误
        public static int CODE_LUA_FILE_EXE_INTERNAL_FAILED = 6003;

        //没有认证
        public static int CODE_UNAUTHENTICATION = 6004;

        //无此设备 or 设备ip变化
        public static int CODE_DEVICE_NOT_EXISTS = 6006;
        //协议非法
        public static int CODE_PROTOCOL_ILLEGAL = 6008;

        //SOCKET Exception
        public static int CODE_SOCKET_EXCEPTION = 6009;

        //通用透传失败
        public static int CODE_TRANSPORT_FAILED = 6010;

        //服务状态缓存为空
        public static int CODE_NO_CACHE_STATE = 6011;

        //服务请求状态编码失败
        public static int CODE_STATE_ENCODE_FAILED = 6012;

        //服务请求状态解码失败
        public static int CODE_STATE_DECODE_FAILED  = 6013;

        //服务请求服务结果解码失败
        public static int CODE_STATE_RESULT_DECODE_FAILED  = 6014;

        //LUA  FILE 解密失败
        public static int CODE_LUA_FILE_DECRYPT_FAILED = 6015;

         //LUA 文件URL为空
        public static int CODE_LUA_FILE_URL_NULL = 6016;

        //LUA 文件MD5为空
        public static int CODE_LUA_FILE_MD5_NULL = 6017;

        //LUA 文件MD5校验失败
        public static int CODE_LUA_FILE_MD5_CHECK_FAILED = 6018;

        //LUA FILE LUA 字节码转成JSON失败
        public static int CODE_LUA_BYTE_TO_JSON_FAILED = 6019;

        //LUA FILE，JSON转字节码失败
        public static int CODE_LUA_JSON_TO_BYTE_FAILED = 6020;

        //蓝牙透传失败
        public static int CODE_BLE_TRANSPORT_FAILED = 6021;

        //LUA 文件读取信息失败
        public static int CODE_LUA_GET_INFO_FAILED = 6022;

        //LUA 文件下载失败
        public static int CODE_LUA_FILE_DOWN_LOAD_FAILED = 6023;

        //蓝牙Token 校验失败
        public static int CODE_BLE_CHECK_TOKEN_FAILED = 6024;

        /**
         * Starts the second run, 6033 to 6042, after the first run ends at 6024.
         */
        public static int CODE_TRANSPORT_PRIVATEKEY_ERROR = 6033;

        //代理断开后连接fail
        public static int CODE_TRANSPORT_ENABLE_PROXY_FAIL_BY_BLENOTCONNECT = 6034;

        //代理连接fail
        public static int CODE_TRANSPORT_ENABLE_PROXY_FAIL_BY_HAS_PROXY = 6035;

        //未开启代理
        public static int CODE_TRANSPORT_FAIL_BY_HAS_NO_PROXY = 6036;

        //Mqtt proxy connect failed
        public static int CODE_TRANSPORT_MQTT_PROXY_CONNECT_FAILED = 6037;

        //Mqtt proxy connect lost
        public static int CODE_TRANSPORT_MQTT_PROXY_CONNECT_LOST = 6038;

        /**
         * Part of the MQTT run from 6037 to 6042.
         */
        public static int CODE_TRANSPORT_MQTT_HAS_NO_CONNECT = 6039;

        //Mqtt无权限
        public static int CODE_TRANSPORT_MQTT_HAS_NO_PERMISSION = 6040;

        //Mqtt请求权限失败
        public static int CODE_TRANSPORT_MQTT_REQUEST_PERMISSION_FAIL = 6041;

        //Mqtt CONNECT 失败
        public static int CODE_TRANSPORT_MQTT_CONNECT = 6042;
    }

    /**
     * Holds 1215, the only value in this file below 4000; as a four-digit value it still takes the
     * first branch of getErrCode.
     */
    public static class FamilyCode{
        //删除家庭失败
        public static int DELETE_FAILED = 1215;
    }

    /**
     * Holds 4000 and the run 4067 to 4078. Field names such as CODE_CONNECT_DEVICE_EXCEPTION and
     * the CODE_GET_A0 set also appear in ApConfigErroCode with other numbers, so a reference must
     * name its class to get the intended value.
     */
    public static class LanConfigErrorCode {

        //扫描设备超时
        public static int CODE_FIND_DEVICE_IN_LAN_TIMEOUT = 4000;

        //连接设备异常
        public static int CODE_CONNECT_DEVICE_EXCEPTION = 4067;

        //连接设备失败
        public static int CODE_CONNECT_DEVICE_FAILED = 4068;

        //无法写ID 服务请求返回协议错误
        public static int CODE_WRITE_ID_PROTOCOL_ILLEGAL = 4069;

        //无法写ID,SocketException
        public static int CODE_WRITE_ID_SOCKET_EXCEPTION = 4070;

        //无法写ID，超时
        public static int CODE_WRITE_ID_TIMEOUT = 4071;

        //写ID服务请求返回结果错误
        public static int CODE_WRITE_ID_RESULT_ILLEGAL = 4072;

        //无法写ID
        public static int CODE_WRITE_ID_FAILED = 4073;

        //获取配网设备A0信息协议错误
        public static int CODE_GET_A0_PROTOCOL_ILLEGAL = 4074;

        //获取配网设备A0信息SocketException
        public static int CODE_GET_A0_SOCKET_EXCEPTION = 4075;

        //获取配网设备A0信息超时
        public static int CODE_GET_A0_TIMEOUT = 4076;

        //获取配网设备A0信息返回错误信息
        public static int CODE_GET_A0_RESULT_ILLEGAL = 4077;

        //获取配网设备A0信息失败
        public static int CODE_GET_A0_FAILED = 4078;

    }

    /**
     * Mixes the span 4003 to 4044 with scattered values from 4090 to 4183, not declared in numeric
     * order. Two fields here share 4183, and 4182 also appears in BLEConfigErrorCode, so a number
     * alone does not lead back to a single field.
     */
    public static class ApConfigErroCode {

        //连接路由器失败，安全性不支持
        public static int CODE_CONNECT_ROUTER_SECURITY_UNSUPPORTED = 4034;

        //连接路由器失败，密码错误
        public static int CODE_CONNECT_ROUTER_PWD_WRONG = 4035;

        //连接路由器超时
        public static int CODE_CONNECT_ROUTER_TIMEOUT = 4036;

        //连接路由器失败
        public static int CODE_CONNECT_ROUTER_FAILED = 4037;

        //连接模组异常
        public static int CODE_CONNECT_DEVICE_EXCEPTION = 4038;

        //连接模组失败
        public static int CODE_CONNECT_DEVICE_FAILED = 4039;

        //获取配网设备A0信息协议错误
        public static int CODE_GET_A0_PROTOCOL_ILLEGAL = 4040;

        //获取配网设备A0信息SocketException
        public static int CODE_GET_A0_SOCKET_EXCEPTION = 4041;

        //获取配网设备A0信息超时
        public static int CODE_GET_A0_TIMEOUT = 4042;

        //获取配网设备A0信息返回错误信息
        public static int CODE_GET_A0_RESULT_ILLEGAL = 4043;

        //获取配网设备A0信息失败
        public static int CODE_GET_A0_FAILED = 4044;

        //配置版本不支持
        public static int CODE_CONFIG_VERSION_NONSUPPPORT = 4032;

        //使能WIFI失败
        public static int CODE_ENABLE_WIFI_FAILED  = 4033;

        //等待AP下搜索设备超时
        public static int CODE_FIND_DEVICE_IN_AP_TIMEOUT = 4011;

        //切换wifi模式失败
        public static int CODE_SWITCH_STA_FAILED  = 4029;



       //写路由器信息失败
        public static int CODE_WRITE_WIFI_INFO_FAILED = 4028;

        //写路由器信息:socket异常
        public static int CODE_WRITE_WIFI_INFO_SOCKET_EXCEPTION = 4027;

        //写路由器信息:协议异常
        public static int CODE_WRITE_WIFI_INFO_PROTOCOL_ILLEGAL = 4026;

        /**
         * Part of the run declared in descending order from 4028 down to 4020.
         */
        public static int CODE_WRITE_WIFI_INFO_BY68_TIMEOUT = 4025;

        //写路由器信息:68写路由器信息返回报头不合法
        public static int CODE_WRITE_WIFI_INFO_BY68_RETURN_FAILED = 4024;

        //写路由器信息:BY70写路由器信息返回超时
        public static int CODE_WRITE_WIFI_INFO_BY70_TIMEOUT = 4023;

        //写路由器信息:BY70BSSID不合法
        public static int CODE_WRITE_WIFI_INFO_BY70_WRONG_BSSID = 4022;

        //写路由器信息:BY70密码长度不合法
        public static int CODE_WRITE_WIFI_INFO_BY70_WRONG_PWDLENGTH= 4021;

        //写路由器信息:BY70SSID不合法
        public static int CODE_WRITE_WIFI_INFO_BY70_WRONG_SSID = 4020;

        //无法写模板ID：模组上传超时
        public static int CODE_WRITE_TEMPID_TIMEOUT  = 4014;

        //写模板ID服务请求返回错误信息
        public static int CODE_WRITE_TEMPID_RESULT_ILLEGAL  = 4015;

        //写模板ID服务请求返回协议错误
        public static int CODE_WRITE_TEMPID_PROTOCOL_ILLEGAL  = 4016;

        //无法写模板ID,SocketException
        public static int CODE_WRITE_TEMPID_SOCKET_EXCEPTION  = 4017;

        //无法写模板ID
        public static int CODE_WRITE_TEMPID_FAILED  = 4018;

        /**
         * The fields from here through 4128 take scattered values between 4127 and 4139, out of
         * numeric order.
         */
        public static int CODE_WRITE_WIFI_INFO_BY70_CHANNEL_LIST_ERROR  = 4129;

        public static int CODE_WRITE_WIFI_INFO_BY70_COUNTRY_CODE_ERROR  = 4127;

        public static int CODE_WRITE_WIFI_INFO_BY70_FUNTIONTYPE_ERROR  = 4139;

        public static int CODE_WRITE_WIFI_INFO_BY70_MODULE_SERVER_DOMAIN_ERROR  = 4136;

        public static int CODE_WRITE_WIFI_INFO_BY70_MODULE_SERVER_PORT_ERROR  = 4137;

        public static int CODE_WRITE_WIFI_INFO_BY70_REGIONID_ERROR  = 4138;

        public static int CODE_WRITE_WIFI_INFO_BY70_TIMEZONE_ERROR  = 4128;

        //快速配网方式连接路由失败，回复密码错误，但实际为非密码错误
        public static int CODE_WRITE_WIFI_INFO_DOUBT_PWD_WRONG = 4135;

        //连接路由器失败，密码错误
        public static int CODE_RECONNECT_ROUTER_PWD_WRONG = 4003;

        //连接路由器超时
        public static int CODE_RECONNECT_ROUTER_TIMEOUT = 4004;

        //连接路由器失败
        public static int CODE_RECONNECT_ROUTER_FAILED = 4005;

        /**
         * 4008 to 4010 form a run that ends just before CODE_FIND_DEVICE_IN_AP_TIMEOUT at 4011.
         */
        public static int CODE_CONNECT_AP_PWD_WRONG = 4008;

        public static int CODE_CONNECT_AP_TIMEOUT = 4009;

        public static int CODE_CONNECT_AP_FAILED = 4010;

        //切换到STA模式后要因寻找不到设备超时
        public static int CODE_FIND_DEVICE_IN_STAMODE_TIMEOUT = 4013;

        //BY70下发路由器信息密码授权失败
        public static int CODE_WRITE_WIFI_INFO_BY70_WRONG_PASSROWD = 4090;

        //ADS认证失败-域名不可用
        public static int CODE_ADSDomonError = 4163; //ADS认证失败-域名不可用

        //ADS认证失败-TCP 连接服务器失败
        public static int CODE_ADSTCPConnectError = 4162; //ADS认证失败-TCP 连接服务器失败

        //ADS认证失败-DNS 解析失败
        public static int CODE_ADSDNSAnalysisCodeError = 4161; //ADS认证失败-DNS 解析失败

        //ADS认证失败-ClusterId不合法
        public static int CODE_ADSClusterIdCodeError = 4160; //ADS认证失败-ClusterId不合法

        //局域网在线
        public static int CODE_LAN_ONLINE = 4169; //局域网在线

        //无法连接路由器并发送授权信息失败
        public static int CODE_WRITE_WIFI_INFO_CHANNEL_WRONG = 4095; //无法连接路由器并发送授权信息失败

        /**
         * Same value, 4183, as CODE_CERT_VERIFY_FAIL_BY_MODULE below.
         */
        public static int CODE_CONFIG_FAST_TRANSITION_NONSUPPPORT = 4183;

        /**
         * Same value, 4182, as BLEConfigErrorCode.CODE_CONFIG_FAST_TRANSITION_NONSUPPPORT.
         */
        public static int CODE_CERT_VERIFY_FAIL = 4182;

        //配网过程中校验证书报错（校验失败）
        public static int CODE_CERT_VERIFY_FAIL_BY_MODULE = 4183; //配网过程中校验证书报错（校验失败）

   }

    /**
     * 4045 to 4049 follow straight after the 4044 used in ApConfigErroCode, with 4031 declared
     * last as an outlier.
     */
    public static class KLConfigErrorCode {

        //连接路由器失败，安全性不支持
        public static int CODE_CONNECT_ROUTER_SECURITY_UNSUPPORTED = 4045;

        //连接路由器失败，密码错误
        public static int CODE_CONNECT_ROUTER_PWD_WRONG = 4046;

        //连接路由器超时
        public static int CODE_CONNECT_ROUTER_TIMEOUT = 4047;

        //连接路由器失败
        public static int CODE_CONNECT_ROUTER_FAILED = 4048;

        //发送导频码失败
        public static int CODE_SEND_MULTICAST_FAILED = 4049;

        //快速连接方式，等待获取设备token超时
        public static int CODE_FAST_CONNECT_FIND_DEVICE_TIMEOUT = 4031;

    }

    /**
     * Largest group, with values spread between 4050 and 4187 and declared in no single order.
     */
    public static class BLEConfigErrorCode {

        //蓝牙未开启
        public static int CODE_BLE_UNENABLE = 4079;


        //未知错误
        public static int CODE_BLE_DEVICE_UNKOWN_ERROR = 4082;

        //配置任务退出被终止
        public static int CODE_BLE__DEVICE_TASK_TIMEOUT = 4084;

        /**
         * Lies between 4082 and 4084 but is declared after 4084.
         */
        public static int CODE_BLE__DEVICE_RESUME_CONFIG_ERROR = 4083;


        /**
         * Pairs with CODE_BLE_CERT_VERIFY_FAIL_BY_MODULE at 4185; the similarly named
         * ApConfigErroCode fields use 4182 and 4183.
         */
        public static int CODE_BLE_CERT_VERIFY_FAIL = 4184;

        //下发局域网上线证书结果不通过
        public static int CODE_BLE_CERT_VERIFY_FAIL_BY_MODULE = 4185;

        //设置模组信息类型错误
        public static int CODE_BLE_SET_CPF_MODEL_ERROR = 4187; //设置模组信息类型错误


        //向服务器获取局域网登录授权信息失败
        public static int CODE_BLE_GET_LICENSE_ERROR = 4091;

        //发送设备序列号或者路由器授权信息失败
        public static int CODE_BLE_SEN_FAMILYID_DEVICEID_ERROR = 4172;

        //发送局域网授权信息失败
        public static int CODE_BLE_SEND_LICENSE_KEY_ERROR = 4092;

        //发送路由器信息失败
        public static int CODE_BLE_SEND__SECOND_WIFIINFO_FAILED = 4093;

        //发送路由器信息失败，密码错误
        public static int CODE_BLE_WRITE_WIFIINFO_WRONG_PASSWORD = 4094;

        //发送路由器信息失败，该信道不支持
        public static int CODE_BLE_WRITE_WIFIINFO_PARAM_ERROR = 4097;



        //获取路由器信号强度失败
        public static int CODE_BLE_ROUTER_RSSI_WEAK = 4098;

        //DHCP 连接路由器失败
        public static int CODE_BLE_DHCP_FAILED = 4099;

        //验证路由器认证信息错误
        public static int CODE_BLE_ROUTER_AUTH_ERROR = 4100;

        //关联路由器失败
        public static int CODE_ROUTER_ASSOCIATION_ERROR = 4101;

        //路由器信号强度为-1
        public static int CODE_BLE_ROUTER_RSSI_WEAK_2 = 4175;

        //家庭ID为空
        public static int CODE_BLE_FAMILYID_IS_NULL = 4170;

        //获取设备序列号失败
        public static int CODE_BLE_GET_DEVICEID_ERROR = 4171;

        //域名不可用
        public static int CODE_BLE_DOMAIN_ERROR = 4174;

        //登录域名超时
        public static int CODE_BLE_LOGIN_DOMAIN_TIMEOUT = 4176;

        //连接路由器后云端验证超时
        public static int CODE_BLE_LOGIN_SERVER_TIMEOUT = 4115;

        //设备切换模式，蓝牙连接正常，但是切换的模式发现接口不支持
        public static int CODE_BLE_SWITCH_MODE_DOES_NOT_SUPPORT = 4177;

        //设备切换模式，蓝牙连接正常，但是未进行设备校验
        public static int CODE_BLE_SWITCH_MODE_NO_VALIDATION = 4178;

        /**
         * Shares 4182 with ApConfigErroCode.CODE_CERT_VERIFY_FAIL, while the field of this same
         * name in ApConfigErroCode holds 4183.
         */
        public static int CODE_CONFIG_FAST_TRANSITION_NONSUPPPORT = 4182;


        //配网SDK等待MESH设备获取devicid超时
        public static int CODE_BLE_MESH_GET_DEVICEID = 4131;

        //配网SDK下发groupkey证书异常
        public static int CODE_BLE_MESH_SEND_NETKEY_ERROR = 4132;


        //配网SDK下发groupkey证书已经做过
        public static int CODE_BLE_MESH_SEND_NETKEY_REPEAT = 4133;


        //配网SDK监听到MESH设备有数据上报
        public static int CODE_BLE_MESH_DATA_REPORT = 4134;

        //ADS认证失败-域名不可用
        public static int CODE_BLE_ADSDomonError = 4167; //ADS认证失败-域名不可用

        //ADS认证失败-TCP 连接服务器失败
        public static int CODE_BLE_ADSTCPConnectError = 4166; //ADS认证失败-TCP 连接服务器失败

        //ADS认证失败-DNS 解析失败
        public static int CODE_BLE_ADSDNSAnalysisCodeError = 4165; //ADS认证失败-DNS 解析失败

        //ADS认证失败-ClusterId不合法
        public static int CODE_BLE_ADSClusterIdCodeError = 4164; //ADS认证失败-ClusterId不合法

        //ADSID不合法
        public static int CODE_BLE_ADS_ID_ERROR = 4173; //ADSID不合法

        //局域网在线
        public static int CODE_BLE_LAN_ONLINE = 4168; //局域网在线



        public static int CODE_BLE_REPORT_AUTH_FAILED = 4150;

        public static int CODE_BLE_WRITE_WIFIINFO_FAILED = 4154;

        public static int CODE_BLE_CHECK_KEY_FAILED = 4052;

        public static int CODE_BLE_GET_PUBLICKEY_FAILED = 4051;

        /**
         * Together with 4051 to 4055 above and below, fills the start of the run from 4050 to
         * 4066.
         */
        public static int CODE_BLE_DISCONNECT  = 4050;



        public static int CODE_BLE_WRITE_WIFIINFO_BY69_UNKNOW_REPLY  = 4053;

        public static int CODE_WRITE_WIFIINFO_BY69_PARAM_DIF  = 4096;

        public static int CODE_BLE_FIND_DEVICE_IN_WAN_TIMEOUT  = 4054;

        public static int CODE_BLE_WRITE_TOKEN_FAILED  = 4055;

        public static int CODE_BLE_SEND_COUNTCODE_FAILED  = 4130;

        public static int CODE_BLE_MODULE_SERVER_DOMAIN_ERROR  = 4140;

        public static int CODE_BLE_MODULE_SERVER_PORT_ERROR  = 4141;

        public static int CODE_BLE_UNSUPPORT_5GWIFI_ERROR  = 4144;

        public static int CODE_BLE_MODULE_REGIONID_ERROR  = 4142;


        public static int CODE_BLE_MODULE_FUNTIONTYPE_ERROR  = 4143;





        public static int CODE_BLE_RECEIVE_DATA_ERROR  = 4146;

        public static int CODE_BLE_BINDTYPR_UNSUPPORT  = 4147;

        public static int CODE_BLE_QUERY_AUTH_FAILED  = 4148;

        public static int CODE_BLE_SET_AUTH_FAILED  = 4149;

        public static int CODE_BLE_ALREADY_BIND  = 4145;


        /**
         * The six CODE_BLE_ERROR_0x fields run from 4116 to 4121 in the same order as their
         * suffixes.
         */
        public static int CODE_BLE_ERROR_0x11  = 4116;

        public static int CODE_BLE_ERROR_0x12  = 4117;

        public static int CODE_BLE_ERROR_0x13  = 4118;

        public static int CODE_BLE_ERROR_0x14  = 4119;

        public static int CODE_BLE_ERROR_0x15  = 4120;

        public static int CODE_BLE_ERROR_0x16  = 4121;




        /**
         * 4123 to 4125 are declared in the order 4124, 4123, 4125.
         */
        public static int CODE_BLE_TIMEZONE_ERROR  = 4124;



        public static int CODE_BLE_COUNTCODE_ERROR  = 4123;

        public static int CODE_BLE_CHANNELLIST_ERROR  = 4125;


        /**
         * Opens the run 4056 to 4066 that closes this class; 4060 is declared after 4061.
         */
        public static int CODE_BLE_DEVICE_FIND_SSID_FAILED  = 4056;

        //设备录入云端过程中上传了WIFI连接失败
        public static int CODE_BLE_DEVICE_CONNECT_WIFI_FAILED  = 4057;

        public static int CODE_BLE_DEVICE_PARSE_DNS_FAILED  = 4058;

        public static int CODE_BLE_DEVICE_CONNECT_CLOUD_TCP_FAILED  = 4059;

        //设备录入云端过程中SST鉴权失败
        public static int CODE_BLE_DEVICE_CONNECT_CLOUD_SST_FAILED  = 4061;

        public static int CODE_BLE_DEVICE_HEARTBEAT_TIMEOUT  = 4060;

        //设备录入云端过程中SST鉴权失败 模组主动重启了
        public static int CODE_BLE_DEVICE_MODULE_ACTIVE_RESTART  = 4062;

        //设备录入云端过程中SST鉴权失败 模组被动重启了
        public static int CODE_BLE_DEVICE_MODULE_PASSIVE_RESTART  = 4063;

        //设备录入云端过程中云SDK鉴权失败
        public static int CODE_BLE_DEVICE_CONNECT_CLOUD_SDK_FAILED  = 4064;

        //设备录入云端6minclouldsdk直连上到一半ANLINK
        public static int CODE_BLE_DEVICE_CONNECT_CLOUD_CLOSED  = 4065;

        public static int CODE_BLE_DEVICE_CONNECT_CLOUD_SEND_DATA_FAILED  = 4066;


    }

    /**
     * A single code, 4186, which falls between the BLE values 4185 and 4187.
     */
    public static class WiredConfigErrorCode {

        //未插入网线
        public static int CODE_WIRED_DEVICE_NO_INSERT_WIRED = 4186;

    }

    /**
     * Holds three codes: 4180, 4181 and 4188.
     */
    public static class CommonConfigErrorCode {

        public static int CODE_CONFIG_REJECT_ERROR = 4181;

        //配网权限校验token获取失败
        public static int CODE_CONFIG_PRIVATEKEY_ERROR = 4180;

        //配网权限校验证书获取失败
        public static int CODE_CONFIG_GET_CERT_ERROR = 4188;
    }

    /**
     * Codes in the 9000 range. Only the fields marked final are compile-time constants that can
     * serve as switch case labels; every other code in this file is a plain static field and
     * cannot.
     */
    public static class Network {

        public static int CODE_TRANSPORT_RESULT_BODY_EMPTY = 9004;

        /**
         * Holds the same 9003 as CODE_NETWORK_ERROR, but is not final.
         */
        public static int SRC_NETWORK_ERROR = 9003;

        public static final int CODE_NETWORK_ERROR = 9003;

        public static final int CODE_NET_SYSTEM_ERROR = 9002;

        public static final int CODE_NETWORK_RETURN_NULL = 9005;
    }

    /**
     * Holds 5014 and the unbroken run from 5101 to 5110.
     */
    public static class OTAErrorCode {

        public static int CODE_BLE_OTA_GET_MODULE_VERSION_FAILED = 5014;

        //BLE or TCP 设备重启失败
        public static int CODE_BLE_OTA_RESTART_FAILED = 5101;

        public static int CODE_BLE_OTA_CHECK_BIN_FAILED = 5102;

        public static int CODE_BLE_OTA_QUERY_STATUS_FAILED = 5103;

        public static int CODE_BLE_OTA_QUERY_BOOT_FAILED = 5104;

        public static int CODE_BLE_OTA_ERASE_FLASH_FAILED = 5105;

        public static int CODE_BLE_OTA_REQUEST_FLASH_FAILED = 5106;

        public static int CODE_BLE_OTA_WRITE_FLASH_FAILED = 5107;

        public static int CODE_BLE_OTA_CHECK_FLASH_FAILED = 5108;

        public static int CODE_BLE_OTA_UPGRADE_FAILED = 5109;

        public static int CODE_BLE_OTA_CANCEL_FAILED = 5110;
    }
}
