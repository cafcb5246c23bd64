/*
 * Holds the server endpoint paths as public static strings and picks among them by
 * MSInterface.WorkMode, so callers ask a getter instead of reading a field. The fields are not
 * final, so an assignment to one elsewhere changes what later getter calls return, because each
 * getter reads its field at call time. The mode-dependent getters compare with ==, so a null mode
 * falls through to the default path, the same as any mode not listed.
 */
package com.branoro.iot.msmart.common.utils;

import com.branoro.iot.msmart.MSInterface;

public final class ApiPaths {

    public static String bleSubDeviceAddPath = "/v1/gateway/ble/sudevice/add";

    public static String transparentSendPath = "v1/appliance/transparent/send";

    public static String openSdkTransparentSendPath = "/v2/open/sdk/appliance/transparent/send";

    public static String emsTransparentSendPath = "/v1/appliance/ems/transparent/send";

    public static String apExistsPath = "v1/appliance/sn/apExists";

    public static String openSdkApExistsPath = "/v2/open/sdk/device/sn/apExists";

    /**
     * Holds the same string as openSdkApExistsPath, so INLAND_OPEN and OVERSEAS_OEM end up with
     * one path through two different fields.
     */
    public static String openSdkOemApExistsPath = "/v2/open/sdk/device/sn/apExists";

    public static String registerPath = "/v1/appliance/register";

    public static String akaPrivateKeyPath = "/v1/appliance/AKA/privateKey";

    public static String privateKey2Path = "/v2/open/sdk/appliance/privateKey2";

    /**
     * Ca申请cert路径
     */
    public static String applyCertPath = "/cert/pki/applyCertByP10";

    public static String dcaTlsApplyCertPath = "/open/dca-tls/cert/pki/applyCertByP10";

    /**
     * 秘钥获取链接
     */
    public static String meshKeyGetPath = "/v1/appliance/ble/meshkey/get";

    public static String bcAddressBatchGetPath = "/v1/appliance/ble/bcaddress/batch/get";

    public static  String reservedPathOne = null;

    public static  String reservedPathTwo = null;

    public static String luaGetPath = "v1/appliance/protocol/lua/luaGet";

    public static String luaEncryptedGetPath = "v2/luaEncryption/luaGet";

    public static String encryptedLuaGetPath = "/v2/open/sdk/product/encrptedLuaGet";
    /*************************************提供给外部访问的接口********************************************/

    public static String getEmsTransparentSendPath() {
        return emsTransparentSendPath;
    }

    /**
     * Only OVERSEAS_OEM gets the open-SDK path; every other mode, and null, gets
     * transparentSendPath.
     */
    public static String getTransparentSendPath(MSInterface.WorkMode workMode) {
        if (workMode == MSInterface.WorkMode.OVERSEAS_OEM) {
            return openSdkTransparentSendPath;
        } else {
            return transparentSendPath;
        }
    }

    public static String getBleSubDeviceAddPath() {
        return bleSubDeviceAddPath;
    }

    /**
     * Three-way choice: INLAND_OPEN takes openSdkApExistsPath, OVERSEAS_OEM takes
     * openSdkOemApExistsPath, and any other mode takes apExistsPath.
     */
    public static String getApExistsPath(MSInterface.WorkMode workMode) {
        if (workMode == MSInterface.WorkMode.INLAND_OPEN) {
            return openSdkApExistsPath;
        } else if (workMode == MSInterface.WorkMode.OVERSEAS_OEM) {
            return openSdkOemApExistsPath;
        } else {
            return apExistsPath;
        }
    }

    public static String getRegisterPath() {
        return registerPath;
    }

    /**
     * Two modes get separate encrypted Lua paths: OVERSEAS_OBM gets luaEncryptedGetPath and
     * OVERSEAS_OEM gets encryptedLuaGetPath, while the rest get the plain luaGetPath.
     */
    public static String getLuaGetPath(MSInterface.WorkMode workMode) {
        if (workMode == MSInterface.WorkMode.OVERSEAS_OBM) {
            return luaEncryptedGetPath;
        } else if (workMode == MSInterface.WorkMode.OVERSEAS_OEM) {
            return encryptedLuaGetPath;
        } else {
            return luaGetPath;
        }
    }

    public static String getMeshKeyGetPath() {
        return meshKeyGetPath;
    }

    /**
     * OVERSEAS_OEM and INLAND_OPEN share privateKey2Path; all other modes, null included, get
     * akaPrivateKeyPath.
     */
    public static String getPrivateKeyPath(MSInterface.WorkMode workMode) {
        if (workMode == MSInterface.WorkMode.OVERSEAS_OEM || workMode == MSInterface.WorkMode.INLAND_OPEN) {
            return privateKey2Path;
        }

        return akaPrivateKeyPath;
    }

    public static String getBcAddressBatchGetPath() {
        return bcAddressBatchGetPath;
    }

    /**
     * Only INLAND_OPEN is sent to the dca-tls certificate path; other modes use applyCertPath.
     */
    public static String getApplyCertPath(MSInterface.WorkMode workMode) {
        if (workMode == MSInterface.WorkMode.INLAND_OPEN) {
            return dcaTlsApplyCertPath;
        }

        return applyCertPath;
    }
}
