/*
 * Reports BLE support by loading each GATT-related framework class by name; any missing class
 * makes isSupportBLEDevice return false.
 */
package com.evvatec.codoon.utils;

/**
 * 机器
 */
public class MobileUtil {
    public static boolean isSupportBLEDevice() {
        boolean flag = true;
        try {
            Class.forName("android.bluetooth.BluetoothGatt");
            Class.forName("android.bluetooth.BluetoothGattCallback");
            Class.forName("android.bluetooth.BluetoothGattCharacteristic");
            Class.forName("android.bluetooth.BluetoothGattDescriptor");
            Class.forName("android.bluetooth.BluetoothGattService");
            // The checks stop at the first class that cannot be found.
            Class.forName("android.bluetooth.BluetoothProfile");
        } catch (ClassNotFoundException e) {
            flag = false;
        }

        return flag;

    }

}
