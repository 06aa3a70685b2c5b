package com.evvatec.codoon.utils;

import com.evvatec.codoon.app.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 同步HTTP请求；请求失败时抛出异常
 */
public class SyncHttp {

	/**
	 * GET url?params，返回响应内容
	 */
	public String httpGet(String url, String params, String token) throws IOException {
		String query = encode(params);
		return request("GET", query.length() == 0 ? url : url + "?" + query, null, token);
	}

	/**
	 * 以表单提交 params，返回响应内容
	 */
	public String httpPost(String url, String params, String token) throws IOException {
		return request("POST", url, encode(params), token);
	}

	private String request(String method, String url, String body, String token) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (!Utils.isNull(token)) {
				conn.setRequestProperty(MyApplication.AUTHORIZATION_KEY, token);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					result.write(buffer, 0, n);
				}
				return result.toString("UTF-8");
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * a=b&c=d 中的每个值按UTF-8编码
	 */
	private static String encode(String params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (String pair : params.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			query.append(query.length() == 0 ? "" : "&").append(kv[0]).append('=')
					.append(URLEncoder.encode(kv.length > 1 ? kv[1] : "", "UTF-8"));
		}
		return query.toString();
	}
}
