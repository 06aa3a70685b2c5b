/*
 * Each start command runs a Bluetooth LE device scan. The handler is given to BlueToothUtils, so
 * scan results come back as messages on it. When a new device is reported, the service broadcasts
 * it and then stops the scan and itself. On a device without BLE support, no scanner is created
 * and nothing else happens.
 */
package com.evvatec.codoon.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;

import com.evvatec.codoon.utils.BlueToothUtils;
import com.evvatec.codoon.utils.MobileUtil;

public class BlueConectService extends Service{

	public BlueToothUtils utl = null;
	
	
	/**
	 * handler<br>
	 * 用来接收消息，来发送广播更新UI线程<br>
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only GET_NEW_DEVICE is acted on. Its obj must be Parcelable or the cast throws.
			if (msg.what == BlueToothUtils.GET_NEW_DEVICE) {
				Intent intent = new Intent();
				intent.setAction("com.evvatec.bluethootdevice");
				intent.putExtra("device", (Parcelable)msg.obj);
				sendBroadcast(intent);
				destroy();
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		scanDevice();
		return super.onStartCommand(intent, flags, startId);
	}

	private void scanDevice() {
		if (MobileUtil.isSupportBLEDevice()) {
			// Every start command builds a new scanner and overwrites utl, so destroy and
			// onDestroy act only on the latest scanner.
			utl =  new BlueToothUtils(handler);
			utl.scanDevice(getApplicationContext());	
			
		}
	}
	public void destroy()
	{
		utl.stopSeartch();
		utl.setNull();
		stopSelf();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// utl 仅在设备支持 BLE 时才被创建
		if (utl != null) {
			utl.stopSeartch();
		}
		
	}
}
