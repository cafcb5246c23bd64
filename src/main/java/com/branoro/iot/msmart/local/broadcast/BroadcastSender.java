/*
 * Sends Wi-Fi credentials (SSID and password), the connected access point's BSSID and two extra
 * values by encoding them in packet lengths and destination addresses, not in packet contents.
 * start waits for Wi-Fi and cancels any earlier task. It then creates a SenderTask, whose
 * constructor reads the BSSID and has a UDP broadcast encoder and a multicast encoder each build
 * its whole sequence up front. The task's background loop alternates one send from each encoder,
 * with 10 ms sleeps, cycling through both sequences until cancellation or interruption closes the
 * sockets. Static helpers supply unsigned conversion, MAC parsing, CRC-16, CRC-8 and address
 * formatting.
 */
package com.branoro.iot.msmart.local.broadcast;

import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.branoro.iot.msmart.common.task.BackgroundTask;
import com.branoro.iot.msmart.common.task.TaskCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.wifi.NetworkManager;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class BroadcastSender {
    public static final String CHARSET_NAME = "UTF-8";
    public static final int BROADCAST_PORT = 15001;
    public static final boolean ENABLED = true;

    public SenderTask task;

    /***
     * 开启发送msg任务
     */
    public final void start(String ssid, String password, int[] extras)
            throws UnsupportedEncodingException {
        // The password may be null or empty, which buildPackets encodes as length zero; extras
        // must also hold at least two elements, or building the packets throws
        // ArrayIndexOutOfBoundsException.
        if (TextUtils.isEmpty(ssid) || extras == null) {
            throw new InvalidParameterException("params is invalid!");
        }

        // Checks Wi-Fi three times, sleeping one second only after a failed check, so the wait
        // lasts at most about three seconds before the decisive check below.
        int retry = 3;
        while (retry-- > 0) {
            if (!NetworkManager.getInstance().getWifiHelper().isWifiConnected()) {
                SdkLogger.logError("Start send msc failed : wifi is not connected, retry");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!NetworkManager.getInstance().getWifiHelper().isWifiConnected()) {
            SdkLogger.logError("Start send msc failed : wifi is not connected");
            throw new IllegalStateException("WiFi not connected");
        }

        // Only one task runs at a time; the previous one is cancelled before its reference is
        // replaced.
        if (task != null) {
            task.cancel();
        }

        try {
            // The constructor throws IllegalArgumentException when there is no connection info or
            // BSSID; it is printed and rethrown to the caller. The null callback means no
            // completion notice is delivered.
            task = new SenderTask(ssid, password, extras);
            task.execute((TaskCallback) null);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /***
     * 结束发送任务
     */
    public final void stop() {
        SdkLogger.logInfo("Stop send multicast ");

        // May be called when nothing was started; clearing task makes the next start build a fresh
        // one.
        if (task != null) {
            task.cancel();
        }
        task = null;
    }

    /**
     * Holds the inputs shared by both encoders; subclasses call super.buildPackets first and then
     * derive their own sequence from these fields, send is called repeatedly by the task loop, and
     * close releases the socket.
     */
    public abstract class PacketSenderBase{
        /**
         * Each element is one UTF-8 byte as an unsigned value from 0 to 255.
         */
        public int[] ssidBytes;
        public int ssidLength;
        public int pwdLength;
        public int[] pwdBytes;
        public int[] bssidBytes;
        public int[] extras;
        /**
         * Two elements: the CRC-16 low byte, then the high byte.
         */
        public int[] ssidCrc;
        public int[] pwdCrc;
        /**
         * Passed only to the static helper overloads, which ignore it.
         */
        public BroadcastSender owner = BroadcastSender.this;

        public PacketSenderBase() {
        }

        public abstract void send();

        public void buildPackets(String ssid, String password, String bssid, int[] extras)
                throws UnsupportedEncodingException {
            int ssidBytesId;
            // With no password, pwdCrc stays empty; MulticastSender reads it only when pwdLength
            // is non-zero.
            if (!TextUtils.isEmpty(password)) {
                byte[] passwordData = password.getBytes(CHARSET_NAME);
                int length = passwordData.length;
                pwdBytes = new int[length];

                // The loop variable is reused for both the password and SSID loops.
                for (ssidBytesId = 0; ssidBytesId < length; ++ssidBytesId) {
                    pwdBytes[ssidBytesId] = toUnsigned(owner, passwordData[ssidBytesId]);
                }

                pwdLength = length;
                // The CRC is taken over the raw bytes, not the unsigned copies; crc16 masks to 16
                // bits, so sign extension does not change the result.
                pwdCrc = crc16(owner, passwordData, length);
            } else {
                pwdLength = 0;
                pwdBytes = new int[0];
                pwdCrc = new int[0];
            }

            byte[] ssidData = ssid.getBytes(CHARSET_NAME);
            int length = ssidData.length;
            ssidBytes = new int[length];

            for (ssidBytesId = 0; ssidBytesId < length; ++ssidBytesId) {
                ssidBytes[ssidBytesId] = toUnsigned(owner, ssidData[ssidBytesId]);
            }

            ssidLength = length;
            ssidCrc = crc16(owner, ssidData, length);
            // Expects six colon-separated hex octets, for example "aa:bb:cc:dd:ee:ff" giving 170,
            // 187, 204, 221, 238, 255.
            bssidBytes = parseMac(owner, bssid);
            this.extras = extras;
        }

        public abstract void close();
    }

    /**
     * Encodes the payload in the lengths of broadcast packets.
     */
    public final class UdpBroadcastSender extends PacketSenderBase {
        public static final String BROADCAST_ADDRESS = "255.255.255.255";
        public volatile DatagramSocket socket;
        /**
         * Each entry is the size of one broadcast datagram; entries of 256 or more carry a data
         * byte in their low eight bits.
         */
        public final List<Integer> packets;
        public volatile Iterator<Integer> lengthIterator;
        public BroadcastSender sender;

        public UdpBroadcastSender() {
            packets = new ArrayList<Integer>();
            sender = BroadcastSender.this;
        }

        private synchronized void closeSocket() {
            if (socket != null) {
                if (socket.isConnected()) {
                    socket.disconnect();
                }

                socket.close();
                socket = null;
                lengthIterator = null;
            }
            SdkLogger.logDebug("Close broadcast socket");
        }

        @Override
        public final void send() {
            // Nothing has been built yet, so there is nothing to send.
            if (packets.size() == 0) {
                return;
            }

            // Restarts from the first length once the sequence is exhausted, so the sequence
            // repeats for as long as the task runs.
            if (lengthIterator == null || !lengthIterator.hasNext()) {
                lengthIterator = packets.iterator();
            }

            if (lengthIterator.hasNext()) {
                int length = lengthIterator.next();
                if (length < 0) {
                    length += 256;
                }

                try {
                    if (socket == null) {
                        socket = new DatagramSocket();
                        socket.setReuseAddress(true);
                    }

                    DatagramPacket data;
                    // The datagram content is all zero bytes; the receiver reads only its length.
                    // For example, an SSID of 7 bytes is sent as a 263-byte datagram.
                    data = new DatagramPacket(new byte[length], length,
                            InetAddress.getByName(BROADCAST_ADDRESS), BROADCAST_PORT);
                    socket.send(data);
                } catch (Exception e) {
                    // On any failure the socket is dropped and the next call starts the sequence
                    // over, creating a new socket lazily.
                    closeSocket();
                    lengthIterator = null;
                    SdkLogger.logError("Create broadcast socket failed : " + e.getMessage());
                }
            }
        }

        @Override
        public final void buildPackets(String ssid, String password, String bssid, int[] extras) throws UnsupportedEncodingException {
            int packetCount;
            super.buildPackets(ssid, password, bssid, extras);
            // Header: the fixed lengths 6, 14, 4, 4, then SSID length, password length and both
            // extras offset by 256, then a CRC-8 over those four values prefixed by 4.
            packets.add(6);
            packets.add(14);
            packets.add(4);
            packets.add(4);
            // OR with 256 keeps values below 256 in the range 256 to 511, so data lengths never
            // collide with the marker lengths below 256.
            packets.add(ssidLength | 256);
            packets.add(pwdLength |256);
            packets.add(extras[0] | 256);
            packets.add(extras[1] | 256);
            this.packets.add(crc8(this.sender, new byte[]
                    { 4, (byte)this.ssidLength, (byte)this.pwdLength,
                    (byte) this.extras[0], (byte) this.extras[1]}));

            // Uses the longer of the password and SSID and splits it into groups of four bytes,
            // rounding up: a maximum of 10 bytes gives 3 groups.
            packetCount = this.pwdLength <= this.ssidLength ? this.ssidLength : this.pwdLength;
            if (packetCount > 0) {
                int packetCnt = packetCount % 4 != 0 ? packetCount / 4 + 1 : packetCount / 4;

                for (int i = 0; i < packetCnt; ++i) {
                    // idx is the first byte of group i, i.e. i times 4.
                    int idx = i << 2;
                    if (idx < this.pwdLength) {
                        this.packets.add(6);
                        this.packets.add(14);
                        byte[] b = new byte[5];
                        // A password group is marked by i<<4|8, sent twice: for group 2 that is
                        // 40.
                        this.packets.add(i << 4 | 8);
                        this.packets.add(i << 4 | 8);
                        b[0] = (byte)(i << 4 | 8);

                        for (int j = 0; j < 4; ++j) {
                            int k = idx + j;
                            if (k < this.pwdLength) {
                                int ctt = this.pwdBytes[k];
                                this.packets.add(ctt | 256);
                                b[j + 1] = (byte)ctt;
                            } else {
                                // Positions past the end send a bare 256 and count as zero in the
                                // group checksum.
                                this.packets.add(256);
                                b[j + 1] = 0;
                            }
                        }

                        // The group CRC-8 covers the marker and the four data bytes.
                        this.packets.add(crc8(this.sender, b));
                    }

                    if (idx < this.ssidLength) {
                        this.packets.add(6);
                        this.packets.add(14);
                        byte[] b = new byte[5];
                        // SSID groups use (i+1)<<4|4 as the marker, so group 0 is 20, keeping them
                        // apart from password markers, whose low nibble is 8.
                        this.packets.add(i + 1 << 4 | 4);
                        this.packets.add(i + 1 << 4 | 4);
                        b[0] = (byte)(i + 1 << 4 | 4);

                        for (int j = 0; j < 4; ++j) {
                            int k = idx + j;
                            if (k < this.ssidLength) {
                                int ctt = this.ssidBytes[k];
                                this.packets.add(ctt | 256);
                                b[j + 1] = (byte)ctt;
                            } else {
                                this.packets.add(256);
                                b[j + 1] = 0;
                            }
                        }

                        this.packets.add(crc8(this.sender, b));
                    }
                }

            }
        }

        @Override
        public final void close() {
            closeSocket();
        }
    }

    /**
     * Encodes the payload in the last three octets of multicast group addresses.
     */
    public final class MulticastSender extends PacketSenderBase {
        public static final int MULTICAST_PORT = 5500;
        /**
         * The only value tested is 1, which adds the two extras to the address sequence.
         */
        public final int mode;
        public final int localPort;
        public final List<String> addresses;
        public volatile MulticastSocket socket;
        public volatile InetAddress address;
        public volatile Iterator<String> multicastAddressIterator;
        public BroadcastSender sender;

        public MulticastSender(int localPort, int mode) {
            sender = BroadcastSender.this;
            this.addresses = new ArrayList<String>();
            this.localPort = localPort;
            this.mode = mode;
        }

        @Override
        public final void send() {
            if (addresses.size() == 0) {
                return;
            }

            if (multicastAddressIterator == null || !multicastAddressIterator.hasNext()) {
                multicastAddressIterator = addresses.iterator();
            }

            try {
                if (multicastAddressIterator.hasNext()) {
                    // The content is a fixed single byte; the receiver reads only the destination
                    // address.
                    byte[] bytes = "a".getBytes();

                    String addr = multicastAddressIterator.next();
                    address = InetAddress.getByName(addr);
                    if (socket == null) {
                        // Created lazily and bound to localPort; if binding fails, the catch block
                        // resets state and the next call tries again.
                        socket = new MulticastSocket(localPort);
                    }

                    DatagramPacket data;
                    data = new DatagramPacket(bytes, bytes.length, address, MULTICAST_PORT);
                    socket.send(data);
                }
            } catch (Exception e) {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                multicastAddressIterator = null;
                SdkLogger.logError("send multicast failed : " + e.toString());
            }
        }

        @Override
        public final void buildPackets(String ssid, String password, String bssid, int[] extras) throws UnsupportedEncodingException {
            int blockNum;
            super.buildPackets(ssid, password, bssid, extras);
            this.addresses.add(multicastAddress(this.sender, 8, this.bssidBytes[1], this.bssidBytes[0]));
            this.addresses.add(multicastAddress(this.sender, 9, this.bssidBytes[3], this.bssidBytes[2]));
            this.addresses.add(multicastAddress(this.sender, 10, this.bssidBytes[5], this.bssidBytes[4]));
            // Password length is repeated in both octets.
            this.addresses.add(multicastAddress(this.sender, 0, this.pwdLength, this.pwdLength));
            if (this.pwdLength == 0) {
                // Tag 96 with zeros stands in for the password CRC when there is no password.
                this.addresses.add(multicastAddress(this.sender, 96, 0, 0));
            } else {
                blockNum = this.pwdLength % 2 == 0 ? this.pwdLength / 2 : this.pwdLength / 2 + 1;

                for (int i = 0; i < blockNum; ++i) {
                    int b = i | 32;
                    int ctt = this.pwdBytes[i * 2];
                    int cht;
                    if (i * 2 + 1 < this.pwdLength) {
                        cht = this.pwdBytes[i * 2 + 1];
                    } else {
                        cht = 0;
                    }

                    this.addresses.add(multicastAddress(this.sender, b, cht, ctt));
                }

                // The CRC-16 high byte goes in the third octet and the low byte in the fourth, the
                // same order as the data pairs.
                this.addresses.add(multicastAddress(this.sender, 96, this.pwdCrc[1], this.pwdCrc[0]));
            }

            // The BSSID is repeated at the start of the SSID section.
            this.addresses.add(multicastAddress(this.sender, 8, this.bssidBytes[1], this.bssidBytes[0]));
            this.addresses.add(multicastAddress(this.sender, 9, this.bssidBytes[3], this.bssidBytes[2]));
            this.addresses.add(multicastAddress(this.sender, 10, this.bssidBytes[5], this.bssidBytes[4]));
            // SSID length is sent under tag 16, followed by a fixed tag-17 entry.
            this.addresses.add(multicastAddress(this.sender, 16, this.ssidLength, this.ssidLength));
            this.addresses.add(multicastAddress(this.sender, 17, 0, 0));
            if(mode == 1) {
                this.addresses.add(multicastAddress(this.sender, 18, this.extras[0], this.extras[0]));
                this.addresses.add(multicastAddress(this.sender, 19, this.extras[1], this.extras[1]));
            }
            if (this.ssidLength != 0) {
                // SSID bytes are paired under tags 64 onward and end with the CRC-16 under tag
                // 112; an empty SSID sends neither.
                blockNum = this.ssidLength % 2 == 0 ? this.ssidLength / 2 : this.ssidLength / 2 + 1;

                for (int i = 0; i < blockNum; ++i) {
                    int b = i | 64;
                    int ctt = this.ssidBytes[i * 2];
                    int cht = 0;
                    if (i * 2 + 1 < this.ssidLength) {
                        cht = this.ssidBytes[i * 2 + 1];
                    }

                    this.addresses.add(multicastAddress(this.sender, b, cht, ctt));
                }

                this.addresses.add(multicastAddress(this.sender, 112, this.ssidCrc[1], this.ssidCrc[0]));
            }

        }

        @Override
        public final void close() {
            SdkLogger.logDebug("close broadcast socket");
            if (socket != null) {
                socket.close();
                socket = null;
            }
            multicastAddressIterator = null;
            // Clearing addresses makes later send calls do nothing until buildPackets runs again;
            // the UDP encoder's close keeps its packets.
            addresses.clear();
        }
    }

    public final class SenderTask extends BackgroundTask {
        public static final int DEFAULT_PORT = 1234;
        public static final int LOOP_INTERVAL_MS = 10;
        public PacketSenderBase udpSender;
        public PacketSenderBase multicastSender;
        public BroadcastSender owner;

        /**
         * Written by onCancel on another thread and read by the loop, hence volatile.
         */
        public volatile boolean stopped;

        public SenderTask(String ssid, String password, int[] extras) throws UnsupportedEncodingException {
            owner = BroadcastSender.this;
            // The BSSID of the current connection is required; a missing info object or an empty
            // BSSID aborts construction.
            WifiInfo info = NetworkManager.getInstance().getWifiHelper().getConnectionInfo();
            SdkLogger.logDebug("MBSenderHelper", ssid + "==" + info);
            if (info == null) {
                throw new IllegalArgumentException("Init packet task failed!");
            } else {
                String bssid = info.getBSSID();
                SdkLogger.logDebug("MBSenderHelper", bssid + "\\");
                if (bssid != null && bssid.length() > 0) {
                    udpSender = new UdpBroadcastSender();
                    // The port 1234 matches DEFAULT_PORT.
                    multicastSender = new MulticastSender(1234, 1);
                    udpSender.buildPackets(ssid, password, bssid, extras);
                    multicastSender.buildPackets(ssid, password, bssid, extras);
                } else {
                    throw new IllegalArgumentException("Init packet task failed!");
                }
            }
        }

        @Override
        public final Object doInBackground() {
            try {
                // Each pass sends one UDP datagram and one multicast datagram, spaced by two 10 ms
                // sleeps, so roughly 20 ms per pass plus send time.
                while (!stopped && !Thread.currentThread().isInterrupted()) {

                    udpSender.send();
                    TimeUnit.MILLISECONDS.sleep(LOOP_INTERVAL_MS);
                    multicastSender.send();
                    TimeUnit.MILLISECONDS.sleep(LOOP_INTERVAL_MS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (udpSender != null) {
                    udpSender.close();
                }

                if (multicastSender != null) {
                    multicastSender.close();
                }
            }

            return null;
        }

        @Override
        public final void onCancel() {
            // Closing from this thread can make an in-flight send fail; that send's catch block
            // resets its own state, and the loop exits at its next check of stopped.
            stopped = true;

            if (udpSender != null) {
                udpSender.close();
            }

            if (multicastSender != null) {
                multicastSender.close();
            }
        }
    }

    /**
     * byte转无符号unsigned
     */
    public static int toUnsigned(byte b) {
        // Maps a signed byte to 0–255: -1 becomes 255.
        return b < 0 ? b + 256 : b;
    }

    public static int toUnsigned(BroadcastSender sender, byte b) {
        return toUnsigned(b);
    }

    /**
     * MAC地址转数字
     */
    public static int[] parseMac(String macString) {
        int[] mac = new int[6];
        // Fewer than six parts leaves the remaining octets at 0; more than six throws
        // ArrayIndexOutOfBoundsException, and non-hex text throws NumberFormatException.
        String[] macStrings = macString.split(":");
        for (int i = 0; i < macStrings.length; i++) {
            mac[i] = Integer.parseInt(macStrings[i], 16);
        }
        return mac;
    }

    public static int[] parseMac(BroadcastSender sender, String macString) {
        return parseMac(macString);
    }

    /**
     * Crc16 check
     */
    public static int[] crc16(byte[] array, int length) {
        // CRC-16 with polynomial 0x1021 (4129), MSB first, initial value 0; an empty input returns
        // {0, 0}.
        int crc = 0;
        for (int j = 0; j < length; j++) {
            crc ^= array[j] << 8;
            for (int i = 0; i < 8; i++) {
                int temp = crc & 32768;
                crc <<= 1;
                if (temp != 0) {
                    crc ^= 4129;
                }
            }
        }
        crc &= 65535;
        // Low byte first, then high byte.
        return new int[]{crc & 255, crc >> 8 & 255};
    }

    public static int[] crc16(BroadcastSender sender, byte[] array, int length) {
        return crc16(array, length);
    }

    public static String multicastAddress(int secondOctet, int thirdOctet, int fourthOctet) {
        // The first octet is fixed at 239; the other octets are concatenated as given, with no
        // range check.
        return "239." + secondOctet + "." + thirdOctet + "." + fourthOctet;
    }

    public static String multicastAddress(BroadcastSender sender, int secondOctet, int thirdOctet, int fourthOctet) {
        return multicastAddress(secondOctet, thirdOctet, fourthOctet);
    }

    public static int crc8(byte[] array) {
        // Reflected CRC-8 with polynomial 0x8C (140) and initial value 0.
        int crc = 0;
        for (byte data : array) {
            crc ^= data & 255;
            for (int i = 0; i < 8; i++) {
                int temp = crc & 1;
                crc >>= 1;
                if (temp != 0) {
                    crc ^= 140;
                }
            }
        }
        // Forcing the low bit to 1 makes the result odd, between 1 and 255, so a UDP checksum
        // datagram is never empty; an empty array gives 1.
        return (crc & 254) | 1;
    }

    public static int crc8(BroadcastSender sender, byte[] array) {
        return crc8(array);
    }

}
