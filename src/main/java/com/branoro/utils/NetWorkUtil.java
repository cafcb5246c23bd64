/*
 * Reports connectivity in three ways: it maps the active network to one of the integer constants,
 * checks whether a network is available, and runs a shell ping to test real reachability. The
 * first two read ConnectivityManager's active network; ping() blocks on an external process.
 */
package com.branoro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarezo.log.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetWorkUtil {
    //无网络或无效网络
    public static final int NETWORKTYPE_INVALID = 0;
    //wap网络
    public static final int NETWORKTYPE_WAP = 1;
    //2G网络
    public static final int NETWORKTYPE_2G = 2;
    //3G和3G以上网络，或统称为快速网络
    public static final int NETWORKTYPE_3G = 3;
    //wifi网络
    public static final int NETWORKTYPE_WIFI = 4;

    /**
     * Only WIFI and MOBILE type names are mapped, and any mobile network is reported as
     * NETWORKTYPE_3G whatever its generation, so this method returns only WIFI, 3G or INVALID.
     * Context must be non-null here, unlike isNetworkAvailable.
     */
    public static int getNetWorkType(Context context) {


        NetworkInfo mNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            String type = mNetworkInfo.getTypeName();
            // The type name is compared case-insensitively; other connected types, such as
            // ETHERNET, fall through to INVALID.
            if (type.equalsIgnoreCase("WIFI")) {
                return NETWORKTYPE_WIFI;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                return NETWORKTYPE_3G;
            }
            return NETWORKTYPE_INVALID;


        } else {
            return NETWORKTYPE_INVALID;
        }
    }

    /**
     * Uses isAvailable rather than isConnected, so it can return true for a network that is not
     * yet connected; a null context or no active network returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * Blocks the calling thread until ping exits: "-c 2" sends two packets and "-w 20" caps the
     * run at 20 seconds.
     */
    public static final boolean ping() {

        String result = null;
        Process p;
        String address = "www.baidu.com";
        try {
            p = Runtime.getRuntime().exec("ping -c 2 -w 20 " + address);

            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line;
            // Drains all output before waitFor so the child process cannot stall on a full output
            // pipe.
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            MLog.d("------ping-----", "result content : " + buffer.toString());

            int status = p.waitFor();
            // Ping exits with 0 only when replies were received; the finally block still logs
            // "success" after this return.
            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            MLog.d("----result---", "result = " + result);
        }

        // Reached on a non-zero exit status, an IOException or an interruption.
        return false;
    }
}
