/*
 * Checks that HandlerCallback.handleMessage sends each message code to its hook with values from
 * the message. The test sends a fixed series of messages and then compares the list of recorded
 * calls with the expected order.
 */
package com.drarilor.data;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandlerCallbackTest {

    /**
     * One entry per hook call, in call order. The final assertion compares this whole list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Every hook appends a tag and its arguments, so both the routing and the values passed can be
     * checked.
     */
    private final HandlerCallback callback = new HandlerCallback() {
        public void others() { calls.add("others"); }
        public void bluetoothIsNotEnabled() { calls.add("notEnabled"); }
        public void noBluetoothFun() { calls.add("noBluetooth"); }
        public void nullDataError() { calls.add("nullData"); }
        public void timeout() { calls.add("timeout"); }
        public void getVersion(String version) { calls.add("version " + version); }
        public void getDeviceId(String msg) { calls.add("id " + msg); }
        public void getBattery(int byteOutput) { calls.add("battery " + byteOutput); }
        public void connectSuccess(BluetoothDevice device) { calls.add("connect " + device.getAddress()); }
        public void bindSuccess(BluetoothDevice device) { calls.add("bind " + device.getAddress()); }
        public void syncDataProgress(int byteOutput) { calls.add("progress " + byteOutput); }
        public void syncSportDataAction(String respStr, byte[] byteOutput) {
            calls.add("sport " + respStr + " " + Arrays.toString(byteOutput));
        }
        public void syncUserInfoSuccess() { calls.add("userInfo"); }
        public void syncUserAlarmSuccess() { calls.add("alarm"); }
    };

    /**
     * Calls handleMessage directly, so each message is handled at once, without a Looper. A Bundle
     * is attached only when one is given.
     */
    private void send(int what, Bundle data, int arg1) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        if (data != null) {
            msg.setData(data);
        }
        callback.handleMessage(msg);
    }

    @Test
    public void eachCodeReachesItsCallbackWithItsValues() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        Bundle withDevice = new Bundle();
        // The connect and bind codes read the device from DEVICE_KEY.
        withDevice.putParcelable(HandlerCallback.DEVICE_KEY, device);
        Bundle text = new Bundle();
        text.putString(HandlerCallback.SYNC_DATA_KEY, "v1");
        Bundle sport = new Bundle();
        sport.putString(HandlerCallback.SYNC_DATA_KEY, "ok");
        // The sport code reads a string and a byte array from two keys.
        sport.putByteArray(HandlerCallback.SYNC_DATA_BYTE_OUTPUT_KEY, new byte[]{1, 2});
        Bundle battery = new Bundle();
        // The battery code reads an int under the same key that holds strings for the ID and the
        // version.
        battery.putInt(HandlerCallback.SYNC_DATA_KEY, 80);

        send(HandlerCallback.CONNECT_SUCCESS, withDevice, 0);
        send(HandlerCallback.BIND_SUCCESS, withDevice, 0);
        send(HandlerCallback.SYNC_SPORT_DATA, sport, 0);
        send(HandlerCallback.SYNC_USER_INFO_DATA_SUCCESS, null, 0);
        send(HandlerCallback.SYNC_USER_ALARM_SUCCESS, null, 0);
        send(HandlerCallback.GET_BATTERY, battery, 0);
        // Without data, the battery value is read as 0, and "battery 0" is expected.
        send(HandlerCallback.GET_BATTERY, null, 0);
        send(HandlerCallback.GET_DEVICE_ID, text, 0);
        // Without data, the ID is read as null, and "id null" is expected.
        send(HandlerCallback.GET_DEVICE_ID, null, 0);
        send(HandlerCallback.GET_DEVICE_VERSION, text, 0);
        send(HandlerCallback.NULL_DATA, null, 0);
        send(HandlerCallback.NO_BLUE_FUNCTION, null, 0);
        send(HandlerCallback.BLUETOOTH_IS_NOT_ENABLED, null, 0);
        send(HandlerCallback.TIME_OUT, null, 0);
        // Progress comes from arg1, 42, not from the bundle's 80.
        send(HandlerCallback.SYNC_SPORT_DATA_PROGRESS, battery, 42);
        // CONNECT_DEVICE has no hook of its own and ends in others, like the unknown code 99.
        send(HandlerCallback.CONNECT_DEVICE, withDevice, 0);
        send(99, null, 0);

        // 17 messages produce 17 entries in sending order. The two GET_BATTERY and the two
        // GET_DEVICE_ID messages each log separately.
        assertEquals(Arrays.asList("connect 00:11:22:33:44:55", "bind 00:11:22:33:44:55", "sport ok [1, 2]",
                "userInfo", "alarm", "battery 80", "battery 0", "id v1", "id null", "version v1", "nullData",
                "noBluetooth", "notEnabled", "timeout", "progress 42", "others", "others"), calls);
    }
}
