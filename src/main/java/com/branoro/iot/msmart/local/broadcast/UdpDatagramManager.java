/*
 * Sends and receives UDP datagrams for a local device scan, and works out which broadcast address
 * to send to. Each bound port gets a PortListenTask on its own thread, kept in mPortListenerMap by
 * port, that blocks on receive and hands each datagram to the listeners registered for that port.
 * Outgoing packets share one socket on a system-chosen port. The first sendPacket creates that
 * socket and also starts a listen task on it, so replies to the scan reach addSendListener
 * callers. A task ends when its last listener is removed or close is called, and stopping closes
 * its socket, which wakes the blocked receive.
 */
package com.branoro.iot.msmart.local.broadcast;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.wifi.NetworkManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public final class UdpDatagramManager {

    /**
     * Inner, non-static class, so it shares the enclosing manager's lock; each instance owns one
     * socket and the thread that reads it.
     */
    @NBSInstrumented
    public final class PortListenTask implements Runnable {

        public volatile boolean running;
        public DatagramSocket socket;
        /**
         * Copy-on-write set: dispatch walks a snapshot, so listeners added or removed from other
         * threads or from inside a callback do not disturb the loop; adding the same listener
         * twice keeps one entry.
         */
        public final Set<PacketListener> listeners = new CopyOnWriteArraySet<>();
        /**
         * Set by stop and checked by the receive loop on every pass; volatile so the loop thread
         * sees the change.
         */
        public volatile boolean stopped;
        /**
         * Holds the thread running this task so stop can interrupt it; run clears it under lock
         * when it ends.
         */
        public volatile Thread thread;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        public PortListenTask(DatagramSocket socket) {

            this.socket = socket;
        }

        public final void addListener(PacketListener packetListener) {

            listeners.add(packetListener);
        }

        /**
         * Lets a task created before its socket existed (see addSendListener) receive the socket
         * before it is started.
         */
        public final void setSocket(DatagramSocket socket) {

            this.socket = socket;
        }

        public final boolean hasListeners() {

            return listeners.size() > 0;
        }

        @SuppressWarnings("AlibabaAvoidManuallyCreateThread")
        @Override
        public final void run() {

            NBSRunnableInstrumentation.preRunMethod(this);
            this.running = false;
            // Recorded before the loop so stop, called from another thread, has a thread to
            // interrupt.
            this.thread = Thread.currentThread();

            SdkLogger.logInfo("udpDatagramManager", "UDPDataListenTask.run");

            while (!stopped && !thread.isInterrupted()) {

                SdkLogger.logInfo("udpDatagramManager", "UDPDataListenTask.run while:" + socket.getLocalPort());

                try {
                    // A fresh 1024-byte buffer on each pass, so a listener may keep the packet it
                    // was given; DatagramSocket.receive cuts longer datagrams to 1024 bytes.
                    byte[] receiveByte = new byte[1024];
                    DatagramPacket reciveDataGramPacket = new DatagramPacket(receiveByte, receiveByte.length);
                    // Blocks until a datagram arrives; closing the socket from stop makes this
                    // throw, which is how the loop is woken.
                    socket.receive(reciveDataGramPacket);

                    SdkLogger.logInfo("udpDatagramManager", "UDPDataListenTask.run receive" + reciveDataGramPacket
                            + "//" + socket.getLocalPort() + "//" + socket.getPort() + "//" + reciveDataGramPacket.getPort());

                    // Listeners run on this receiving thread one after another, so the next
                    // receive waits until every callback has returned.
                    for (PacketListener packetListener : listeners) {
                        packetListener.onPacketReceived(reciveDataGramPacket);
                    }
                } catch (IOException e) {
                    SdkLogger.logInfo("udpDatagramManager", "UDPDataListenTask.run  port:" + ((socket == null) ? "null" : socket.getPort()) + " IOException：" + e.getMessage());
                    e.printStackTrace();
                    // After a failure while still running, waits one second before retrying so a
                    // socket that keeps failing does not spin the loop; once stopped it exits at
                    // once.
                    if (!stopped) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(1000L);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            // Closed here as well as in stop, so a loop that ends through interruption alone still
            // releases the port.
            if (null != socket) {
                socket.close();
            }

            // Cleared under the same manager lock that stop takes, so stop does not interrupt a
            // thread that has already left this task.
            synchronized (lock) {
                if (thread != null) {
                    thread = null;
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        public final void removeListener(PacketListener packetListener) {

            listeners.remove(packetListener);
        }

        /**
         * Stops running of Task.
         * 停止监听收包
         */
        public synchronized final void stop() {

            // Acts once; later calls do nothing. Closing the socket is what unblocks receive,
            // because interrupting a thread does not wake a blocked DatagramSocket.receive.
            if (!this.stopped) {
                this.stopped = true;
                this.running = false;

                if (null != socket) {
                    socket.close();
                }

                if (null != thread) {
                    synchronized (lock) {
                        if (thread != null) {
                            thread.interrupt();
                        }
                    }
                }
            }

        }
    }

    public DatagramSocket mSendDatagramSocket;
    public PortListenTask mSendPortDataListenerTask;
    /**
     * Shared by the manager and every PortListenTask it creates; guards each task's thread field.
     */
    public Object lock = new Object();
    /**
     * Maps a local port to the task listening on it; sendPacket also puts the send socket's task
     * here under its system-chosen port.
     */
    public final Map<Integer, PortListenTask> mPortListenerMap = new ConcurrentHashMap<>();

    /**
     * Reads the int with its lowest byte as the first octet, the order DhcpInfo uses; 0x1401A8C0
     * gives 192.168.1.20.
     */
    public static String intToIp(int i) {

        return String.format("%d.%d.%d.%d", (short) (i & 0xFF), (short) ((i >> 8) & 0xFF), (short) ((i >> 16) & 0xFF), (short) (i >> 24 & 0xFF));
    }

    public static String computeBroadcastAddress(int localIp, int prefixLength) {

        int mask = 0xffffffff << (32 - prefixLength);
        byte[] maskBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Fills maskBytes from the end, so the most significant mask byte lands in
            // maskBytes[0] to line up with the first octet.
            maskBytes[4 - i - 1] = (byte) (mask >> (i << 3));
        }
        byte[] ipBytes = new byte[4];
        for (int j = 0; j < 4; j++) {
            ipBytes[j] = (byte) (localIp >> (j << 3) & maskBytes[j]);
            ipBytes[j] |= ~maskBytes[j];
        }
        String ipStr = (ipBytes[0] & 0xFF) + "";
        for (int i = 1; i < 4; i++) {
            ipStr += "." + (ipBytes[i] & 0xFF);
        }
        SdkLogger.logDebug("UDPDatagramManager 广播地址：", ipStr);
        return ipStr;
    }

    // The port argument is ignored; packets always go to port 6445.
    public static DatagramPacket buildPacket(byte[] data, InetAddress address, int port) {

        return new DatagramPacket(data, data.length, address, 6445);
    }

    /**
     * Tries, in order: the msmart.broadcast system property, a broadcast address found on the
     * interfaces, one computed from Wi-Fi DHCP data, and finally the limited broadcast
     * 255.255.255.255.
     */
    public static InetAddress getBroadcastAddress(Context context) throws SocketException, UnknownHostException {

        // msmart.broadcast points the scan at another address than the network's broadcast one.
        String setting = System.getProperty("msmart.broadcast");
        if (!TextUtils.isEmpty(setting)) {
            return InetAddress.getByName(setting);
        }
        String broadcast = findBroadcastIp();
        SdkLogger.logError("UDPDatagramManager", broadcast);
        // An empty result or either of these two addresses is not taken as a subnet broadcast, so
        // the DHCP route is tried next.
        if (!TextUtils.isEmpty(broadcast) && !broadcast.equals("255.255.255.255") && !broadcast.equals("0.0.0.0")) {
            return InetAddress.getByName(broadcast);
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = null;

        if (wifi != null) {

            try {
                dhcp = wifi.getDhcpInfo();
            } catch (Exception e) {
                SdkLogger.logError("UDPDatagramManager", e.getMessage());
            }
        }

        if (dhcp == null) {

            return InetAddress.getByName("255.255.255.255");
        }

        int broadcast_ip = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // Takes the low byte first, which puts the octets in network order for getByAddress.
            quads[k] = (byte) (broadcast_ip >> (k << 3));
        }

        InetAddress inetAddress = InetAddress.getByAddress(quads);

        if (inetAddress.getHostAddress().equals("0.0.0.0")) {

            return InetAddress.getByName("255.255.255.255");
        }

        SdkLogger.logError("UDPDatagramManager", inetAddress.getHostAddress());

        return inetAddress;
    }

    /**
     * A non-null host is resolved and used as a unicast target; null means broadcast to the local
     * network.
     */
    public static InetAddress getTargetAddress(Context context, String host) throws SocketException, UnknownHostException {

        InetAddress cachedInetAddress;

        if (null != host) {
            cachedInetAddress = InetAddress.getByName(host);

            return cachedInetAddress;
        } else {

            return getBroadcastAddress(context);
        }

    }

    public static DatagramSocket createSocket(int port) throws SocketException {

        DatagramSocket datagramSocket;
        // Zero or a negative port binds a port chosen by the system, as used for the shared send
        // socket.
        if (port <= 0) {
            datagramSocket = new DatagramSocket();
        } else {
            datagramSocket = new DatagramSocket(port);
        }

        return datagramSocket;
    }

    /**
     * Prefers the broadcast address of the interface that carries the Wi-Fi IP,
     * otherwise the first broadcast address of any non-loopback interface.
     */
    public static String findBroadcastIp() throws SocketException {

        DhcpInfo dhcpInfo = null;
        String localIp = null;
        WifiManager wifiManager = NetworkManager.getInstance().getNetworkHelper().getWifiManager();

        try {
            if (wifiManager != null) {

                dhcpInfo = wifiManager.getDhcpInfo();
            }

            if (null != dhcpInfo) {

                // The Wi-Fi IP as dotted text, to match against interface addresses below; it
                // stays null without DHCP data, and then only the second scan runs.
                localIp = intToIp(dhcpInfo.ipAddress);
            }
        } catch (Exception e) {

            SdkLogger.logError("UDPDatagramManager", e.getMessage());
        }

        if (null != localIp) {

            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();

                if (!networkInterface.isLoopback()) {
                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();

                    for (InterfaceAddress interfaceAddress : interfaceAddresses) {

                        if (null != interfaceAddress.getBroadcast()) {
                            SdkLogger.logError("UDPDatagramManager3", interfaceAddress.getBroadcast().toString() + "//" + interfaceAddress.getAddress() + "//" + interfaceAddress.getNetworkPrefixLength() + "//" + networkInterface.getDisplayName());
                        }

                        // substring(1) drops the '/' that InetAddress.toString() puts before the
                        // address when no host name is attached.
                        if (localIp.equalsIgnoreCase(interfaceAddress.getAddress().toString().substring(1))) {

                            if (null != interfaceAddress.getBroadcast()) {

                                SdkLogger.logError("UDPDatagramManager2", interfaceAddress.getBroadcast().toString() + "//" + interfaceAddress.getAddress() + "//" + interfaceAddress.getNetworkPrefixLength() + "//" + networkInterface.getDisplayName());
                                return interfaceAddress.getBroadcast().toString().substring(1);
                            } else {

                                // The matching interface has no broadcast address, so one is
                                // computed from the Wi-Fi IP and the interface's prefix length.
                                return computeBroadcastAddress(dhcpInfo.ipAddress, interfaceAddress.getNetworkPrefixLength());
                            }
                        }
                    }
                }
            }
        }

        // Fallback scan: returns the first broadcast address of any non-loopback interface, in the
        // order the system lists them; IPv6 addresses have no broadcast and are passed over.
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaces.nextElement();

            if (!networkInterface.isLoopback()) {
                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();

                for (InterfaceAddress interfaceAddress : interfaceAddresses) {

                    if (null != interfaceAddress.getBroadcast()) {

                        SdkLogger.logError("UDPDatagramManager", interfaceAddress.getBroadcast().toString() + "//" + interfaceAddress.getAddress() + "//" + interfaceAddress.getNetworkPrefixLength() + "//" + networkInterface.getDisplayName());
                        return interfaceAddress.getBroadcast().toString().substring(1);
                    }
                }
            }
        }

        // Empty means nothing was found; getBroadcastAddress then falls back to DHCP data.
        return "";
    }

    /**
     * Stops the send task, which closes its socket and ends its thread, and drops the send socket
     * so the next sendPacket creates a new one; per-port tasks from addPortListener keep running.
     */
    public final synchronized void close() {

        SdkLogger.logDebug("udpDatagramManager","本地随机端口关闭了");
        if (null != mSendPortDataListenerTask) {
            mSendPortDataListenerTask.stop();
            mSendPortDataListenerTask = null;
        }

        if (mSendDatagramSocket != null) {
            mPortListenerMap.remove(mSendDatagramSocket.getLocalPort());
            mSendDatagramSocket.close();
            mSendDatagramSocket = null;
        }
    }

    public final synchronized void addSendListener(PacketListener packetListener) {

        // Before the first send there is no socket, so the task is created with null and not
        // started; sendPacket later gives it the socket and starts it, keeping the listeners added
        // here.
        if (null == mSendPortDataListenerTask) {
            SdkLogger.logDebug("udpDatagramManager","mSendPortDataListenerTask 赋值");
            mSendPortDataListenerTask = new PortListenTask(mSendDatagramSocket);
        }

        mSendPortDataListenerTask.addListener(packetListener);
    }

    /**
     * Returns true when the listener is attached, either to the existing task for this port or to
     * a new one with its own thread; returns false when the socket cannot be bound, for example
     * when the port is already in use.
     */
    public final synchronized boolean addPortListener(int port, PacketListener packetListener) {

        boolean result;

        if (mPortListenerMap.containsKey(port)) {

            PortListenTask portDataListenerTask = mPortListenerMap.get(port);

            if (portDataListenerTask != null) {

                portDataListenerTask.addListener(packetListener);
                result = true;

            } else {

                result = false;
            }

            return result;

        }

        try {
            DatagramSocket datagramSocket = UdpDatagramManager.createSocket(port);

            PortListenTask portDataListenerTask = new PortListenTask(datagramSocket);
            portDataListenerTask.addListener(packetListener);

            mPortListenerMap.put(port, portDataListenerTask);

            new Thread(portDataListenerTask).start();

            result = true;

        } catch (IOException e) {

            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Creates the shared send socket on the first call, checked twice around this monitor so
     * concurrent first calls create only one. The same step starts a listen task on it so replies
     * arrive through addSendListener. Returns false if creating the socket or sending fails.
     */
    @SuppressWarnings("AlibabaAvoidManuallyCreateThread")
    public final boolean sendPacket(DatagramPacket datagramPacket) {

        boolean isSuccess = true;
        try {
            if (null == mSendDatagramSocket) {

                SdkLogger.logInfo("udpDatagramManager", "mSendDatagramSocket 是空的");
                synchronized (this) {

                    if (null == mSendDatagramSocket) {
                        SdkLogger.logDebug("udpDatagramManager", "mSendDatagramSocket 是空的2");
                        mSendDatagramSocket = createSocket(0);

                        if (null == mSendPortDataListenerTask) {
                            SdkLogger.logDebug("udpDatagramManager", "mSendPortDataListenerTask 是空的");
                            mSendPortDataListenerTask = new PortListenTask(mSendDatagramSocket);
                        }

                        mSendPortDataListenerTask.setSocket(mSendDatagramSocket);

                        // Registered under its port, so removePortListener called with
                        // getSendPort() can tear the send task down.
                        mPortListenerMap.put(mSendDatagramSocket.getLocalPort(), mSendPortDataListenerTask);

                        new Thread(mSendPortDataListenerTask).start();
                        SdkLogger.logDebug("udpDatagramManager","本地随机端口开启了");

                    }
                }
            }

            mSendDatagramSocket.send(datagramPacket);
            SdkLogger.logInfo("Send device scan broadcast success");
        } catch (IOException e) {
            SdkLogger.logError("udpDatagramManager", "Send device scan broadcast exception:" + e.getLocalizedMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    public final int getSendPort() {

        int localPort;
        // Read once into a local so the null check and the call see the same socket; 0 means no
        // send socket exists yet.
        DatagramSocket sendSocket = mSendDatagramSocket;
        if (null != sendSocket) {
            localPort = sendSocket.getLocalPort();
        } else {
            localPort = 0;
        }

        return localPort;
    }

    public final synchronized void removePortListener(int port, PacketListener packetListener) {

        if (mPortListenerMap.containsKey(port)) {
            PortListenTask portDataListenerTask = mPortListenerMap.get(port);

            if (portDataListenerTask != null) {

                portDataListenerTask.removeListener(packetListener);

                // With the last listener gone, the task is unregistered and stopped, which closes
                // its socket.
                if (!portDataListenerTask.hasListeners()) {

                    SdkLogger.logDebug("udpDatagramManager", "删除map 端口=" + port);

                    mPortListenerMap.remove(port);

                    portDataListenerTask.stop();

                    // When this was the send task, both fields are cleared so the next sendPacket
                    // builds a new socket and task instead of reusing the closed one.
                    if (portDataListenerTask == mSendPortDataListenerTask) {
                        mSendPortDataListenerTask = null;
                        mSendDatagramSocket = null;
                    }

                }
            }
        }
    }

    /**
     * Callback for received datagrams; it is called on the listening thread of the port it was
     * registered for.
     */
    public interface PacketListener {

        void onPacketReceived(DatagramPacket datagramPacket);
    }
}
