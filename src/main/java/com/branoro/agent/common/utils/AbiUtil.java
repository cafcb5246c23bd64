package com.branoro.agent.common.utils;

import android.os.Build;

/** The ABI this process runs as (the first the device supports). */
public class AbiUtil {
    public enum Abi {
        ARMEABI_V7A, ARM64_V8A, X86, X86_64, UNKNOWN
    }

    public Abi getCurrentAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        String abi = abis != null && abis.length > 0 ? abis[0] : "";
        switch (abi) {
            case "arm64-v8a":
                return Abi.ARM64_V8A;
            case "armeabi-v7a":
                return Abi.ARMEABI_V7A;
            case "x86":
                return Abi.X86;
            case "x86_64":
                return Abi.X86_64;
            default:
                return Abi.UNKNOWN;
        }
    }
}
