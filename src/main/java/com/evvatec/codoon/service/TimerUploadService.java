/*
 * Uploads every stored data item once per configured interval, 3 minutes by default, and clears
 * storage when all uploads of a round succeed. A one-second ticker thread counts up to min*60 and
 * then posts to handler. handler reads datacount and starts one upload thread for each dataN
 * entry. Each upload that succeeds posts to uploadhandler, which counts successes in uploaded.
 * Both handlers run on the thread that created the service, so uploaded is changed on only that
 * one thread.
 */
package com.evvatec.codoon.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evvatec.codoon.utils.JsonUtils;
import com.evvatec.codoon.utils.Utils;

public class TimerUploadService extends Service {
 private int count=0;
 private int uploaded=0;// 本轮已上传成功的条数
 private volatile boolean isRun = true;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 每个服务实例只开一个定时线程
		timerToupload();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	  private Handler handler = new Handler() { //上传本地保存的全部数据后清空
	        @Override
	        public void handleMessage(Message msg) {
	        	int datacount = Utils.getIntpreferenceData(getApplicationContext(), "datacount", 0);
	        	if(datacount > 0){
	        		// Reset at the start of each round so that uploadhandler counts only this
	        		// round's successes.
	        		uploaded = 0;
	        		for(int i = 0; i<datacount;i++){
	        			upload(Utils.getpreferenceData(getApplicationContext(), "data"+i));
	        			
	        			System.out.println("========Utils=========="+Utils.getpreferenceData(getApplicationContext(), "data"+i));
	        		}
	        		// Storage is cleared by uploadhandler once every upload has succeeded.
	        	}	
	        }
	    };
	    
	  private Handler uploadhandler = new Handler() { 
	        @Override
	        public void handleMessage(Message msg) {
	        	int datacount = Utils.getIntpreferenceData(getApplicationContext(), "datacount", 0);
	        	// datacount is read again here. A round of 3 items clears storage on the third
	        	// success, while any failure leaves the count short and nothing is cleared.
	        	if(++uploaded == datacount){
	        		Utils.clear(getApplicationContext(), "codoon_device_data");
	        	}
	        }
	    };  
	  /**
	   * 
	   * 按设置的分钟数（默认3分钟）定时自动上传数据<br>
	   */
	  private void timerToupload()
	  {
		  new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				while (isRun) {
					int min=0;
					try {
						min = Utils.getIntpreferenceset(getApplicationContext(), "data", 3);
						count++;
						// With the default of 3, a round fires on the 180th tick. If the setting
						// is lowered below the current count, the else branch restarts the count.
						if(count==(min*60)){
							handler.sendEmptyMessage(0);
							count=0;
						}else if(count>(min*60)){
							count=0;
						}
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				
				}
	}
		}).start();
	  }
	  /**
	   * On an upload error nothing is cleared, so the stored items are all sent again at the next
	   * upload.
	   */
	  private void upload(final String json) {// 数据传给服务器 进行数据的存储工作

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JsonUtils.uploadData(
								
								json,
								Utils.getpreference(getApplicationContext(),
										"mAccessToken"));

						uploadhandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		
		}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
	}
}
