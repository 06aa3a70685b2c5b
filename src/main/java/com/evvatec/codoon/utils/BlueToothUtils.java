/*
 * Finds the COD_MB band over Bluetooth and connects the app-wide sync manager to it. scanDevice
 * starts an LE search through DisconveryManager. A result matching the stored bound address (while
 * the "bind" preference is "1"), or otherwise named COD_MB, stops the search and posts
 * GET_NEW_DEVICE to the Handler given to the constructor. An LE result without a name switches to
 * classic discovery, whose receiver restarts discovery whenever it finishes, until stopSeartch.
 * conectDevice creates or re-targets MyApplication.mSyncDeviceDataManager with a callback that
 * stores address, ID, version and realtime values in preferences. scanDevice must run first, since
 * it sets mContext.
 */
package com.evvatec.codoon.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarilor.ble.BleSyncManager;
import com.drarilor.ble.DisconveryManager;
import com.drarilor.data.CODMBCommandData;
import com.drarilor.data.ISyncDataCallback;
import com.evvatec.codoon.app.MyApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 扫描蓝牙，获取版本,and so on...
 */
public class BlueToothUtils {
    /**
     * Action used by sendFindDeviceBroadcast, which carries the device under the "device" extra.
     */
    public static final String FIND_NEW_DEVICE_ACTION_STRING = "com.evvatec.find.bluetoothdevice";//发现新设备
    /**
     * Broadcast by onGetVersion after the version is stored under the "Version" preference.
     */
    public static final String GET_DEVICE_VERSION = "com.evvatec.get.device.version";//获取设备版本
    private final String TAG = BlueToothUtils.class.getSimpleName();
    /**
     * Sent to the caller's handler by onConnectSuccessed.
     */
    public static final int CHANGE_COMMAND_STATE = 1;
    /**
     * The what of the message whose obj is the BluetoothDevice found by either scan path.
     */
    public static final int GET_NEW_DEVICE = 88;
    /**
     * Static, so shared by all instances: set by scanDevice, cleared when the LE scan finds its
     * device or by stopSeartch; a classic-discovery hit leaves it unchanged.
     */
    private static boolean isScanning = false;
    private final int COMMAND_RESULT = 2;
    private final int GET_REAL_TIME = 3;
    private Context mContext;
    private boolean isScan = false; //是否处在扫描状态
    private Handler handler = null;
    private BluetoothDevice mDevice;// 连接的设备
    /**
     * Read from the "DeviceAddress" preference that onConnectSuccessed saves, so a connected band
     * becomes the one the next bound-mode scan accepts.
     */
    private String bindedMac = null;
    private int deviceIndex = 0;
    private int scanCount = 1;
    /**
     * Static; each scanDevice stops the previous search and replaces it with one that reports to
     * the calling instance's callback.
     */
    public static DisconveryManager mDisconveryManager;
    /**
     * Message code on which mHandler sends the version command.
     */
    private final int GET_VERSION = 0x2b67;
    //扫描的所有设备
    private ArrayList<BluetoothDevice> connectedDevice = new ArrayList<>();
    /**
     * Bound to the constructing thread's Looper. On GET_VERSION it first builds the shared sync
     * manager if it is missing, using mContext from scanDevice, then asks the device for its type
     * and version.
     */
    private Handler mHandler;


    public BlueToothUtils(Handler _handler) {
        this.handler = _handler;
        Log.d(TAG, "  handler=" + handler);
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (MyApplication.mSyncDeviceDataManager == null) {
                    conectDevice(mContext);
                }
                if (msg.what == GET_VERSION) {//获取版本
                    //发送命令，获取版本
                    MyApplication.mSyncDeviceDataManager.SendDataToDevice(CODMBCommandData.getPostDeviceTypeVersion());
                }
                return false;
            }
        });
    }

    /**
     * After this, scan hits still stop the search but no longer post GET_NEW_DEVICE.
     */
    public void setNull() {
        handler = null;
    }

    /**
     * 扫描设备和权限开启
     */

    public void scanDevice(Context context) {
        // A scan already running is only logged; the previous DisconveryManager is stopped below
        // before the new one starts.
        if (isScanning) {
            Log.d("enlong", "once start scan again");
        }
        // The found-device list and the bound address are reset for every scan.
        connectedDevice.clear();
        this.mContext = context;
        // 获取上次绑定的设备
        bindedMac = Utils.getpreference(context, "DeviceAddress");
        Log.d(TAG, "------bindMac--------" + bindedMac);

        final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (device != null) {
                    // Read for each result, so a "bind" change made during the scan (as below)
                    // takes effect on the next result.
                    String isBind = Utils.getpreference(mContext, "bind");//是否已绑定
                    // Bound mode: only the stored address counts, and other devices are ignored.
                    if (isBind.equals("1")) {
                        Log.d(TAG, "bind device = " + bindedMac + " cur =" + device.getAddress());
                        if (bindedMac != null && device.getAddress().equals(bindedMac)) {
                            mDisconveryManager.stopSearch();
                            isScanning = false;
                            if (handler != null) {
                                sendGetNewDeviceMessage(device);
                            }
                        } else if (bindedMac == null) {//没有绑定设备
                            // With no stored address, bound mode is dropped, so later results are
                            // judged by name instead.
                            Utils.savePreference(mContext, "bind", "2");//未绑定状态
                        }
                    } else {//扫描普通设备

                        Log.d(TAG, "device name=" + device.getName());

                        // An LE result without a name stops the LE search and falls back to
                        // classic discovery; isScanning stays true.
                        if (device.getName() == null) {
                            mDisconveryManager.stopSearch();
                            scanByClassic();
                        } else if (device.getName().equals("COD_MB")) {

                            Log.d(TAG, "------bindMac--------" + bindedMac + " isBind=" + isBind + "  device=" + device + "  name=" + device.getName());
                            mDisconveryManager.stopSearch();
                            isScanning = false;

                            if (handler != null) {
                                sendGetNewDeviceMessage(device);
                            }

                            // BluetoothDevice equality compares addresses, so one band is listed
                            // once.
                            if (!connectedDevice.contains(device)) {
                                connectedDevice.add(device);
                            }
                        }
                    }
                }
            }
        };
        if (mDisconveryManager != null) {
            mDisconveryManager.stopSearch();
        }
        mDisconveryManager = new DisconveryManager(mContext, scanCallback);
        isScanning = true;
         mDisconveryManager.startSearch();
    }

    /**
     * 传统蓝牙的扫描方式
     */
    protected void scanByClassic() {
        // Listens for found devices and for the end of discovery; the receiver stays registered
        // until stopSeartch unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Uses mContext, so scanDevice must have run first.
        mContext.registerReceiver(mReceiver, filter);
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    /**
     * 返回设备信息
     */
    public void conectDevice(final Context context) {

        ISyncDataCallback syncDataCallback = new ISyncDataCallback() {

            @Override
            public void onSyncDataProgress(int progress) {
            }

            @Override
            public void onNullData() {
            }

            @Override
            public void onGetDeviceTime(String deviceTime) {

            }

            /**
             * 	连接成功
             */
            @Override
            public void onConnectSuccessed() {

                handler.sendEmptyMessage(CHANGE_COMMAND_STATE);
                BluetoothDevice _device = MyApplication.mSyncDeviceDataManager.getDevice();
                // Saving the address makes it bindedMac for the next scanDevice.
                Utils.savePreference(context, "DeviceAddress", _device.getAddress());
                Log.d(TAG, "------save _device--------" + _device);

            }

            @Override
            public void onGetOtherDatas(ArrayList<Integer> datas) {

            }

            /**
             * 	超时
             */
            @Override
            public void onTimeOut() {

                // The shared sync manager is stopped here but not recreated.
                MyApplication.mSyncDeviceDataManager.stop();

            }


            @Override
            public void onGetDeviceRealtimeData(ArrayList<Integer> mdatas) {

                // Values stay 0 unless the list has ten or more entries.
                int[] datas = new int[3];
                if (mdatas.size() > 9) {
                    // Big-endian pairs in tenths: bytes 3 and 4 of 1 and 50 give 1*256+50 = 306,
                    // stored as 30 after 30.6 is truncated. Cadence uses bytes 5 and 6 the same
                    // way; bytes 7 and 8 are stored unscaled.
                    int speed = mdatas.get(3) * 256 + mdatas.get(4);

                    datas[0] = (int) (speed * 1.0f / 10);

                    int cadence = mdatas.get(5) * 256 + mdatas.get(6);

                    datas[1] = (int) (cadence * 1.0f / 10);

                    datas[2] = mdatas.get(7) * 256 + mdatas.get(8);

                }
                if (context != null) {
                    Utils.saveIntPreference(context, "speed", datas[0]);
                    Utils.saveIntPreference(context, "carden", datas[1]);
                    Utils.saveIntPreference(context, "circle", datas[2]);
                    // Marks the band as bound, so the next scan accepts only the saved address.
                    Utils.savePreference(context, "bind", "1");
                }

                Log.d(TAG, "**---------send reply broadcast------------**");
                Intent _intent = new Intent();
                _intent.setAction("com.evvatec.realtime.reply");
                // Sent even when no values were parsed.
                context.sendBroadcast(_intent);
            }

            @Override
            public void onBindSucess() {

            }

            @Override
            public void onClearDataSuccessed() {

            }

            @Override
            public void onSendCommandError(BluetoothAdapter sendError) {


            }

            /**
             * 	时间同步成功
             */
            @Override
            public void onUpdateTimeSuccessed() {

            }

            @Override
            public void onBattery(int soc) {

            }

            @Override
            public void onUpdateAlarmReminderSuccessed() {

            }

            @Override
            public void onSyncDataOver(JSONArray jsonarray,ByteArrayOutputStream bas) {
                // 以十六进制输出同步到的原始数据
                byte[] datas = bas.toByteArray();
                StringBuffer sBuffer = new StringBuffer();
                for (int i = 0; i < datas.length; i++) {
                    // A newline goes before bytes 5, 11, 17 and so on, so the first line holds
                    // five bytes and later lines six.
                    if ((i + 1) % 6 == 0) {
                        sBuffer.append("\n");
                    }
                    Log.d("writeData", "datas i =" + Integer.toHexString(datas[i]) + "  byte i=" + Byte.toString(datas[i]));
                    // Masking with 0xff prints a byte as at most two digits: -1 prints as ff here
                    // but as ffffffff in the log line above.
                    sBuffer.append(Integer.toHexString(datas[i] & 0xff) + "   ");
                }
            }

            @Override
            public void onSyncDataOver(long[] datas, ByteArrayOutputStream baos) {

            }

            @Override
            public void onGetUserInfo(int height, int weight, int age,
                                      int sex, int stride_calibration,
                                      int gps_stride_calibration, int sport_type, int step_of_target) {


            }

            @Override
            public void onTimeOut(BluetoothDevice device) {
                // Stops the shared manager, as the no-argument onTimeOut does.
                MyApplication.mSyncDeviceDataManager.stop();
            }

            /**
             * 获取到手环的版本号
             */
            @Override
            public void onGetVersion(String deviceVersion) {

                if (context != null) {
                    Utils.savePreference(context, "Version", deviceVersion);
                }
                Intent _intent = new Intent();
                _intent.setAction(GET_DEVICE_VERSION);
                // The broadcast carries no extras; the version itself is available through the
                // "Version" preference.
                context.sendBroadcast(_intent);
            }

            /**
             * 获取到手环的id号
             */
            @Override
            public void onGetDeviceID(String deviceID) {
                Log.d(TAG, "onGetDeviceID():" + deviceID);
                // Asking for the version as soon as the ID arrives chains into onGetVersion.
                MyApplication.mSyncDeviceDataManager.SendDataToDevice(CODMBCommandData.getPostDeviceTypeVersion());
                if (context != null) {
                    Utils.savePreference(context, "DeviceID", deviceID);
                }

            }
        };

        // The manager is shared through MyApplication and created once from the application
        // context; later calls only swap in this callback, so events reach the most recent
        // caller's context and handler.
        if (MyApplication.mSyncDeviceDataManager == null) {
            MyApplication.mSyncDeviceDataManager = new BleSyncManager(context.getApplicationContext(), syncDataCallback);
        } else {
            MyApplication.mSyncDeviceDataManager.setISyncDataCallback(syncDataCallback);
        }
    }

    /**
     * 发送发现新设备的消息
     *
     * @param device
     */
    private void sendGetNewDeviceMessage(BluetoothDevice device) {
        // Callers check handler for null first, since obtainMessage is called on it.
        Message message = handler.obtainMessage();
        message.obj = device;
        message.what = GET_NEW_DEVICE;
        handler.sendMessage(message);
    }

    /**
     * broadcast communicate
     */
    private void sendFindDeviceBroadcast(Context context, BluetoothDevice device) {
        Intent _intent = new Intent();
        _intent.setAction(FIND_NEW_DEVICE_ACTION_STRING);
        _intent.putExtra("device", device);
        context.sendBroadcast(_intent);
    }


    public void stopSeartch() {
        Log.d("enlong", "stop seartch");
        isScanning = false;
        if (mDisconveryManager != null) {
            mDisconveryManager.stopSearch();
        }
        try {
            // unregisterReceiver throws when the receiver was never registered, as when classic
            // discovery never started; that exception is ignored, as is any from cancelDiscovery.
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception ex) {
        }
        try {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        } catch (Exception e) {
        }

    }


    /**
     * 广播接收器
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_FOUND hits are filtered to LE devices named COD_MB, ignoring case, and then
            // posted; DISCOVERY_FINISHED starts discovery again.
            String action = intent.getAction();
            // 获得已经搜索到的设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 只处理名为COD_MB的BLE设备
                if ((device.getType() == BluetoothDevice.DEVICE_TYPE_LE) && device.getName() != null && device.getName().equalsIgnoreCase("COD_MB")) {
                    if (!connectedDevice.contains(device)) {
                        connectedDevice.add(device);
                    }

                    if (handler != null) {
                        sendGetNewDeviceMessage(device);
                    }

                    // Stops discovery once a matching band has been reported.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                // 搜索结束，重新开始搜索
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
            }
        }
    };


}
