// Stand-in for the SN device (an appliance's Wi-Fi module that takes its SN over TCP, normally at
// 192.168.1.1:6444), which this machine lacks: a TCP server on loopback speaking the device's 2.0
// frames (0x5A 0x5A, command, sequence, length, body; a reply sets the command's high bit). It keeps
// the SN written to it and its lock state, and computes each reply from the request. start() points
// the app at it through the System property "sncode.device".
package com.branoro.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public final class SnDeviceStub {
    public static final String PROPERTY = "sncode.device";
    /** The SNs on the appliances whose Wi-Fi module this stands in for (the SN service's check knows them). */
    public static final java.util.List<String> APPLIANCE_SNS = java.util.Arrays.asList(
            "0000B1234567890ABCDEF1", "0000AC21101234567890ABCDEF00A1B2");

    private static ServerSocket server;
    private static String sn;
    private static boolean locked;

    private SnDeviceStub() {}

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(SnDeviceStub::acceptLoop, "sn-device-stub");
            accept.setDaemon(true);
            accept.start();
        }
        System.setProperty(PROPERTY, "127.0.0.1:" + server.getLocalPort());
        SnDeviceSearch.start(server.getLocalPort());
    }

    public static synchronized String storedSn() {
        return sn;
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "sn-device-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[6];
                in.readFully(head);
                if ((head[0] & 0xFF) != 0x5A || (head[1] & 0xFF) != 0x5A) {
                    return;
                }
                int length = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
                byte[] body = new byte[Math.max(0, length - 6)];
                in.readFully(body);
                int cmd = head[2] & 0xFF;
                if (cmd == 0x0F) {
                    return;
                }
                out.write(frame(cmd | 0x80, head[3], reply(cmd, fields(body))));
                out.flush();
                if (cmd == 0x05) {
                    return; // the device restarts: it answers, then drops the connection
                }
            }
        } catch (IOException ignored) {
            // the app closed the connection
        }
    }

    /** A request body: a flags byte, then fields of a length byte and ASCII text. */
    private static List<String> fields(byte[] body) {
        List<String> out = new ArrayList<>();
        int pos = 1;
        while (pos < body.length) {
            int n = body[pos++] & 0xFF;
            out.add(new String(body, pos, Math.min(n, body.length - pos), StandardCharsets.US_ASCII));
            pos += n;
        }
        return out;
    }

    private static String field(List<String> fields, int i) {
        return fields.size() > i && !fields.get(i).isEmpty() ? fields.get(i) : null;
    }

    private static synchronized byte[] reply(int cmd, List<String> fields) {
        String given = field(fields, 0);
        switch (cmd) {
            case 0x02: // write SN
                if (given == null || (given.length() != 22 && given.length() != 32)) {
                    return new byte[]{1};
                }
                sn = given;
                return withSn(0, sn);
            case 0x03: // read SN
                return sn == null ? new byte[]{1} : withSn(0, sn);
            case 0x04: { // unlock code for the SN
                String code = field(fields, 1);
                boolean ok = sn != null && sn.equals(given) && code != null && code.equalsIgnoreCase(unlockCode(sn));
                if (ok) {
                    locked = false;
                }
                return new byte[]{(byte) (ok ? 0 : 1)};
            }
            case 0x06:
                locked = true;
                return new byte[]{1};
            case 0x07:
                locked = false;
                return new byte[]{2};
            case 0x09: // does the SN match the one written
                return new byte[]{(byte) (sn != null && sn.equals(given) ? 0 : 1)};
            default: // heartbeat, restart, query (no central air-conditioner behind this device)
                return cmd == 0x08 ? new byte[0] : new byte[]{0};
        }
    }

    private static String unlockCode(String sn) {
        CRC32 crc = new CRC32();
        crc.update(sn.getBytes(StandardCharsets.US_ASCII));
        return String.format("%08X", crc.getValue());
    }

    private static byte[] withSn(int status, String value) {
        byte[] b = value.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[2 + b.length];
        out[0] = (byte) status;
        out[1] = (byte) b.length;
        System.arraycopy(b, 0, out, 2, b.length);
        return out;
    }

    private static byte[] frame(int cmd, byte seq, byte[] body) {
        byte[] out = new byte[6 + body.length];
        out[0] = 0x5A;
        out[1] = 0x5A;
        out[2] = (byte) cmd;
        out[3] = seq;
        out[4] = (byte) (out.length >> 8);
        out[5] = (byte) out.length;
        System.arraycopy(body, 0, out, 6, body.length);
        return out;
    }
}
