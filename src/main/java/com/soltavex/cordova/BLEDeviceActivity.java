package com.soltavex.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gauge's device picker, opened by BLEPressGaugePlugin's connect without an address: lists the
 * named devices BLEManager's scan finds, connects the one tapped and closes once it is connected.
 */
@SuppressLint("MissingPermission")
public class BLEDeviceActivity extends Activity implements BLEManager.DeviceFoundListener, BLEManager.ConnectStateListener {

    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final DeviceAdapter adapter = new DeviceAdapter();
    private View connecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_device);
        setContentView(R.layout.bluetooth_activity);
        connecting = findViewById(R.id.connecting_layout);
        ListView list = findViewById(R.id.device_list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            BLEManager.getInstance().stopScan();
            connecting.setVisibility(View.VISIBLE);
            BLEManager.getInstance().connect(this, devices.get(position).getAddress());
        });
        findViewById(R.id.floatingButton).setOnClickListener(v -> scan());
        BLEManager.getInstance().setConnectStateListener(this);
        scan();
    }

    private void scan() {
        devices.clear();
        adapter.notifyDataSetChanged();
        BLEManager.getInstance().startScan(this);
    }

    @Override
    public void onDeviceFounded(BluetoothDevice device, int rssi) {
        if (device.getName() == null || devices.contains(device)) {
            return;
        }
        devices.add(device);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectStateChanged(boolean connected) {
        runOnUiThread(() -> {
            connecting.setVisibility(View.GONE);
            if (connected) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLEManager.getInstance().setConnectStateListener(null);
        BLEManager.getInstance().stopScan();
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public BluetoothDevice getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.bluetooth_device_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.device_name)).setText(getItem(position).getName());
            ((TextView) view.findViewById(R.id.device_address)).setText(getItem(position).getAddress());
            return view;
        }
    }
}
