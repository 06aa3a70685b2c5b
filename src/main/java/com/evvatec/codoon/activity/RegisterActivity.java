/*
 * Collects an email, nickname and password, validates them, then runs a chain of background
 * network calls that report back to the UI thread through one Handler keyed on message.what. A
 * click passes check() before register() runs; a success reply saves the parsed user and starts
 * login(), which fetches a token. READ_SUCCESS then starts getUserInfo(), whose LOGIN message
 * stores the user and token fields and opens SlidingActivity. Fields such as email, password, user
 * and token are written on worker threads and read by later steps, so each step depends on the one
 * before it having finished.
 */
package com.evvatec.codoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvatec.codoon.R;
import com.evvatec.codoon.app.MyApplication;
import com.evvatec.codoon.entity.User;
import com.evvatec.codoon.entity.UserToken;
import com.evvatec.codoon.utils.JsonUtils;
import com.evvatec.codoon.utils.SyncHttp;
import com.evvatec.codoon.utils.Utils;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity  {

	private EditText nameText;	// 邮箱编辑框
	private EditText nickText;	// 昵称编辑框
	private EditText pwdText;	// 密码编辑框
	private EditText repwdText;	// 确认密码编辑框
	private Button regButton;	// 注册按钮
	
	private String email;		// 输入的邮箱
	private String nick;		// 输入的昵称
	private String password;	// 输入的密码
	private String rePassword;	// 再次输入的密码
	
	private User user;
	private UserToken token;	// Token实体类
	/**
	 * REGISTER (20) and LOGIN (21) share one switch with READ_SUCCESS (200) and READ_FAIL (500),
	 * so all four codes must stay distinct.
	 */
	private final int REGISTER = 20;
	
	private final int LOGIN = 21;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}
	
	/**
	 * 初始化组件
	 */
	@Override
	public void initView() {
		super.initView();
		setTitleName(R.string.register);
		setLeftButtonText(R.string.login);
		nameText = (EditText) findViewById(R.id.login_user);
		nickText = (EditText) findViewById(R.id.login_name);
		pwdText = (EditText) findViewById(R.id.login_pwd);
		repwdText = (EditText) findViewById(R.id.re_pwd);
		
		regButton = (Button) findViewById(R.id.register_bt);
		
		regButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog opens before validation, so the failure branch below has to dismiss
				// it again.
				showProgressDialog("正在注册...");
				// 获取邮箱
				email = nameText.getText().toString();
				// 获取昵称
				nick = nickText.getText().toString();
				// 获取密码
				password = pwdText.getText().toString();
				// 获取确认密码
				rePassword = repwdText.getText().toString();
				// 输入校检
				String msg = check();
				// check() returns the first failing message, or null when every field passes.
				if (msg != null) {
					dismissProgressDialog();
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
				} else {
					// 新创建线程进行网络通信
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message message = handler.obtainMessage();
							message.what = REGISTER;
							// 通过邮箱、昵称、密码进行注册
							message.obj = register(nick, email, password);
							handler.sendMessage(message);
						}
					}).start();
				}
			}
		});
		
		getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views and start activities.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissing first closes the dialog for every message, including the one reopened by
			// getUserInfo().
			dismissProgressDialog();
			switch (msg.what) {
			case REGISTER:
				Toast.makeText(RegisterActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				// Success is recognised only by the exact literal that register() returns;
				// changing either text alone stops the login chain.
				if (((String)msg.obj).equals("注册成功")) {
					// user was assigned by register() on the worker thread before that thread sent
					// this message.
					Utils.saveObject(mContext, MyApplication.USER_SP, user);
					login();
				}
				break;
			case MyApplication.READ_SUCCESS:
				getUserInfo();
				break;
			case MyApplication.READ_FAIL:
				Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case LOGIN:
				if(msg.obj!=null){
					Utils.saveObject(RegisterActivity.this, MyApplication.USER_SP, (User)msg.obj);
					Intent intent = new Intent(RegisterActivity.this, SlidingActivity.class);
					intent.putExtra("first", true);
					// token was set by the login() thread; its access token, user id and expiry
					// are stored as preferences.
					Utils.savePreference(mContext, MyApplication.Token, token.getAccess_token());
					Utils.savePreference(mContext, MyApplication.USERID, token.getUser_id());
					Utils.savePreference(mContext, MyApplication.EXPIRE, token.getExpire_in()+"");
					// The end time is the current clock in milliseconds plus expire_in, e.g. 1000
					// + 3600 is stored as "4600".
					Utils.savePreference(mContext, MyApplication.END_TIME, (System.currentTimeMillis()+ token.getExpire_in())+"");
					startActivity(intent);
					finish();
					
				}else{
					Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	
	/**
	 * 注册函数
	 * @param nick
	 * @param email
	 * @param password
	 * @return
	 */
	private String register(String nick, String email, String password) {
		SyncHttp syncHttp=new SyncHttp();
		String url=MyApplication.REGISTER;
		// Each value is URL-encoded so that an '&' or '=' typed into a field does not split the
		// parameters, e.g. "a&b" is sent as "a%26b".
		String params="nick="+URLEncoder.encode(nick)+"&email="+URLEncoder.encode(email)+"&password="+URLEncoder.encode(password);
		// The default covers a network or JSON exception, so the caller always receives a string.
		String result="注册失败";
		try {
			JSONObject jsonObject=new JSONObject(syncHttp.httpPost(url, params, ""));
			// Any false rs is reported as the nickname-exists message.
			boolean rs=jsonObject.getBoolean("rs");
			if(rs){
				user=JsonUtils.parseUser(jsonObject.getString("info"));
				// An rs of true with an unparseable info block keeps the failure text.
				if(user!=null){
					result="注册成功";	
				}
			}else{
				result="昵称已经存在，注册失败";
			}

		} catch (Exception e) {
			System.out.println("Exception== "+e.toString());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 用户输入检查
	 * @return
	 */
	private String check() {
		// The checks run in order and only the first failure is reported, so empty email plus
		// mismatched passwords yields only the empty-account message.
		String msg = null;
		if (Utils.isNull(email)) {
			msg = "账号不能为空";
		} else if (!Utils.isEmail(email)) {
			msg = "请输入正确的邮箱";
		} else if (Utils.isNull(nick)) {
			msg = "昵称不能为空";
		} else if (Utils.isNull(password)) {
			msg = "密码不能为空";
		} else if (Utils.isNull(rePassword)) {
			msg = "请再次输入密码";
		} else if (!(password.equals(rePassword))) {
			msg = "两次输入密码不一致";
		}
		return msg;
	}
	
	/**
	 * 登陆函数
	 */
	private void login(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The token request runs on this worker thread; a null result is sent as
				// READ_FAIL.
				token=JsonUtils.parseLogin(email,password);
				Message message=handler.obtainMessage();
				if(token==null){
					message.what=MyApplication.READ_FAIL;
					}else{
					message.what=MyApplication.READ_SUCCESS;
				}
				handler.sendMessage(message);
			}
		}).start();
}
	
	/**
	 * 获取用户个人信息
	 */
	private void getUserInfo(){
	showProgressDialog("正在获取用户信息...");
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			Message message=handler.obtainMessage();
			try {
				SyncHttp syncHttp=new SyncHttp();
				String url=MyApplication.HTTP_USER_URL;
				String params="";
				// An exception here, including one from a null token, becomes READ_FAIL; a null
				// parsed user is sent as LOGIN and the handler shows the failure toast.
				User user=JsonUtils.parseUser(syncHttp.httpGet(url, params, token.getAccess_token()));
				message.what=LOGIN;
				message.obj=user;
			} catch (Exception e) {
				message.what=MyApplication.READ_FAIL;
				System.out.println("ee=="+e.toString());
			}
			handler.sendMessage(message);
		}
	}).start();
}
}
