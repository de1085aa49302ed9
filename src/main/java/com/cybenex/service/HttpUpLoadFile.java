/*
 * Uploads one file as multipart/form-data, with a token field followed by a file field. The file
 * is streamed in 4 KB chunks, and the response body is returned as text.
 */
package com.cybenex.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片：把一个文件和 token 以 multipart/form-data 提交，返回服务器的 JSON 文本
 */
public class HttpUpLoadFile {
	private static final String BOUNDARY = "----CybenexUpload7d4a6d158c9";

	public String post(String filePath, String url, String token) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		// The file name is whatever follows the last '/', so /sdcard/DCIM/a.jpg gives a.jpg. A
		// path without '/' is used whole, since lastIndexOf returns -1 and substring starts at 0.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token
				+ "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ filePath.substring(filePath.lastIndexOf('/') + 1)
				+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(filePath);
		byte[] data = new byte[4096];
		int len = 0;
		while ((len = in.read(data)) != -1) {
			out.write(data, 0, len);
		}
		in.close();
		// The closing boundary ends with -- to mark the last part.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return HttpUtils.read(conn.getInputStream());
	}
}
