/*
 * Routes Handler messages to abstract callbacks that a subclass implements. The route depends on
 * Message.what. Payloads are read from the message's Bundle under the key constants, except sync
 * progress, which comes from arg1. Codes with no case go to others(), including CONNECT_DEVICE
 * (0). handleMessage always returns false, so the Handler still runs its own handleMessage after
 * each callback.
 */
package com.drarilor.data;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

public abstract class HandlerCallback implements Handler.Callback {

    /**
     * These are Bundle keys. "device" holds a Parcelable BluetoothDevice, "data" holds a String
     * or, for battery, an int, and "byte_output" holds a byte array.
     */
    public static final String DEVICE_KEY = "device";
    public static final String SYNC_DATA_KEY = "data";
    public static final String SYNC_DATA_BYTE_OUTPUT_KEY = "byte_output";

    /**
     * These are the Message.what codes that the senders set and that the switch below dispatches
     * on.
     */
    public static final int CONNECT_DEVICE = 0;
    public static final int CONNECT_SUCCESS = 1;
    public static final int BIND_SUCCESS = 2;
    public static final int SYNC_SPORT_DATA = 3;
    public static final int SYNC_USER_INFO_DATA_SUCCESS = 4;
    public static final int SYNC_USER_ALARM_SUCCESS = 5;
    public static final int GET_BATTERY = 6;
    public static final int GET_DEVICE_ID = 7;
    public static final int GET_DEVICE_VERSION = 8;
    public static final int NULL_DATA = 9;
    public static final int NO_BLUE_FUNCTION = 10;
    public static final int BLUETOOTH_IS_NOT_ENABLED = 11;
    public static final int TIME_OUT = 12 ;
    public static final int SYNC_SPORT_DATA_PROGRESS = 13 ;

    public abstract void others();

    /**
     * 移动设备蓝牙未打开
     */
    public abstract void bluetoothIsNotEnabled();

    /**
     * 移动设备不支持蓝牙功能
     */
    public abstract void noBluetoothFun();

    /**
     * 验证数据为空，请重新连接设备
     */
    public abstract void nullDataError();

    /**
     *  连接超时
     */
    public abstract void timeout();
    /**
     * 获取设备版本号
     */
    public abstract void getVersion(String version);

    /**
     * 获取设备id
     */
    public abstract void getDeviceId(String msg);

    /**
     * 获取电池电量
     */
    public abstract void getBattery(int byteOutput);


    /**
     * 设备连接成功
     */
    public abstract void connectSuccess(BluetoothDevice device);

    /**
     * 设备绑定成功
     */
    public abstract void bindSuccess(BluetoothDevice device);

    /**
     * 同步运动数据进度
     */
    public abstract void syncDataProgress(int byteOutput);

    /**
     * 同步运动数据指令
     */
    public abstract void syncSportDataAction(String respStr, byte[] byteOutput);

    /**
     * 同步用户信息成功
     */
    public abstract void syncUserInfoSuccess();

    /**
     * 同步用户闹钟成功
     */
    public abstract void syncUserAlarmSuccess();


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CONNECT_SUCCESS:
                connectSuccess(getDeviceFromMsg(msg));
                break;

            case BIND_SUCCESS:
                bindSuccess(getDeviceFromMsg(msg));
                break;

            case SYNC_SPORT_DATA:
                // Sport sync is the only case that passes both a String under "data" and a byte
                // array under "byte_output".
                syncSportDataAction(getDataFromMsg(msg), getByteArrayDataFromMsg(msg));
                break;

            case SYNC_USER_INFO_DATA_SUCCESS:
                syncUserInfoSuccess();
                break;

            case SYNC_USER_ALARM_SUCCESS:
                syncUserAlarmSuccess();
                break;

            case GET_BATTERY:
                // The battery level is read as an int under the same "data" key that other cases
                // read as a String. Bundle.getInt gives 0 when the key is absent.
                getBattery(msg.getData().getInt(SYNC_DATA_KEY));
                break;

            case GET_DEVICE_ID:

                getDeviceId(getDataFromMsg(msg));
                break;

            case GET_DEVICE_VERSION:
                getVersion(getDataFromMsg(msg));
                break;

            case NULL_DATA:
                nullDataError();
                break;

            case NO_BLUE_FUNCTION:
                noBluetoothFun();
                break;

            case BLUETOOTH_IS_NOT_ENABLED:
                bluetoothIsNotEnabled();
                break;

            case TIME_OUT:
                timeout();
                break ;

            case SYNC_SPORT_DATA_PROGRESS:
                // Progress travels in msg.arg1, not in the Bundle, so senders must set arg1 for
                // this code.
                syncDataProgress(msg.arg1);
                break;

            default:
                others();
                break;
        }
        // Returning false marks the message as not fully handled, so the Handler's own
        // handleMessage runs too.
        return false;
    }

    /**
     * 从msg中获取蓝牙设备
     */
    private BluetoothDevice getDeviceFromMsg(Message msg) {
        // The result is null if no bundle is present or nothing is stored under "device".
        // Callbacks must accept a null device.
        return msg.getData() != null ? msg.getData().getParcelable(DEVICE_KEY) : null;
    }

    /**
     * 从msg中获取返回字符串
     */
    private String getDataFromMsg(Message msg) {
        // The result is null if the bundle is absent or if "data" holds no String.
        return msg.getData() != null ? msg.getData().getString(SYNC_DATA_KEY) : null;
    }

    private byte[] getByteArrayDataFromMsg(Message msg) {
            return msg.getData() != null ? msg.getData().getByteArray(SYNC_DATA_BYTE_OUTPUT_KEY) : null;
    }


}
