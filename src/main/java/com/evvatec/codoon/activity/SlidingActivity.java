/*
 * Main screen that puts the content layout inside a SlidingMenu and the left menu layout behind
 * it. It then starts six background services and listens for device broadcasts. When a device is
 * reported, it connects through the shared MyApplication.mSyncDeviceDataManager. The handler
 * passed to BlueToothUtils asks the device for its ID once it receives CHANGE_COMMAND_STATE. The
 * SlidingActivityBase methods forward to the slidingMenu field.
 */
package com.evvatec.codoon.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.drarilor.data.CODMBCommandData;
import com.evvatec.codoon.R;
import com.evvatec.codoon.app.MyApplication;
import com.evvatec.codoon.service.BlueConectService;
import com.evvatec.codoon.service.BlueRealTimeService;
import com.evvatec.codoon.service.BlueService;
import com.evvatec.codoon.service.CountService;
import com.evvatec.codoon.service.SpeedService;
import com.evvatec.codoon.service.TimerUploadService;
import com.evvatec.codoon.slidmenu.SlidingActivityBase;
import com.evvatec.codoon.slidmenu.SlidingMenu;
import com.evvatec.codoon.utils.BlueToothUtils;

/**
 * 主界面：滑动菜单，启动后台服务，连接扫描到的设备
 */
public class SlidingActivity extends BaseActivity implements SlidingActivityBase {

	private SlidingMenu slidingMenu;

	/**
	 * 连接成功后向设备获取id
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == BlueToothUtils.CHANGE_COMMAND_STATE) {
				// Sends the fixed ID request frame, command 0x04. BleSyncManager routes the reply
				// to onGetDeviceID.
				MyApplication.mSyncDeviceDataManager.SendDataToDevice(CODMBCommandData.getPostDeviceID());
			}
		};
	};

	/**
	 * 扫描到设备后连接
	 */
	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "device" extra key must match the key used by whoever broadcasts
			// ACTION_BLURTHOOTDEVICE.
			BluetoothDevice device = intent.getParcelableExtra("device");
			// Hands over the handler so that a later CHANGE_COMMAND_STATE message triggers the ID
			// request.
			new BlueToothUtils(handler).conectDevice(SlidingActivity.this);
			MyApplication.mSyncDeviceDataManager.connect(device);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		// Inflated with slidingMenu as the parent for layout parameters but not attached;
		// setContent adds it.
		slidingMenu.setContent(getLayoutInflater().inflate(R.layout.mainsliding, slidingMenu, false));
		setContentView(slidingMenu);
		setBehindContentView(R.layout.left_menu);
		// Runs after setContentView so that findViewById can find the title bar.
		initView();
		// Registered here and unregistered in onDestroy, so a device is only connected while this
		// activity exists.
		registerReceiver(deviceReceiver, new IntentFilter(MyApplication.ACTION_BLURTHOOTDEVICE));
		Class<?>[] services = {BlueConectService.class, BlueRealTimeService.class, BlueService.class,
				CountService.class, SpeedService.class, TimerUploadService.class};
		for (Class<?> service : services) {
			startService(new Intent(this, service));
		}
	}

	@Override
	public void initView() {
		super.initView();
		setTitleName(R.string.app_name);
		setLeftButtonText(R.string.more);
		getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left title button opens or closes the menu.
				toggle();
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(deviceReceiver);
		super.onDestroy();
	}

	@Override
	public void setBehindContentView(int id) {
		// Inflated against slidingMenu without attaching it; setMenu puts it into the layer behind
		// the content.
		setBehindContentView(getLayoutInflater().inflate(id, slidingMenu, false));
	}

	@Override
	public void setBehindContentView(View id) {
		// The menu fills the whole space behind the content.
		setBehindContentView(id, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		v.setLayoutParams(params);
		slidingMenu.setMenu(v);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		slidingMenu.showSecondaryMenu();
	}

	/**
	 * 没有操作栏，无需随菜单滑动
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
