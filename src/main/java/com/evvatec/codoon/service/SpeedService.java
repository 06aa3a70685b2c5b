/*
 * A background thread copies the stored speed and carden values into MyApplication fields once a
 * second. It also adds the growth of the stored circle total to MyApplication.circleNum, then has
 * the handler broadcast a speed update. The broadcast has no extras, so receivers get the values
 * only through these shared fields. The loop ends once onDestroy clears isRun.
 */
package com.evvatec.codoon.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evvatec.codoon.app.MyApplication;
import com.evvatec.codoon.utils.Utils;

public class SpeedService extends Service{

	private boolean isRun = true;
	private int nowCir = 0; //上次读到的圈数累加值
	/**
	 * 实例化Handler，用来处理消息循环
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("========intentfsdf========ppp"+MyApplication.speed);
			Intent intent = new Intent();
			intent.setAction("com.evvatec.speed");
			sendBroadcast(intent);
		};
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 每个服务实例只开一个读取线程
		addCount();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("========intentfsdf========");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 
	 * 每秒读取一次速度数据，并由 handler 发送一则广播<br>
	 */
	public void addCount() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				while (isRun) {

					try {
					
						MyApplication.speed = Utils.getIntpreference(
								getApplicationContext(), "speed", 0);
						MyApplication.tp = Utils.getIntpreference(
								getApplicationContext(), "carden", 0);// 是否有数据
						int circle = Utils.getIntpreference(getApplicationContext(), "circle", 0);
						// The stored value is the device's running total, so only its change
						// since the last pass is added: 12 after 9 adds 3.
						MyApplication.circleNum += circle - nowCir;
						// nowCir starts at 0, so the first pass adds the whole stored total to
						// circleNum.
						nowCir = circle;

						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A message is posted on every pass, so a broadcast goes out even when the
					// read threw.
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
