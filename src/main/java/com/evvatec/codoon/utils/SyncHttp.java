/*
 * Runs blocking HTTP requests with HttpURLConnection and returns the response body as a UTF-8
 * string. GET puts params in the URL; POST sends them as a form body. Any failure, including an
 * error status, surfaces as an IOException.
 */
package com.evvatec.codoon.utils;

import com.evvatec.codoon.app.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步HTTP请求；请求失败时抛出异常
 */
public class SyncHttp {

	/**
	 * GET url?params，返回响应内容；params 中的值须已按UTF-8编码
	 */
	public String httpGet(String url, String params, String token) throws IOException {
		// An empty params value keeps the URL bare; "a=1" gives url?a=1.
		return request("GET", params.length() == 0 ? url : url + "?" + params, null, token);
	}

	/**
	 * 以表单提交 params（值须已按UTF-8编码），返回响应内容
	 */
	public String httpPost(String url, String params, String token) throws IOException {
		// Caller-encoded form data, such as "data=%7B...", is sent unchanged.
		return request("POST", url, params, token);
	}

	private String request(String method, String url, String body, String token) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			// A null or empty token adds no authorization header.
			if (!Utils.isNull(token)) {
				conn.setRequestProperty(MyApplication.AUTHORIZATION_KEY, token);
			}
			if (body != null) {
				// Output must be enabled before getOutputStream. A request with no body stays
				// without one.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			// For an error status, getInputStream throws, so callers never see an error page as a
			// result.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies the body in 4096-byte chunks until read returns -1.
				for (int n; (n = in.read(buffer)) != -1; ) {
					result.write(buffer, 0, n);
				}
				return result.toString("UTF-8");
			}
		} finally {
			// The connection is released even when writing or reading fails.
			conn.disconnect();
		}
	}
}
