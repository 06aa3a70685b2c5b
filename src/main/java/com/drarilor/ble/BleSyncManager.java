/*
 * Connects to a BLE device over GATT, sends it command frames and turns its notifications back
 * into frames for an ISyncDataCallback. The calls must run in order: connect, then wait for
 * onConnectSuccessed, and only then SendDataToDevice, because the write characteristic is chosen
 * during service discovery. Connection, discovery and the notification descriptor write are
 * chained through mGattCallback. Incoming bytes build up in mFrame across notifications until the
 * length byte says a frame is whole. onFrame then routes the frame by its command byte.
 */
package com.drarilor.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.drarilor.data.ISyncDataCallback;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 通过GATT与设备连接，发送命令帧，收集设备返回的帧并回调
 */
public class BleSyncManager {

    /** Standard client characteristic configuration descriptor, which turns notifications on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private ISyncDataCallback mCallback;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    /**
     * Set in onServicesDiscovered; it stays null until discovery has run.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /** Bytes of the frame being received; a frame may span several notifications. */
    private final ArrayList<Integer> mFrame = new ArrayList<>();

    public BleSyncManager(Context context, ISyncDataCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Replaces the receiver for all later events, including frames still being assembled.
     */
    public void setISyncDataCallback(ISyncDataCallback callback) {
        mCallback = callback;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * 连接设备
     */
    public void connect(BluetoothDevice device) {
        mDevice = device;
        // Passing false makes a direct connection attempt rather than a background auto-connect;
        // the result arrives in onConnectionStateChange.
        mGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    /**
     * 发送命令帧
     */
    public void SendDataToDevice(int[] data) {
        // Each int is narrowed to its low 8 bits, so 0xaa becomes the byte -86 and goes on air as
        // 0xaa.
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        // Requires a completed service discovery that found a writable characteristic.
        mWriteCharacteristic.setValue(bytes);
        mGatt.writeCharacteristic(mWriteCharacteristic);
    }

    public void stop() {
        if (mGatt != null) {
            // disconnect comes before close, and mGatt is cleared, so calling stop a second time
            // does nothing.
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Only the connected state starts discovery; other state changes are ignored.
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic notify = null;
            // Each matching characteristic overwrites the last one, so the last writable and the
            // last notifying characteristic found are used. One characteristic can fill both
            // roles.
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int properties = c.getProperties();
                    if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        mWriteCharacteristic = c;
                    }
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = c;
                    }
                }
            }
            // Without a notifying characteristic no descriptor is written, so onConnectSuccessed
            // is never called.
            if (notify != null) {
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Enabling notifications needs both the local flag and this write to the device's
                // configuration descriptor. Its completion arrives in onDescriptorWrite.
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Readiness is reported only after notifications are enabled, so replies to the first
            // command are not lost. The status argument is not examined.
            mCallback.onConnectSuccessed();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (byte b : characteristic.getValue()) {
                // Masking turns signed bytes into 0..255, for example -13 into 0xf3, so the length
                // byte compares correctly.
                mFrame.add(b & 0xff);
                // Header, command, length byte, payload, checksum: whole at 4 + payload length.
                if (mFrame.size() > 2 && mFrame.size() == 4 + mFrame.get(2)) {
                    // The frame is copied before the buffer is cleared, so the callback keeps a
                    // stable list. Any bytes that follow in the same notification start the next
                    // frame.
                    ArrayList<Integer> frame = new ArrayList<>(mFrame);
                    mFrame.clear();
                    onFrame(frame);
                }
            }
        }
    };

    private void onFrame(ArrayList<Integer> frame) {
        StringBuilder text = new StringBuilder();
        // Index 1 holds the command. The payload runs from index 3 up to, but not including, the
        // checksum at the last index.
        switch (frame.get(1)) {
            case 0x04:
                for (int i = 3; i < frame.size() - 1; i++) {
                    // Payload bytes become two-digit lowercase hex, so 0x12, 0x0a gives "120a".
                    text.append(String.format("%02x", frame.get(i)));
                }
                mCallback.onGetDeviceID(text.toString());
                break;
            case 0x02:
                for (int i = 3; i < frame.size() - 1; i++) {
                    // Payload bytes become decimal numbers joined by dots, so 1, 2 gives "1.2".
                    text.append(i > 3 ? "." : "").append(frame.get(i));
                }
                mCallback.onGetVersion(text.toString());
                break;
            case 0x1a:
                // The whole frame is passed on, including the header, the length byte and the
                // checksum.
                mCallback.onGetDeviceRealtimeData(frame);
                break;
            default:
                mCallback.onGetOtherDatas(frame);
                break;
        }
    }
}
