// Stand-in for the IoT kit's appliance registry in the cloud, part of the server stand-in (served
// through IotHandler's session and signature check): a device registered by its serial number gets
// its appliance code (register, and the Bluetooth sub-device add of a bind), and the serial number
// check (apExists) finds a device that has come online on a router with the random code it was
// given. Serial numbers travel AES-CBC-encrypted under the session's data key and IV, as the kit
// sends them.
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class IotDeviceHandler {

    /** A registered appliance: its serial number, type, code, and the app key that registered it. */
    public static final class Appliance {
        public final String sn;
        public final String type;
        public final String code;
        public final String appKey;

        Appliance(String sn, String type, String appKey) {
            this.sn = sn;
            this.type = type;
            this.appKey = appKey;
            this.code = new BigInteger(IotHandler.sha256Hex(sn).substring(0, 12), 16).toString();
        }
    }

    public static final Map<String, Appliance> APPLIANCES = new ConcurrentHashMap<>();
    /** Serial number of each device online on a router, and the random code it joined with. */
    private static final Map<String, String> ONLINE = new ConcurrentHashMap<>();

    private IotDeviceHandler() {
    }

    public static void register() {
        IotHandler.api("/v1/appliance/register", (session, request) -> {
            JsonObject data = new JsonObject();
            data.addProperty("applianceCode", add(session, request).code);
            return data;
        });
        IotHandler.api("/v1/gateway/ble/sudevice/add", (session, request) -> {
            JsonObject data = new JsonObject();
            data.addProperty("id", add(session, request).code);
            return data;
        });
        IotHandler.api("/v1/appliance/sn/apExists", IotDeviceHandler::apExists);
    }

    /** A device has joined a router with this random code (its configuration's last step). */
    public static void online(String sn, String randomCode) {
        ONLINE.put(sn, randomCode == null ? "" : randomCode.toLowerCase());
    }

    private static Appliance add(IotHandler.Session session, JsonObject request) {
        String sn = decrypt(session, text(request, "sn"));
        return APPLIANCES.computeIfAbsent(sn, s -> new Appliance(s, text(request, "applianceType"), session.appKey));
    }

    /** The online devices the request's serial number (or, with none, its random code) finds. */
    private static JsonObject apExists(IotHandler.Session session, JsonObject request) {
        // the kit names the serial's field "" in this request and in its answer
        String encrypted = text(request, "");
        String sn = encrypted.isEmpty() ? "" : decrypt(session, encrypted);
        String randomCode = text(request, "randomCode").toLowerCase();
        boolean checkCode = request.has("forceValidRandomCode") && request.get("forceValidRandomCode").getAsBoolean();
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> device : ONLINE.entrySet()) {
            boolean snMatches = sn.isEmpty() || device.getKey().equalsIgnoreCase(sn);
            boolean codeMatches = !(checkCode || sn.isEmpty()) || device.getValue().equals(randomCode);
            if (snMatches && codeMatches) {
                JsonObject item = new JsonObject();
                item.addProperty("", encrypt(session, device.getKey() + "#" + device.getKey()));
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private static String text(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
    }

    private static String decrypt(IotHandler.Session session, String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(aes(Cipher.DECRYPT_MODE, session, bytes), StandardCharsets.UTF_8);
        } catch (RuntimeException | GeneralSecurityException e) {
            throw new IllegalArgumentException("sn invalid");
        }
    }

    private static String encrypt(IotHandler.Session session, String plain) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : aes(Cipher.ENCRYPT_MODE, session, plain.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-CBC under the session's data key and IV. */
    private static byte[] aes(int mode, IotHandler.Session session, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(session.dataKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(session.dataIv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }
}
