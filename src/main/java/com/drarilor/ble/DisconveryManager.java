/*
 * Starts and stops a BLE scan on the device's default Bluetooth adapter. The same callback object
 * is used for both calls, which lets stopLeScan find the scan that startLeScan began.
 */
package com.drarilor.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * 用默认蓝牙适配器搜索BLE设备
 */
public class DisconveryManager {

    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothAdapter.LeScanCallback mScanCallback;

    public DisconveryManager(Context context, BluetoothAdapter.LeScanCallback scanCallback) {
        mScanCallback = scanCallback;
    }

    public void startSearch() {
        mAdapter.startLeScan(mScanCallback);
    }

    public void stopSearch() {
        mAdapter.stopLeScan(mScanCallback);
    }
}
