package com.evvatec.codoon.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.drarilor.ble.BleSyncManager;
import com.drarilor.data.CODMBCommandData;
import com.evvatec.codoon.app.MyApplication;

public class BlueRealTimeService extends Service {

	private final String TAG = this.getClass().getName();
	public static BleSyncManager mSyncDeviceDataManager;
	// Volatile: set on the main thread and read in the sending thread's loop.
	private volatile boolean isRun = true;
	private volatile boolean canGetData = true;
	private long startCommandTime = 0;
	private volatile boolean getVersion = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered once per service instance and unregistered in onDestroy.
		if (receiver == null) {
			receiver = new ReceiveReplyBroadcast();
			IntentFilter intentFilter= new IntentFilter(); 
			intentFilter.addAction("com.evvatec.realtime.reply");
			intentFilter.addAction("com.evvatec.get.device.version");
			registerReceiver(receiver, intentFilter);
		}
		// 每个服务实例只开一个取数线程
		getData();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "---------------onStartCommand---------");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 获取实时数据 后台进行
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loops until onDestroy clears isRun. A command goes out only after the version
				// broadcast has arrived and the previous command was answered.
				while (isRun) {

					try {
						if (MyApplication.mSyncDeviceDataManager != null && canGetData && getVersion) {

							// Cleared before sending so at most one request is outstanding until
							// the realtime reply broadcast, or a failed send below, sets it again.
							canGetData = false;
							if (startCommandTime > 0) {
								long diffTime = System.currentTimeMillis() - startCommandTime;
								// Keeps commands at least 1000 ms apart. If the last one went out
								// 300 ms ago, this sleeps 700 ms.
								if (diffTime < 1000){
									Thread.sleep(1000 - diffTime);
								}
							}
							startCommandTime = System.currentTimeMillis();
							Log.d(TAG, "-----------send get data command----");
							MyApplication.mSyncDeviceDataManager
									.SendDataToDevice(CODMBCommandData
											.getPostRealTimeData());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// 未能发出请求，下一轮重发
						canGetData = true;
					}
					
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		isRun = false;
		stopSelf();
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private ReceiveReplyBroadcast receiver;

	public class ReceiveReplyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			Log.d(TAG, " get receiver actionStr =" + actionStr);

			if (actionStr
					.equalsIgnoreCase("com.evvatec.realtime.reply")) {
				
				// A reply allows the next request to be sent.
				canGetData = true;

			} else if (actionStr
					.equalsIgnoreCase("com.evvatec.get.device.version")) {
				
				// Requests start only after the device version is received.
				getVersion = true;
			}
		}

	}
}
