/*
 * Receives what the sync manager learns from the device. BleSyncManager calls onConnectSuccessed,
 * onGetDeviceID, onGetVersion, onGetDeviceRealtimeData and onGetOtherDatas. onSyncDataOver and
 * onTimeOut are overloaded, so implementers must provide every variant.
 */
package com.drarilor.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 同步管理器回调设备返回的数据
 */
public interface ISyncDataCallback {

    void onSyncDataProgress(int progress);

    void onNullData();

    void onGetDeviceTime(String deviceTime);

    void onConnectSuccessed();

    void onGetOtherDatas(ArrayList<Integer> datas);

    void onTimeOut();

    /**
     * Gets the complete frame as unsigned values, including the header, the length byte and the
     * checksum.
     */
    void onGetDeviceRealtimeData(ArrayList<Integer> mdatas);

    void onBindSucess();

    void onClearDataSuccessed();

    void onSendCommandError(BluetoothAdapter sendError);

    void onUpdateTimeSuccessed();

    void onBattery(int soc);

    void onUpdateAlarmReminderSuccessed();

    void onSyncDataOver(JSONArray jsonarray, ByteArrayOutputStream bas);

    void onSyncDataOver(long[] datas, ByteArrayOutputStream baos);

    void onGetUserInfo(int height, int weight, int age, int sex, int stride_calibration,
                       int gps_stride_calibration, int sport_type, int step_of_target);

    void onTimeOut(BluetoothDevice device);

    /**
     * A dotted decimal string built from the payload bytes, such as "1.2".
     */
    void onGetVersion(String deviceVersion);

    /**
     * The payload bytes as a lowercase hex string.
     */
    void onGetDeviceID(String deviceID);
}
