/*
 * A background thread reads the stored speed, carden and circle values once a second. When speed
 * is positive, it broadcasts them as an int array whose third element is how far the circle value
 * moved since the previous read. The loop ends once onDestroy clears isRun.
 */
package com.evvatec.codoon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evvatec.codoon.utils.Utils;

public class BlueService extends Service{


	private int nowCir = 0; //当前圈卡累加值
	private volatile boolean isRun = true;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 每个服务实例只开一个发送线程
		send();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 
	 * 后台线程发送数据<br>
	 */
	private void send()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Polls the stored values once a second until onDestroy clears isRun.
				while(isRun)
				{
					try {
						int speed = Utils.getIntpreference(getApplicationContext(), "speed", 0);
						int taPing = Utils.getIntpreference(getApplicationContext(), "carden", 0);
						int circleNum = Utils.getIntpreference(getApplicationContext(), "circle", 0);
						
						// nowCir starts at 0, so the first pass sends the whole stored count.
						// Reads of 12 and then 15 give 3, and Math.abs turns a drop from 15 to 2
						// into 13.
						int[] data = {speed,taPing,Math.abs(circleNum-nowCir)};
						if(speed>0)
						{
							Intent intent = new Intent();
							intent.setAction("com.evvatec.bluethoot");
							intent.putExtra("data", data);
							sendBroadcast(intent);
						}
						// nowCir is updated even in a second with no broadcast, so that second's
						// change is not carried into the next one.
						nowCir = circleNum;
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
	}

	@Override
	public void onDestroy() {
		isRun = false;
	}
	
}
