/*
 * Runs one image upload on a pool thread. It decodes the bean's local image at screen size, caches
 * it to a file and posts it as a multipart form to the member API URL. It then decodes a 180x180
 * thumbnail and posts that to a second URL. The first line of each response is parsed as JSON;
 * code "1" stores its "result" on the bean and deletes the cached file. State changes go through
 * UploadTask.setStateValue, which notifies the service: WAIT_CONFIRM mid-upload, SUCCESS after
 * both posts, and FAIL on any exception.
 */
package com.obdera.chinaacc.assistant.app.uploadimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean.UploadState;
import com.obdera.chinaacc.assistant.app.util.AppConfig;
import com.obdera.chinaacc.assistant.app.util.AvatarCache;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.EncryptUtil;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadRunnable implements Runnable {
	private UploadTask task;
	private Context context;

	public UploadRunnable(UploadTask task, Context context) {
		this.task = task;
		this.context = context;
	}

	@Override
	public void run() {
		// Runs the upload at foreground priority on whichever pool thread picked it up.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		// The thread is recorded on the task here and cleared again in the finally block.
		Thread currThread = Thread.currentThread();
		// 保存任务线程的实例
		task.setThread(currThread);
		try {
			// Thread.interrupted() tests and clears the flag; an interrupt that arrives before
			// work starts throws and ends in the FAIL branch.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			ImgUploadBean currBean = task.getBean();
			// 判断线程是否被中断
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			String localUrl = currBean.getLocalUrl();// 原图地址
			String url = buildMemberUrl();// 请求地址
			Logger.debug("uploadimg", "原图的地址：：" + localUrl);
			AvatarCache avatarCache = AvatarCache.getInstance();
			avatarCache.setTargetSize(PageExtra.getScreenWidth(),
					PageExtra.getScreenHeight());// 根据屏幕规格缩放图片
			// The cache name must be the same for saveBitmap and getCacheFile below. With fileName
			// "a.png" the original is stored as "thumbnail1a.png" and the thumbnail as
			// "thumbnai2a.png", so the two never collide.
			Bitmap ob1 = avatarCache.decodeBitmap(localUrl);// 生成原图大小的图片
			avatarCache.saveBitmap("thumbnail" + 1 + currBean.getFileName(), ob1,
					context);// 缓存原图大小的图片
			File file1 = avatarCache.getCacheFile(
					"thumbnail" + 1 + currBean.getFileName(), context);
			String newFileUrl1 = file1.getAbsolutePath();
			Logger.debug("uploadimg", "上传原图地址：：" + newFileUrl1);
			// 表单参数
			Map<String, String> params = buildFormParams();
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getConnectionManager().closeIdleConnections(20,
					TimeUnit.SECONDS);
			URL url1 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url1
					.openConnection();

			// 允许输入输出
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Waits 6 s to connect and 25 s to read; a timeout throws and the task ends as FAIL.
			conn.setConnectTimeout(6 * 1000);
			conn.setReadTimeout(25 * 1000);
			// 设置请求方式
			conn.setRequestMethod("POST");
			// 设置持久连接
			conn.setRequestProperty("Connection", "Keep-Alive");
			// 设置字符集
			conn.setRequestProperty("Charset", "UTF-8");
			// 设置请求内容类型
			conn.setRequestProperty("Content-Type",
					"multipart/form-data" + "; boundary="
							+ "---------------------------239738083042818571953359096");
			// 拼接请求体数据
			StringBuilder paramsBuilder = new StringBuilder();
			// The params built once above are reused for the thumbnail request, so both posts
			// carry the same time, securecode and random values. Each entry becomes a part: "--"
			// plus the header's boundary, a Content-Disposition line, a blank line, the value and
			// CRLF.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				paramsBuilder.append("--").append("---------------------------239738083042818571953359096")
						.append("\r\n");
				paramsBuilder
						.append("Content-Disposition: form-data; name=\""
								+ entry.getKey() + "\"" + "\r\n")
						.append("\r\n").append(entry.getValue())
						.append("\r\n");
			}
			DataOutputStream output = new DataOutputStream(
					conn.getOutputStream());
			// getBytes() uses the platform default charset for the field values.
			byte[] byteArray = paramsBuilder.toString().getBytes();
			output.write(byteArray);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("--").append("---------------------------239738083042818571953359096")
					.append("\r\n");
			// The file part always has field name "hello", filename "a.jpg" and type image/jpeg,
			// whatever the source image is.
			stringBuilder
					.append("Content-Disposition: form-data; name=\""
							+ "hello" + "\"; filename=\"" + "a.jpg" + "\""
							+ "\r\n");
			stringBuilder.append("Content-Type"
					+ ": image/jpeg"
					+ "\r\n" + "\r\n");
			output.writeBytes(stringBuilder.toString());
			int bytesRead;
			byte[] buffer = new byte[1024];
			FileInputStream fStream = new FileInputStream(newFileUrl1);
			// Copies the cached file into the request body 1 KB at a time.
			while ((bytesRead = fStream.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}  
			// Set once the image bytes are written but before the closing boundary and the
			// response, so the listener sees WAIT_CONFIRM while the server is still handling the
			// upload.
			task.setStateValue(UploadState.WAIT_CONFIRM);
			output.writeBytes("\r\n");
			// The closing delimiter is the boundary with a trailing "--", which ends the multipart
			// body.
			output.writeBytes("--" + "---------------------------239738083042818571953359096"
					+ "--"
					+ "\r\n");
			// 刷新输出流
			output.flush();
			fStream.close();
			// 解析响应结果
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			String resultBeanStr = br.readLine();
			JSONObject json = new JSONObject(resultBeanStr);
			String code = json.optString("code");
			// optString returns "" when "code" is absent, so a missing or non-"1" code reaches the
			// throw and the task ends as FAIL.
			if (null != code && "1".equals(code.trim())) {
				// extractResult parses the same line again and yields "" if the response has no
				// usable "result".
				currBean.setImageUrl(extractResult(resultBeanStr));
				// 上传图片成功后删除图片
				if (file1 != null) {
					try {
						if (file1.exists()) {
							file1.delete();
							Logger.debug("uploadimg", "删除原图成功");
						}
					} catch (Exception e) {
						Logger.debug("uploadimg", "删除原图出错");
					}

				}
				ob1.recycle();
			} else {
				// Throwing skips the thumbnail upload completely.
				throw new Exception("上传原图失败：" + currBean.getLocalUrl());
			}

			// 保存缩略图
			AvatarCache avatarCache2 = AvatarCache.getInstance();
			// The target size is reset before decoding, so the thumbnail comes from the same local
			// file at 180x180 instead of screen size.
			avatarCache2.setTargetSize(180, 180);// 缩放到180x180
			Bitmap ob2 = avatarCache2.decodeBitmap(localUrl);// 生成缩略图
			avatarCache2.saveBitmap("thumbnai" + 2 + currBean.getFileName(), ob2,
					context);// 缓存缩略图
			File file2 = avatarCache2.getCacheFile(
					"thumbnai" + 2 + currBean.getFileName(), context);
			String newUrl2 = file2.getAbsolutePath();
			Logger.debug("uploadimg", "上传缩略图地址：：" + newUrl2);

			httpclient.getConnectionManager().closeIdleConnections(20,
					TimeUnit.SECONDS);
			// The thumbnail goes to buildServerUrl: the same endpoint path, but signed from the
			// app-level AppConfig.
			String url3 = buildServerUrl();
			URL url4 = new URL(url3);
			HttpURLConnection conn2 = (HttpURLConnection) url4
					.openConnection();
			// 允许输入输出
			conn2.setDoInput(true);
			conn2.setDoOutput(true);
			conn2.setUseCaches(false);
			conn2.setConnectTimeout(6 * 1000);
			conn2.setReadTimeout(25 * 1000);
			// 设置请求方式
			conn2.setRequestMethod("POST");
			// 设置持久连接
			conn2.setRequestProperty("Connection", "Keep-Alive");
			// 设置字符集
			conn2.setRequestProperty("Charset", "UTF-8");
			// 设置请求内容类型
			conn2.setRequestProperty("Content-Type",
					"multipart/form-data" + "; boundary="
							+ "---------------------------239738083042818571953359096");
			// 拼接请求体数据
			StringBuilder paramsBuilder2 = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				paramsBuilder2.append("--").append("---------------------------239738083042818571953359096")
						.append("\r\n");
				paramsBuilder2
						.append("Content-Disposition: form-data; name=\""
								+ entry.getKey() + "\"" + "\r\n")
						.append("\r\n").append(entry.getValue())
						.append("\r\n");
			}
			DataOutputStream output2 = new DataOutputStream(
					conn2.getOutputStream());
			byte[] byteArray2 = paramsBuilder2.toString().getBytes();
			output2.write(byteArray2);
			StringBuilder stringBuilder2 = new StringBuilder();
			stringBuilder2.append("--").append("---------------------------239738083042818571953359096")
					.append("\r\n");
			stringBuilder2
					.append("Content-Disposition: form-data; name=\""
							+ "hello" + "\"; filename=\"" + "a.jpg" + "\""
							+ "\r\n");
			stringBuilder2.append("Content-Type"
					+ ": image/jpeg"
					+ "\r\n" + "\r\n");
			output2.writeBytes(stringBuilder2.toString());
			int bytesRead2;
			byte[] buffer2 = new byte[1024];
			FileInputStream fStream2 = new FileInputStream(newUrl2);
			while ((bytesRead2 = fStream2.read(buffer2)) != -1) {
				output2.write(buffer2, 0, bytesRead2);
			}
			output2.writeBytes("\r\n");
			output2.writeBytes("--" + "---------------------------239738083042818571953359096"
					+ "--"
					+ "\r\n");
			// 刷新输出流
			output2.flush();
			fStream2.close();
			// 解析响应结果
			InputStream is2 = conn2.getInputStream();
			InputStreamReader isr2 = new InputStreamReader(is2, "utf-8");
			BufferedReader br2 = new BufferedReader(isr2);
			String resultBeanStr2 = br2.readLine();
			JSONObject json2 = new JSONObject(resultBeanStr2);
			String code2 = json2.optString("code");
			// SUCCESS is set only here, after both uploads; notifyTaskChanged then recycles the
			// task, which also detaches the bean.
			if (null != code2 && "1".equals(code2.trim())) {
				currBean.setThumbnailUrl(extractResult(resultBeanStr2));
				task.setStateValue(UploadState.SUCCESS);
				// 上传图片成功后删除图片
				if (file2 != null) {
					try {
						if (file2.exists()) {
							file2.delete();
							Logger.debug("uploadimg", "删除缩略图成功");
						}
					} catch (Exception e) {
						Logger.debug("uploadimg", "删除缩略图出错");
					}

				}
				ob2.recycle();
			} else {
				throw new Exception("上传缩略图失败：" + currBean.getLocalUrl());
			}
		} catch (InterruptedException e) {
			// An interrupt from one of the checks above is reported to the service as FAIL.
			task.setStateValue(UploadState.FAIL);
			e.printStackTrace();
		} catch (Exception e) {
			// Any I/O, JSON or server failure ends here; FAIL makes the service recycle the task.
			task.setStateValue(UploadState.FAIL);
			e.printStackTrace();
		} finally {
			task.setThread(null);
			// Clears any interrupt still pending so the reused pool thread does not carry it into
			// its next task.
			Thread.interrupted();
		}
	}

	/**
	 * 拼接请求地址
	 */
	public String buildServerUrl() {
		// Returns the endpoint URL with pkey = EncryptUtil.encrypt(time + personal key) and time
		// with its spaces escaped. If the time text holds one space, the signature covers the raw
		// text while the query carries "%20" in its place.
		String pkeyUrl = AppConfig.getMemberApi()
				+ "/mobile/classroom/faq/getPictureUrl.shtm";

		String time = DateUtils.getCurrentTime();
		String encodedTime = encodeSpaces(time);
		String key = "";
		String newKey = key + AppConfig.getPersonalKey();
		// 签名使用未转义的时间
		key = EncryptUtil.encrypt(time + newKey);

		pkeyUrl += "?pkey=" + key;
		pkeyUrl += "&time=" + encodedTime;
		return pkeyUrl;
	}

	public String buildMemberUrl() {
		// Reads personal_key and memberapi from the framework's AppConfig properties. It signs the
		// formatted date plus the key, escaping only the spaces in the query copy of the date.
		String date = DateUtils.format(new Date());

		String personalKey = com.obdera.frame.config.AppConfig.getInstance().getProperties()
				.getProperty("personal_key");
		String encodedDate = date.replace(" ", "%20");
		// 签名使用未转义的时间
		String key = EncryptUtil.encrypt(date + personalKey);

		String host = com.obdera.frame.config.AppConfig.getInstance().getProperties()
				.getProperty("memberapi");
		String url = host + "/mobile/classroom/faq/getPictureUrl.shtm?pkey="
				+ key + "&time=" + encodedDate;
		return url;

	}

	/**
	 * 将空格转化为%20
	 */
	private String encodeSpaces(String str) {
		// Null or empty input gives ""; otherwise every space becomes "%20", for example "a b"
		// becomes "a%20b".
		if (!StringUtils.isEmpty(str)) {
			str = str.replace(" ", "%20");
		} else {
			str = "";
		}
		return str;
	}

	/**
	 * 构造请求表单参数
	 */
	private Map<String, String> buildFormParams() {
		// A HashMap has no fixed iteration order, so the order of the form parts is not fixed.
		Map<String, String> formParams = new HashMap<String, String>();
		Date date = new Date();
		String time = DateUtils.format(date);
		formParams.put("origin", "FAQ");
		formParams.put("time", time);
		// securecode is derived from "FAQ" and the same time string that is sent in the "time"
		// field.
		String securecode = EncryptUtil.encrypt("YOUR_SITE_KEY" + "FAQ" + time,
				16);
		formParams.put("securecode", securecode);
		// nextLong can be negative, so the value may carry a leading minus sign.
		formParams.put("random", String.valueOf((new Random().nextLong())));

		return formParams;
	}

	/**
	 * 解析响应结果
	 */
	private String extractResult(String result) {
		// Returns "" when the response is empty, invalid JSON or has no "result"; if "result" is
		// empty, the server's "msg" is logged.
		String uid = "";
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if (json.has("result")) {
					uid = json.getString("result");

					if (StringUtils.isEmpty(uid)) {
						if (json.has("msg")) {
							Logger.error("postImage",
									"upload img fail : the reason is "
											+ json.optString("msg"));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uid;
	}
}
