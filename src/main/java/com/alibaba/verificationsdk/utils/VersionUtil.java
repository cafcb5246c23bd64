/*
 * Compares dotted version strings by packing each into one int and comparing the ints;
 * isVersionUpdate uses compareVersion, which uses parseVersionValue, so all share its packing
 * rules.
 */
package com.alibaba.verificationsdk.utils;

import android.text.TextUtils;

public class VersionUtil {

    public static boolean isVersionUpdate(String newVersionName, String oldVersionName) {
        // True for equal versions as well as newer ones, since only the -1 result is excluded.
        if (-1 != compareVersion(newVersionName, oldVersionName)) {
            return true;
        }

        return false;
    }

    /**
     * 比较版本字符串大小：
     * @return 1: 版本新in[0]>[1] 0:版本号相等 -1：版本旧in[0]<oldVersion
     */
    public static int compareVersion(String newVersionName, String oldVersionName) {
        int intNewVersion = parseVersionValue(newVersionName);
        int intOldVersion = parseVersionValue(oldVersionName);

        if (intNewVersion > intOldVersion) {
            return 1;
        } else  if (intNewVersion < intOldVersion) {
            return -1;
        }

        return 0;
    }

    /**
     * 根据版本字符串得到一个int型的数值，用于比较
     * 例如：0.2.10 --> 21000
     * 例如：0.1.2 --> 10200
     */
    public static int parseVersionValue(String versionName) {
        int retValue = 0;
        try {
            // A null or non-numeric string throws here or in parseInt before anything is summed,
            // so the catch leaves the result at 0.
            String[] vStringArry = versionName.split("\\.");
            if (vStringArry.length > 0){
                int[] nInt = new int[vStringArry.length];
                for (int i = 0; i < vStringArry.length;++i)
                {
                    if (!TextUtils.isEmpty(vStringArry[i])) {
                        nInt[i] = Integer.parseInt(vStringArry[i]);
                    } else {
                        nInt[i] = 0;
                    }
                }

                // Each part's scale is 100 times smaller: 1.2.3 gives 1000000 + 20000 + 300 =
                // 1020300; a fifth part's scale is 0, so it is ignored.
                int nScale = 1000000;
                for (int i = 0;i < nInt.length;++i)
                {
                    retValue += nInt[i]*nScale;
                    nScale = nScale/100;
                }
            }
        } catch (Exception e) {

        }

        return retValue;
    }
}
