/*
 * Turns on notifications or indications for the peer's characteristics once services are ready,
 * with only one descriptor write in flight at a time. onServicesReady queues each characteristic
 * that lacks the write property. enableCharacteristicNotify takes one, enables local notification
 * and queues its client configuration descriptors. Each acknowledgement in onDescriptorWritten
 * starts the next descriptor, then the next characteristic. When both queues drain, or after a
 * 10-second fallback, the stored callback completes at most once per onServicesReady call, guarded
 * by the completed flag.
 */
package com.branoro.iot.msmart.devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;

import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class NotifyBleConnection extends GattConnectionManager {

    /**
     * The standard Client Characteristic Configuration descriptor; only descriptors with this UUID
     * are written.
     */
    private static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Guards against completing twice, since both the final acknowledgement and completeRunnable
     * can reach the callback.
     */
    public boolean completed;
    public Queue<BluetoothGattDescriptor> descriptorQueue;
    public Queue<BluetoothGattCharacteristic> characteristicQueue;
    public MSCallback callback;
    public Runnable completeRunnable;

    public NotifyBleConnection(String addr) {
        super(addr);
        descriptorQueue = new ConcurrentLinkedQueue<>();
        characteristicQueue = new ConcurrentLinkedQueue<>();
        // Posted at once when nothing needs enabling, or after 10 s as a fallback if
        // acknowledgements stall.
        completeRunnable = () -> resetGattCallback();
    }

    private void resetGattCallback() {
        if (callback != null && !completed) {
            completed = true;
            callback.onComplete();
        }
    }

    private void enableNotifications(BluetoothGattService mainService) {
        for (int i = 0; i < mainService.getCharacteristics().size(); i++) {
            BluetoothGattCharacteristic c = mainService.getCharacteristics().get(i);
            if (c == null) continue;
            // only characteristics without the write property are queued
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
                continue;
            SdkLogger.logDebug(logTag, "setCharacteristicNotification success" + c.getUuid().toString());
            characteristicQueue.add(c);
        }
    }

    private boolean enableCharacteristicNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        // The descriptor queue only holds the current characteristic's descriptors, so it is
        // emptied first.
        descriptorQueue.clear();
        gatt.setCharacteristicNotification(characteristic, true);
        for (int j = 0; j < descriptors.size(); j++) {
            BluetoothGattDescriptor d = descriptors.get(j);
            if (d == null || !CLIENT_CONFIG_DESCRIPTOR_UUID.equals(d.getUuid())) continue;
            descriptorQueue.add(d);
        }

        // A characteristic with no configuration descriptor is skipped by recursing into the next
        // one, and if none remain the callback is completed through the handler; the method
        // returns false then, and true when a write was started.
        if (descriptorQueue.isEmpty()) {
            if (!characteristicQueue.isEmpty()) {
                enableCharacteristicNotify(this.gatt, characteristicQueue.poll());
            } else {
                handler.post(completeRunnable);
            }

            return false;
        }
        writeDescriptorValue(gatt, characteristic, descriptorQueue.poll());
        return true;
    }

    private boolean writeDescriptorValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor d) {
        // Indication is enabled when the characteristic lacks the notify property, notification
        // otherwise.
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            d.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        } else {
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        boolean success = gatt.writeDescriptor(d);
        SdkLogger.logDebug(logTag, "setDescriptorNotification " + success + " " + d.getUuid());
        if (!success) {
            // No acknowledgement will arrive for a rejected write, so move on to the next one.
            onDescriptorWritten(BluetoothGatt.GATT_FAILURE, d);
        }
        return success;
    }

    @Override
    public final void onDescriptorWritten(int status, BluetoothGattDescriptor descriptor) {
        SdkLogger.logInfo(logTag, "onDescriptorWrite " + status + " uuid:" + descriptor.getCharacteristic().getUuid());
        // Any status moves the sequence on: first the remaining descriptors of the same
        // characteristic, then the next characteristic.
        if (!descriptorQueue.isEmpty()) {
            writeDescriptorValue(gatt, descriptor.getCharacteristic(), descriptorQueue.poll());
        } else if (!characteristicQueue.isEmpty()) {
            enableCharacteristicNotify(gatt, characteristicQueue.poll());
        } else {
            // The fallback is cancelled because the sequence finished by itself.
            handler.removeCallbacks(completeRunnable);
            if (callback != null && !completed) {
                completed = true;
                callback.onComplete();
            }
        }
    }

    @Override
    public final void onServicesReady(BluetoothGatt gatt, MSCallback callback) {
        // Reset on each call, so a new setup can complete even after an earlier one already did.
        this.callback = callback;
        completed = false;
        List<BluetoothGattService> services = gatt.getServices();
        // Characteristics from all services are queued, except those with the write property.
        characteristicQueue.clear();
        for (BluetoothGattService service : services) {
            for (int i = 0; i < service.getCharacteristics().size(); i++) {
                BluetoothGattCharacteristic c = service.getCharacteristics().get(i);
                if (c == null) continue;
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
                    continue;
                SdkLogger.logDebug(logTag, "setCharacteristicNotification success" + c.getUuid().toString());
                characteristicQueue.add(c);
            }
        }
        if (characteristicQueue.isEmpty()) {
            handler.post(completeRunnable);
        } else {
            // The first characteristic starts the chain and the rest follow from acknowledgements;
            // the 10-second fallback completes the callback if they never arrive.
            BluetoothGattCharacteristic characteristic = characteristicQueue.poll();
            enableCharacteristicNotify(gatt, characteristic);
            handler.postDelayed(completeRunnable, 10000);
        }
    }

    @Override
    public final void release() {
        // Both queues are emptied so a released connection keeps no pending descriptor work.
        super.release();
        descriptorQueue.clear();
        characteristicQueue.clear();
    }
}
