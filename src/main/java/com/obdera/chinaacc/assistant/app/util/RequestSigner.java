/*
 * Posts form fields and an optional file as one multipart/form-data body over HttpURLConnection,
 * blocking the calling thread, and returns the response body as a string. Each field becomes its
 * own part, the file goes in a part named file, and a closing boundary ends the body. Any
 * exception, including an HTTP error raised by getInputStream, yields null.
 */
package com.obdera.chinaacc.assistant.app.util;

import com.obdera.lib.util.StreamUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 同步上传：表单字段与一个文件以 multipart 提交，返回应答内容
 */
public class RequestSigner {

	private static final String BOUNDARY = "----chinaaccUploadBoundary";

	public static String sign(String url, Map<String, String> form, String filePath) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> e : form.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			// A null or missing file is skipped without error, so the request still carries the
			// fields alone.
			if (filePath != null && new File(filePath).exists()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ new File(filePath).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(filePath);
				byte[] buf = new byte[8192];
				// Copies the file in 8 KB chunks until read returns no more bytes.
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				in.close();
				// This CRLF ends the file part before the closing boundary line.
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			return StreamUtils.readString(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
