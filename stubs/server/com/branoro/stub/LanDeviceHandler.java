// Stand-in for the IoT kit's cloud calls of its LAN part, part of the server stand-in: luaGet names
// the protocol script of a device's product (T_<enterprise>_<type>_<product>.lua, its MD5 and a
// download address under /iot/lua/), the script is served there, and the transparent send hands the
// order (the frame the script made, AES-CBC under the session's data key and IV) to the appliance
// it is addressed to over its LAN socket (the "msmart.lan.device" setting, host:port, which the
// appliance stand-in sets) in the kit's datagram frame, and returns the appliance's answer sealed
// the same way. The datagram codec here is the one the appliance stand-in uses.
package com.branoro.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LanDeviceHandler implements HttpHandler {
    public static final String DEVICE_PROPERTY = "msmart.lan.device";
    public static final String SCRIPTS = IotHandler.PREFIX + "/lua/";
    /** Datagram frame ids: a transparent order and the appliance's answer to it. */
    public static final short ORDER = 0x0020;
    public static final short ANSWER = (short) 0x8020;
    static final int DEVICE_OFFLINE = 3123;

    /**
     * The air conditioner's protocol script (one line: the kit reads script files line by line and
     * joins them). jsonToData makes the frame of a query or control (0xAA, length, type 0xAC, header
     * check, ..., command, body, check); dataToJson reads the answer's body: power, mode, temperature.
     */
    static final String AC_SCRIPT = "local MODES = {auto = 1, cool = 2, heat = 3, fan = 4} "
            + "local NAMES = {'auto', 'cool', 'heat', 'fan'} "
            + "local function fields(json, name) local t = {} local obj = string.match(json, '\"' .. name .. '\":(%b{})') "
            + "if obj then for k, v in string.gmatch(obj, '\"([%w_]+)\":\"?([^\",}]*)\"?') do t[k] = v end end return t end "
            + "local function frame(cmd, body) local bytes = {0xAA, 10 + #body, 0xAC, 0, 0, 0, 0, 0, 0, cmd} "
            + "bytes[4] = bit32.bxor(bytes[3], bytes[2]) for _, b in ipairs(body) do bytes[#bytes + 1] = b end "
            + "local sum = 0 for i = 2, #bytes do sum = sum + bytes[i] end bytes[#bytes + 1] = (-sum) % 256 "
            + "local hex = {} for i, b in ipairs(bytes) do hex[i] = string.format('%02X', b) end return table.concat(hex) end "
            + "function jsonToData(json) local control = fields(json, 'control') "
            + "if next(control) == nil and string.find(json, '\"control\"') == nil then return frame(0x03, {0x41}) end "
            + "local status = fields(json, 'status') local function get(k) return control[k] or status[k] end "
            + "local power = get('power') == 'on' and 1 or 0 local mode = MODES[get('mode') or 'auto'] or 1 "
            + "local temperature = tonumber(get('temperature') or '26') return frame(0x02, {0x40, power, mode, temperature}) end "
            + "function dataToJson(json) local hex = fields(json, 'msg').data local bytes = {} "
            + "for b in string.gmatch(hex, '%x%x') do bytes[#bytes + 1] = tonumber(b, 16) end "
            + "if bytes[1] ~= 0xAA or bytes[11] ~= 0xC0 then return '' end "
            + "return string.format('{\"status\":{\"power\":\"%s\",\"mode\":\"%s\",\"temperature\":\"%d\"}}', "
            + "bytes[12] == 1 and 'on' or 'off', NAMES[bytes[13]] or 'auto', bytes[14]) end";

    public static void register() {
        StubServer.route(SCRIPTS, new LanDeviceHandler());
    }

    /** The script download: no session, as the kit fetches the address luaGet gave. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(SCRIPTS.length());
        byte[] script = AC_SCRIPT.getBytes(StandardCharsets.UTF_8);
        if (!name.matches("T_\\w+_AC_\\w+\\.lua")) {
            StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"no script " + name + "\"}");
            return;
        }
        exchange.sendResponseHeaders(200, script.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(script);
        }
    }

    /** luaGet: the script of the request's product, for air conditioners (type 0xAC) only. */
    static JsonObject luaGet(HttpExchange exchange, JsonObject request) {
        String type = request.has("applianceType") ? request.get("applianceType").getAsString() : "";
        if (!"AC".equalsIgnoreCase(type.replace("0x", ""))) {
            return null;
        }
        String name = "T_" + request.get("enterpriseCode").getAsString() + "_AC_"
                + request.get("productId").getAsString() + ".lua";
        JsonObject data = new JsonObject();
        data.addProperty("fileName", name);
        data.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + SCRIPTS + name);
        data.addProperty("md5", IotHandler.md5Hex(AC_SCRIPT));
        data.addProperty("version", "1");
        return data;
    }

    /** The transparent send: the appliance's answer to the order, sealed; null when no appliance answers. */
    static JsonObject transparentSend(IotHandler.Session session, JsonObject request) throws IOException {
        byte[] key = session.dataKey.getBytes(StandardCharsets.UTF_8);
        byte[] iv = session.dataIv.getBytes(StandardCharsets.UTF_8);
        String hex = new String(aes(Cipher.DECRYPT_MODE, key, iv, Base64.getDecoder().decode(
                request.get("order").getAsString())), StandardCharsets.UTF_8);
        byte[] answer = ask(Long.parseLong(request.get("applianceCode").getAsString()), hexToBytes(hex));
        if (answer == null) {
            return null;
        }
        // The kit reads the sealed answer as text and takes each character back as one byte.
        byte[] text = new String(answer, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.UTF_8);
        JsonObject data = new JsonObject();
        data.addProperty("reply", hex(aes(Cipher.ENCRYPT_MODE, key, iv, text)));
        data.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        return data;
    }

    /** Sends the frame to the appliance as an order datagram; its answer's frame, or null. */
    private static byte[] ask(long deviceId, byte[] frame) {
        String address = System.getProperty(DEVICE_PROPERTY);
        if (address == null) {
            return null;
        }
        String[] hostPort = address.split(":");
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 3000);
            socket.setSoTimeout(3000);
            socket.getOutputStream().write(datagram(ORDER, deviceId, frame));
            byte[] answer = readDatagram(new DataInputStream(socket.getInputStream()));
            return answer == null || frameId(answer) != ANSWER ? null : payload(answer);
        } catch (IOException e) {
            return null;
        }
    }

    /** A datagram of the kit's frame: 0x5A5A, version 1, plain, length, frame id, device id, payload, a zero tag. */
    public static byte[] datagram(short frameId, long deviceId, byte[] payload) {
        int length = 56 + payload.length;
        byte[] out = new byte[length];
        out[0] = 0x5A;
        out[1] = 0x5A;
        out[2] = 1;
        out[4] = (byte) length;
        out[5] = (byte) (length >> 8);
        out[6] = (byte) frameId;
        out[7] = (byte) (frameId >> 8);
        for (int i = 0; i < 6; i++) {
            out[20 + i] = (byte) (deviceId >> (8 * i));
        }
        System.arraycopy(payload, 0, out, 40, payload.length);
        return out;
    }

    /** One datagram from the stream; null at its end or when the frame is not the kit's. */
    public static byte[] readDatagram(DataInputStream in) throws IOException {
        byte[] head = new byte[40];
        try {
            in.readFully(head);
        } catch (IOException e) {
            return null;
        }
        int length = (head[4] & 0xff) | (head[5] & 0xff) << 8;
        if (head[0] != 0x5A || head[1] != 0x5A || length < 56) {
            return null;
        }
        byte[] datagram = Arrays.copyOf(head, length);
        in.readFully(datagram, 40, length - 40);
        return datagram;
    }

    public static short frameId(byte[] datagram) {
        return (short) ((datagram[6] & 0xff) | (datagram[7] & 0xff) << 8);
    }

    public static long deviceId(byte[] datagram) {
        long id = 0;
        for (int i = 5; i >= 0; i--) {
            id = id << 8 | (datagram[20 + i] & 0xff);
        }
        return id;
    }

    public static byte[] payload(byte[] datagram) {
        return Arrays.copyOfRange(datagram, 40, datagram.length - 16);
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
