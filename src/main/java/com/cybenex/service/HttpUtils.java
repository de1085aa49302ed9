/*
 * Sends form-encoded POST requests with a 10 s connect timeout and a 20 s read timeout, and
 * returns the whole response decoded as UTF-8. HttpUpLoadFile reuses read for its own response.
 */
package com.cybenex.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器通信：以表单方式 POST，返回服务器的 JSON 文本
 */
public class HttpUtils {

	/**
	 * params is a form body such as "user_id=1&goods_id=2"; the token goes with it as one more
	 * field.
	 */
	public static String doPost(String url, String params, String token) throws IOException {
		// For example, params a=1 with token t sends a=1&token=t, and empty params send &token=t.
		return doPost(url, params + "&token=" + token);
	}

	public static String doPost(String url, String params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(params.getBytes("UTF-8"));
		out.close();
		// For an error status getInputStream throws, so callers get an IOException rather than the
		// error body.
		return read(conn.getInputStream());
	}

	public String mDoPost(String url, String params, String token) throws IOException {
		return doPost(url, params, token);
	}

	/**
	 * Collects all bytes and decodes once at the end, so a multi-byte character split across two
	 * 1024-byte reads stays intact.
	 */
	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		while ((len = in.read(data)) != -1) {
			outStream.write(data, 0, len);
		}
		in.close();
		return outStream.toString("UTF-8");
	}
}
