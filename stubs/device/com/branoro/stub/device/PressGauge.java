package com.branoro.stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth pressure gauge BLEPressGaugePlugin talks to (a device this machine
 * lacks). Robolectric's Bluetooth shadows are the radio: the gauge is a remote device of the
 * adapter with a name, it is found by classic discovery (ACTION_FOUND while the adapter
 * discovers) and by an LE scan (its advertisement is in the adapter's LE scanner), and a GATT connection to it offers the service 0xFFF0 with a notify characteristic
 * 0xFFF1 and a write characteristic 0xFFF2. Each text command written to 0xFFF2 is answered on
 * 0xFFF1 (once its notifications are enabled) with the command and the gauge's current reading:
 * "READ" gives "READ=101.3kPa", "ZERO" sets the reading to 0 first, "SET 250.5" sets it.
 */
public final class PressGauge {

    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private double kPa;
    private final Handler main = new Handler(Looper.getMainLooper());

    private PressGauge(BluetoothDevice device, double kPa) {
        this.device = device;
        this.kPa = kPa;
    }

    /** Puts a gauge with this name and address in range, reading kPa. */
    public static PressGauge install(Context context, String name, String address, double kPa) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        PressGauge gauge = new PressGauge(device, kPa);
        // connectGatt hands the new client here before the app holds it: serve it once it does
        shadowOf(device).setGattConnectionInterceptor(gatt -> gauge.main.post(() -> gauge.serve(gatt)));
        // its LE advertisement: what an LE scan of the adapter receives while the gauge is in range
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -48, 0));
        return gauge;
    }

    /** Answers a running discovery as a device in range does: ACTION_FOUND with its RSSI. */
    public boolean advertise(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (!adapter.isDiscovering()) {
            return false;
        }
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -48));
        return true;
    }

    private void serve(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(cccd);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);

        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                if (WRITE.equals(characteristic.getUuid())) {
                    String request = new String(characteristic.getValue(), StandardCharsets.UTF_8).trim();
                    main.post(() -> answer(g, notify, cccd, app, request));
                }
            }
        });
        shadow.notifyConnection(device.getAddress());
    }

    private void answer(BluetoothGatt gatt, BluetoothGattCharacteristic notify, BluetoothGattDescriptor cccd,
                        BluetoothGattCallback app, String request) {
        if (!Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return; // notifications not enabled by the client: the gauge stays silent
        }
        String command = request.toUpperCase(Locale.ROOT);
        String reply;
        if (command.equals("READ")) {
            reply = reading(command);
        } else if (command.equals("ZERO")) {
            kPa = 0;
            reply = reading(command);
        } else if (command.startsWith("SET ")) {
            try {
                kPa = Double.parseDouble(command.substring(4).trim());
                reply = reading("SET");
            } catch (NumberFormatException e) {
                reply = "ERR " + request;
            }
        } else {
            reply = "ERR " + request;
        }
        notify.setValue(reply.getBytes(StandardCharsets.UTF_8));
        app.onCharacteristicChanged(gatt, notify);
    }

    private String reading(String command) {
        return String.format(Locale.ROOT, "%s=%.1fkPa", command, kPa);
    }
}
