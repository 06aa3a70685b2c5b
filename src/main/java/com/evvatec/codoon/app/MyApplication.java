/*
 * Installs a custom crash handler when the process starts and otherwise serves as a process-wide
 * registry of static values. It holds message codes shared by handlers, keys for saved preferences
 * and objects, intent action names, and server endpoints built by joining paths onto one host and
 * API prefix. Mutable static fields hold ride statistics, lists of fragments and activities, and a
 * shared sync manager, and any class can read or write them.
 */
package com.evvatec.codoon.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.drarilor.ble.BleSyncManager;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application{
 
	public static Context context;
	/**
	 * Maximum and average speed and temperature start at 0.
	 */
	public static float max_sp=0;//最大速度
	public static float a_sp=0;//平均速度
	public static  float max_tp=0;//最大温度
	public static   float a_tp=0;//平均温度
	public static int screenWidth;// 屏幕宽度
	public static int screenHeight;// 屏幕高度
	public static int speed = 0;
	public static int tp = 0;
	/**
	 * Connection state codes: 1 means connected, 0 means not connected.
	 */
	public static final int CONECT = 1;
	public static final int NO_CONECT = 0;
	/**
	 * Handlers switch on these what-values, so activity-local codes such as 20 and 21 in the
	 * registration screen must not reuse 200 or 500.
	 */
	public static final int READ_SUCCESS = 200;
	public static final int READ_FAIL = 500;
	public static final String D_MAC="DeviceAddress";
	public static final String D_NAME="d_name";
	public static final String DEV_ID="DeviceID";
	public static final String DEV_TIME="DeviceTime";
	public static final String SP="codoon_device";
	public static final String SP1="codoon_device_data";
	public static final String SP2="codoon_device_set";
	public static final String CARDEN="carden";
	/**测试版本号*/
	public static final String APP_VERSION="1.0";
	public static float Kc=0;
	public static   float c_distance=0;
	public static   int circleNum=0;
	/**
	 * Unlike HTTP_REGIST_URL it is not final, yet it spells out the same address; the registration
	 * screen posts to this field.
	 */
	public static String REGISTER = "http://api.codoon.com/user/codoonmobileregist";//注册账号
	/**
	 * Status codes kept as strings: "1" for success and "2" for failure.
	 */
	public static final String SUCESS="1";
	public static final String FAIL="2";
	public  static final String  AUTHORIZATION_KEY="Authorization";
	public static final String GPS="gps";
	public static final String BATTERY="battery";
	public static final String VERSION="Version";
	
	public static final String HTTP_CLIENT_KEY="YOUR_CLIENT_KEY";
	public static final String HTTP_CLIENT_SECRET="YOUR_CLIENT_SECRET";
	public static final String  HTTP_HOST="http://api.codoon.com";
	/**
	 * The API prefix is the host plus "/api", and each API endpoint appends its path to that
	 * prefix, so changing HTTP_HOST moves every endpoint.
	 */
	public static final String HTTP_API_PUBLIC=HTTP_HOST+"/api";
	public static final String HTTP_TOKEN_URL=HTTP_HOST+"/token";
	public static final String HTTP_USER_URL=HTTP_API_PUBLIC+"/verify_credentials";
	public static final String HTTP_USER_DATA=HTTP_API_PUBLIC+"/get_tracker_summary";//获取个人运动记录
	public static final String HTTP_SUBMIT_DATA=HTTP_API_PUBLIC+"/post_tracker_data";//上传骑行历史
	/**注册新用户*/
	public static final String HTTP_REGIST_URL=HTTP_HOST+"/user/codoonmobileregist";
	/**第三方登录*/
	public static final String HTTP_OTHER_LOGIN=HTTP_HOST+"/external_token";
	
	/**
	 * Key under which the registration screen saves the User object.
	 */
	public static final String USER_SP="user";
	public static final String HTTP_RIDEBLE_HISTORY=HTTP_API_PUBLIC+"/rideble_gethistory";
	public static final String HTTP_RIDEBLE_DATAUPLOAD=HTTP_API_PUBLIC+"/rideble_dataupload";
	public static final String HTTP_RIDEBLE_BIKESETTING=HTTP_API_PUBLIC+"/rideble_getbikesetting";//个人资料的同步
	public static final String HTTP_RIDEBLE_BIKESETTINGUPLOAD=HTTP_API_PUBLIC+"/rideble_bikesettingupload";//个人资料的上传
	public static final String HTTP_RIDEBLE_MOREPERIOD=HTTP_API_PUBLIC+"/rideble_getmoreperiod";
	
	public static final String AUTO_LOGIN="auto_login";
	/**
	 * Preference keys for the login session; END_TIME holds the deadline computed at login as the
	 * current millis plus expire_in.
	 */
	public static final String Token="mAccessToken";// HTTP通信需要的access_token
	public static final String USERID="userId";// 用户ID
	public static final String EXPIRE="expire_in";// access_token过期时间
	public static final String END_TIME="end_time";// access_token结束时间，判断Token是否过期的凭据
	public static final String BIND="bind";// 判断单车是否绑定的凭据
	public static final String ALL_XIAOHAO="all_xiaohao";//总消耗
	public static final String ALL_DISTANCE="all_distance";//总距离
	public static final String DISTANCE = "distance";
	public static final String SPEED="speed";
	public static final String CIRCLE="circle";
	public static final String DATA="data";
	public static final String HOUR="hour";
	public static final String MIN="min";
	public static final String PLAY="play";
	public static final String START_TIME="start_time";
	public static final String STOP_TIME="stop_time";
	public static final String YUYIN="yuyin";
	public static String COUNT = "count";
    /**
     * Starts at -1, outside the 0 and 1 connection codes above.
     */
    public static int mState = -1;
    /**
     * These static lists live as long as the process and keep every element added to them.
     */
    public static List<Fragment> fragments=new ArrayList<Fragment>();
    public static List<Activity> activities=new ArrayList<Activity>();
    
    /**
     * Stays null until other code assigns a manager.
     */
    public static  BleSyncManager mSyncDeviceDataManager=null;// 全局共用的同步管理器
    
    
 // Actions 
 	public static final String ACTION_BLURTHOOT = "com.evvatec.bluethoot";
 	public static final String ACTION_BLURTHOOTDEVICE = "com.evvatec.bluethootdevice";
 	public static final String ACTION_BLURTHOOT_DATA = "com.evvatec.bluethootdata";
     public static final String ACTION_LOGIN = "com.evvatec.login"; 
     public static final String ACTION_COUNT = "com.evvatec.count"; 
     public static final String ACTION_SPEED = "com.evvatec.speed"; 
     public static final String ACTION_STOP = "com.evvatec.stop";
     public static final String ACTION_MAP = "com.evvatec.map";  
     public static final String ACTION_UPLOAD= "com.evvatec.upload";// 数据上传动作
     public static final String ACTION_REALTIME_REPLY = "com.evvatec.realtime.reply";
     public static final String PROGRESS="SyncDataProgress";
     
     public static final String USER_INFO="userinfo";
     
 	/**
 	 * Shared boolean that starts true.
 	 */
 	public  static boolean flag=true;
	 public static final String  PERIMETER="perimeter";
	 public static final String SPORT_INFO="sport"; 
	 
	 /**
	  * Keys for wheel and rider settings such as girth, width, size and weight.
	  */
	 public static final String WHEEL_WIDTH="wheel_width";
     public static final String WHEEL_GRITH="wheel_girth";
	 public static final String WHEEL_WIDTH_NUMBER="wheel_width_number";
	 public static final String  WHEEL_WIDTH_TEXT="wheel_width_text";
	 public static final String  WHEEL_SIZE_TEXT="wheel_size_text";
	 public static final String SET_SP="set";
	
	 public static final String WHEEL_SIZE="wheel_size";
	 public static final String WEIGHT="weight";
	
	 
     @Override
    
     public void onCreate() {
         super.onCreate();
          // Application.onCreate runs before any activity is created, so the crash handler is in
          // place before any screen starts.
          CustomerCrashHandler.getInstance().setCustomCrashHanler(getApplicationContext());

   }
}
