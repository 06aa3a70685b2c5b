/*
 * Builds login and upload requests, sends them with SyncHttp and turns the JSON replies into
 * entities. Parse failures give null; upload failures surface as exceptions.
 */
package com.evvatec.codoon.utils;

import com.evvatec.codoon.app.MyApplication;
import com.evvatec.codoon.entity.User;
import com.evvatec.codoon.entity.UserToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 解析服务器返回的JSON，以及登录和上传
 */
public class JsonUtils {

	/**
	 * 解析用户信息，不是用户时返回 null
	 */
	public static User parseUser(String json) {
		try {
			JSONObject o = new JSONObject(json);
			// A missing key or a value of the wrong type throws JSONException, so null means the
			// text is not a complete user.
			return new User(o.getString("id"), o.getString("nick"), o.getString("email"));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 用邮箱和密码获取 access_token，被拒绝或出错时返回 null
	 */
	public static UserToken parseLogin(String email, String password) {
		// The password grant is sent as a form body. The user's email and password are URL-encoded
		// because they can contain & or =.
		String params = "grant_type=password&client_id=" + MyApplication.HTTP_CLIENT_KEY
				+ "&client_secret=" + MyApplication.HTTP_CLIENT_SECRET
				+ "&username=" + URLEncoder.encode(email) + "&password=" + URLEncoder.encode(password);
		try {
			// An empty token makes SyncHttp leave out the authorization header.
			JSONObject o = new JSONObject(new SyncHttp().httpPost(MyApplication.HTTP_TOKEN_URL, params, ""));
			return new UserToken(o.getString("access_token"), o.getString("user_id"), o.getLong("expire_in"));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 上传一条骑行数据，服务器拒绝时抛出异常
	 */
	public static void uploadData(String json, String token) throws IOException {
		// An IOException, including one caused by an error status, goes to the caller.
		new SyncHttp().httpPost(MyApplication.HTTP_SUBMIT_DATA, "data=" + URLEncoder.encode(json), token);
	}
}
