/*
 * Broadcasts once after three idle minutes, meaning no stored speed or carden above zero. A
 * background thread posts a message every second. The handler runs on the thread that created the
 * service and resets the count whenever data is present.
 */
package com.evvatec.codoon.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evvatec.codoon.utils.Utils;

public class CountService extends Service {

	private int count = 0;
	private boolean isRun = true;
	/**
	 * 实例化Handler，用来处理消息循环
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int speed = Utils.getIntpreference(getApplicationContext(), "speed", 0);
			int taPing = Utils.getIntpreference(getApplicationContext(), "carden", 0);// 是否有数据
			if (speed > 0 || taPing > 0)
				count = 0;

			count++;
			// The == test fires once per idle stretch. The count keeps rising past 180 until data
			// or a new start command resets it.
			if (count == 180) {
				Intent intent = new Intent();
				intent.setAction("com.evvatec.count");
				sendBroadcast(intent);

			}
		};
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 每个服务实例只开一个计时线程
		addCount();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("=========intentintentintentintent===============");
		// A new start command restarts the idle period from zero.
		count = 0;
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 
	 * handler 每3分钟发送一则广播<br>
	 */
	public void addCount() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				while (isRun) {

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	@Override
	public void onDestroy() {
		isRun = false;
	}
}
