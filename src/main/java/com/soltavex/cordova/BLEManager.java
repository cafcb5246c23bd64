/*
 * Wraps one Android Bluetooth adapter and one GATT connection behind a process-wide singleton that
 * the plugin drives. Classic discovery sends found devices through a broadcast receiver to one
 * DeviceFoundListener. connect opens a GATT link whose callback steps through connected, service
 * discovery, an MTU request, then characteristic lookup and notification enabling, and only then
 * reports the link as connected. Incoming notifications go to the CharacteristicListener, and
 * outgoing bytes go through write. init must run before any scan, connect or bonded-device call,
 * because the adapter and context are set only there.
 */
package com.soltavex.cordova;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import common.logging.util.LogUtil;

import java.util.List;
import java.util.Set;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class BLEManager {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private volatile static BLEManager instance;
    private BluetoothAdapter adapter;
    private Context context;
    private Handler handler;
    private DeviceFoundListener deviceFoundListener;
    private ConnectionListener connectionListener;
    private CharacteristicListener characteristicListener;

    private BluetoothGatt gatt;
    /**
     * Both characteristics stay null until onMtuChanged resolves them. connect, disconnect and a
     * lost link clear them again, and isConnected reads the notify one.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Shared by every connection this manager opens. Each step of the connect sequence starts the
     * next: onConnectionStateChange, then onServicesDiscovered, then onMtuChanged.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);

            // Runs whatever the MTU status is, so characteristic lookup and the connected report
            // follow any completed MTU exchange. If the service is missing, both characteristics
            // keep their current values, which are null after connect has cleared them.
            BluetoothGattService bluetoothGattService = gatt.getService(UUID.fromString(SERVICE_UUID));
            if( bluetoothGattService != null ) {
                // Kept when already set; connect, disconnect and a lost link reset it, so each new
                // link looks it up again.
                if( notifyCharacteristic == null ) {
                    notifyCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(NOTIFY_CHARACTERISTIC_UUID));
                }
                writeCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(WRITE_CHARACTERISTIC_UUID));
            }

            if( notifyCharacteristic != null ) {
                boolean success = gatt.setCharacteristicNotification(notifyCharacteristic, true);
                if( success ) {
                    List<BluetoothGattDescriptor> list = notifyCharacteristic.getDescriptors();
                    if( list != null && list.size() > 0 ) {
                        for (BluetoothGattDescriptor bluetoothGattDescriptor : list) {
                            // The property bits belong to the characteristic, so every descriptor
                            // in the list gets the same value. Notify is chosen over indicate when
                            // both bits are set.
                            if( (notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            }else if( (notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            }
                            // Each descriptor is written in turn without waiting for
                            // onDescriptorWrite.
                            gatt.writeDescriptor(bluetoothGattDescriptor);
                        }
                    }
                }

                // Connected is reported only here, and only once the notify characteristic exists.
                // A device without it never reaches the connected state, either in isConnected or
                // in the listeners.
                if( connectStateListener != null ) {
                    connectStateListener.onConnectStateChanged(true);
                }
                if( connectionListener != null ) {
                    connectionListener.onConnectionChanged(gatt.getDevice().getAddress(), true);
                }
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        // Passes every notified or indicated value straight through; nothing is kept when no
        // listener is set.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if( characteristicListener != null ) {
                characteristicListener.onCharacteristicChanged(characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            LogUtil.log(gatt.getDevice().getName() + " onConnectionStateChange " + status + " " + newState);
            // Any other new state, such as connecting, is only logged.
            if( newState == BluetoothProfile.STATE_CONNECTED ) {
                gatt.discoverServices();
            }else if( newState == BluetoothProfile.STATE_DISCONNECTED ) {
                // Clearing the characteristics first makes isConnected false before the listeners
                // hear of the loss.
                notifyCharacteristic = null;
                writeCharacteristic = null;
                // Closes the manager's current gatt field, not the callback argument, releasing
                // the client so the next connect starts a fresh connectGatt.
                BLEManager.this.gatt.close();
                if( connectStateListener != null ) {
                    connectStateListener.onConnectStateChanged(false);
                }
                if( connectionListener != null ) {
                    connectionListener.onConnectionChanged(gatt.getDevice().getAddress(), false);
                }
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // On failed discovery nothing further happens, so the link stays up without ever being
            // reported as connected.
            if( status == BluetoothGatt.GATT_SUCCESS ) {
                // characteristics are resolved once the larger MTU is negotiated
                gatt.requestMtu(247);
            }
        }
    };

    private ConnectStateListener connectStateListener;

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setCharacteristicListener(CharacteristicListener characteristicListener) {
        this.characteristicListener = characteristicListener;
    }

    public void setConnectStateListener(ConnectStateListener connectStateListener) {
        this.connectStateListener = connectStateListener;
    }

    /**
     * Service and characteristic UUIDs that onMtuChanged looks up on the peripheral.
     */
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_CHARACTERISTIC_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";


    /**
     * One receiver instance serves both startScan and stopScan, so unregisterReceiver removes the
     * same object that was registered.
     */
    private DeviceScanReceiver scanReceiver = new DeviceScanReceiver();

    public class DeviceScanReceiver extends  BroadcastReceiver {

        /**
         * Tracks registration so that unregistering is only tried after a registration.
         */
        public boolean mRegistered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only found-device broadcasts are acted on; other broadcasts delivered here have no
            // effect.
            if (BluetoothDevice.ACTION_FOUND == action) {
                // Discovery has found a device. Get the BluetoothDevice
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The platform sends RSSI as a short extra, which is widened to int for the
                // listener.
                int rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);

                if( device != null )  deliverDeviceFound(device, rssi);
            }
        }
    };

    /**
     * Replaces any previous listener and cancels a discovery already in progress, unregistering
     * the receiver if it was registered. It then registers for found and finished broadcasts and
     * starts a new classic discovery.
     */
    public void startScan(DeviceFoundListener listener) {
        this.deviceFoundListener = listener;
        if (adapter.isDiscovering()) {
            if( scanReceiver.mRegistered ) {
                context.unregisterReceiver(scanReceiver);
                scanReceiver.mRegistered = false;
            }
            adapter.cancelDiscovery();
        }
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(scanReceiver, intentFilter);
        intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(scanReceiver, intentFilter);
        scanReceiver.mRegistered = true;
        adapter.startDiscovery();
    }

    /**
     * Acts only while discovery is running: it then unregisters the receiver if registered and
     * cancels discovery.
     */
    public void stopScan() {
        if (adapter.isDiscovering()) {
            if( scanReceiver.mRegistered ) {
                context.unregisterReceiver(scanReceiver);
                scanReceiver.mRegistered = false;
            }
            adapter.cancelDiscovery();
        }
    }

    /**
     * Creates the one manager lazily. The second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static BLEManager getInstance() {
        if( instance == null ) {
            synchronized (BLEManager.class) {
                if( instance == null ) {
                    instance = new BLEManager();
                }
            }
        }
        return instance;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so init has to run on a thread that has
     * one.
     */
    public void init(Context context) {
        handler = new Handler();
        adapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.context = context;
    }

    /**
     * Called from the receiver for each non-null found device; forwards to the listener given to
     * the latest startScan.
     */
    private void deliverDeviceFound(BluetoothDevice device, int rssi) {
        deviceFoundListener.onDeviceFounded(device, rssi);
    }

    /**
     * Sends without waiting for a write response. It needs a link that has reached onMtuChanged,
     * since writeCharacteristic is set only there.
     */
    public void write(byte[] data) {
        writeCharacteristic.setValue(data);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return adapter.getBondedDevices();
    }

    /**
     * Returns true once connectGatt has started, not when the link is up; the outcome arrives
     * later through the listeners. Any existing gatt is disconnected and closed first, so only one
     * link is kept.
     */
    public boolean connect(Context context, String address) {

        BluetoothDevice device = adapter.getRemoteDevice(address);
        if(device != null){
            if(gatt != null){
                notifyCharacteristic = null;
                writeCharacteristic = null;
                gatt.disconnect();
                gatt.close();
            }
            // autoConnect false asks for a direct connection attempt to this device now.
            gatt = device.connectGatt(context,false,gattCallback);
            return true;
        }
        return false;
    }

    /**
     * Clears the characteristics at once so isConnected turns false, then asks for a disconnect.
     * The gatt is closed and the listeners are told later, in onConnectionStateChange.
     */
    public void disconnect() {
        notifyCharacteristic = null;
        writeCharacteristic = null;
        if(gatt != null){
            gatt.disconnect();
        }
    }

    // connected once the notify characteristic has been resolved
    public boolean isConnected() {
        return notifyCharacteristic != null;
    }

    /**
     * Callback interfaces set from outside. ConnectionListener gets the address and
     * ConnectStateListener only a flag, and both fire at the same two points.
     */
    public interface DeviceFoundListener {
        void onDeviceFounded(BluetoothDevice device, int rssi);
    }

    public interface ConnectionListener {
        void onConnectionChanged(String address, boolean connected);
    }

    public interface CharacteristicListener {
        void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
    }

    public interface ConnectStateListener {
        void onConnectStateChanged(boolean connected);
    }
}
