/*
 * Holds the icon bitmap, label text and click handler of one share entry.
 */
package com.evvatec.codoon.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义的快捷分享列表项 */
public class CustomerLogo {
	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;
}
