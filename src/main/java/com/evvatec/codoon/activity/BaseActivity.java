/*
 * Base screen that binds the shared title bar and owns one progress dialog. Subclasses must call
 * initView after setting a layout that contains R.id.title and R.id.left. The title and button
 * setters depend on that call.
 */
package com.evvatec.codoon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.evvatec.codoon.R;

/**
 * 界面基类：标题栏和进度对话框
 */
public class BaseActivity extends Activity {

	protected Context mContext;
	private TextView titleText;	// 标题
	private Button leftButton;	// 标题栏左边按钮
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives subclasses a Context field that is the activity itself.
		mContext = this;
	}

	/**
	 * 绑定布局中包含的标题栏
	 */
	public void initView() {
		// findViewById only works once setContentView has run; until then the setters below have
		// no views.
		titleText = (TextView) findViewById(R.id.title);
		leftButton = (Button) findViewById(R.id.left);
	}

	public void setTitleName(int resId) {
		titleText.setText(resId);
	}

	public void setLeftButtonText(int resId) {
		leftButton.setText(resId);
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public void showProgressDialog(String message) {
		// The dialog is created on first use and reused, so repeated calls update a single
		// dialog's message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
