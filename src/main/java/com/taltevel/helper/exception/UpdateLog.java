/*
 * HTTP helpers for CrashHandler's two reports. requestServer posts URL-encoded pairs on a thread
 * it starts and returns, so the caller can join it. uploadFile sends one file as multipart form
 * data on the caller's own thread and returns the status and body in a Response. Neither retries:
 * requestServer logs and swallows every error, whereas uploadFile passes IOException to its
 * caller.
 */
package com.taltevel.helper.exception;

import android.util.Log;

import com.taltevel.helper.utils.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 用于封装http请求内容的类。
 */
public class UpdateLog {

	/**
	 * 通过httpclient的post方式请求服务器.
	 * 
	 * @param serverUrl
	 *            服务器的路径
	 * @param params
	 *            用于web请求服务器的参数
	 * @return 发送请求的线程
	 */
	public static Thread requestServer(String serverUrl, List<BasicNameValuePair> params) {
		final String url = serverUrl;
		final List<BasicNameValuePair> urlparams = params;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				HttpPost post = new HttpPost(url);
				try {
					// Pairs are sent as an application/x-www-form-urlencoded body in UTF-8.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(urlparams, "UTF-8");
					post.setEntity(entity);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					// 处理返回结果
					Logger.d("Request crash server response: " + response.getStatusLine().getStatusCode());
					// The body is read only for status 200; any other status is just logged.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response.getEntity());
						Logger.d("result=" + result);
					}
				} catch (Exception e) {
					Logger.d(e.toString());
				} finally {
					// abort in finally releases the connection whether the request succeeded,
					// threw, or left its body unread.
					post.abort();
				}
			}

		});
		thread.start();
		return thread;
	}

	/**
	 * 上传文件到服务器.
	 * 
	 * @param actionUrl .
	 *            需要上传到的服务器的地址，必须是真实的地址
	 * @param params .
	 *            上传所需要携带的参数
	 * @param fileName .
	 *            文件名
	 * @param file .
	 *            要上传的文件
	 * @return Response
	 * @throws IOException .
	 *             读取服务器返回的异常
	 */
	public static Response uploadFile(String actionUrl, Map<String, String> params, String fileName, File file) throws IOException {

		Response response = new Response();
		StringBuilder result = new StringBuilder();
		String CHARSET = "UTF-8";
		/**
		 * 上传文件的输入流
		 */
		InputStream input = null;
		DataOutputStream outStream = null;
		HttpURLConnection httpConn = null;
		// A random UUID boundary makes a clash with the file's bytes improbable; the same value
		// must appear in the Content-Type header and in every part delimiter below.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINE_END = "\r\n";
		StringBuilder builder = null;
		URL url;
		url = new URL(actionUrl);

		/**
		 * 打开http连接
		 */
		httpConn = (HttpURLConnection) url.openConnection();
		/**
		 * 设置连接属性
		 */
		httpConn.setReadTimeout(30000);
		httpConn.setConnectTimeout(30000);
		httpConn.setDoInput(true); // 允许输入
		httpConn.setDoOutput(true); // 允许输出
		httpConn.setUseCaches(false); // 不使用Cache
		/**
		 * 设置传送的method=POST
		 */
		httpConn.setRequestMethod("POST");
		/**
		 * 设置contenttype
		 */
		httpConn.setRequestProperty("connection", "keep-alive");
		httpConn.setRequestProperty("Charsert", CHARSET);
		httpConn.setRequestProperty("Content-Type", "" + "multipart/form-data" + ";boundary=" + BOUNDARY);

		// Each text part is --boundary, a Content-Disposition naming the key, a plain-text type, a
		// blank line, the value and CRLF; CrashHandler's params give one part named key with value
		// file.
		builder = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.append(PREFIX);
				builder.append(BOUNDARY);
				builder.append(LINE_END);
				builder.append("" + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\";" + LINE_END);
				builder.append("" + "Content-Type: text/plain; charset=" + CHARSET + LINE_END);
				builder.append("" + "Content-Transfer-Encoding: 8bit" + LINE_END);
				builder.append(LINE_END);
				builder.append(entry.getValue());
				builder.append(LINE_END);
			}

		}
		// With a null file nothing is sent, since the text parts are written only inside this
		// branch, and the Response keeps statusCode 0 and status false.
		if (file != null) {
			StringBuilder filebuild = new StringBuilder();
			/**
			 * 执行请求 并获得反馈信息
			 */
			outStream = new DataOutputStream(httpConn.getOutputStream());
			outStream.write(builder.toString().getBytes());

			filebuild.append(PREFIX);
			filebuild.append(BOUNDARY);
			filebuild.append(LINE_END);

			filebuild.append("" + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + LINE_END);
			filebuild.append("" + "Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
			filebuild.append(LINE_END);
			outStream.write(filebuild.toString().getBytes());
			/**
			 * 写入文件信息
			 */
			input = new FileInputStream(new File(file.getAbsolutePath()));
			// Copies the file into the request body 1 KB at a time.
			byte[] buffers = new byte[1024];
			int bytes = -1;
			while ((bytes = input.read(buffers)) != -1) {
				outStream.write(buffers, 0, bytes);
			}
			input.close();
			outStream.write(LINE_END.getBytes());
			// 请求结束标志
			outStream.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
			/**
			 * flush数据到输出流中
			 */
			outStream.flush();
			/**
			 * 关闭输出流
			 */
			outStream.close();

			// getResponseCode sends the request and waits for the status line within the 30-second
			// read timeout; result holds the status message unless the body replaces it on 200.
			response.statusCode = httpConn.getResponseCode();
			response.result = httpConn.getResponseMessage();
			/**
			 * 获取反馈信息，如果反馈正常执行下面的操作
			 */
			if (response.statusCode == HttpStatus.SC_OK) {
				input = httpConn.getInputStream();
				int ch = 0;
				// Each byte is cast straight to char, so the body is read as single-byte text.
				while ((ch = input.read()) != -1) {
					result.append((char) ch);
				}
				response.result = result.toString();
				response.status = true;
			}
			Log.d("CrashHandler", "上传崩溃日志状态：" + response.statusCode + ", " + fileName);
			httpConn.disconnect();
		}
		return response;
	}

	/**
	 * status becomes true only for a 200 reply; statusCode stays 0 when no request was made.
	 */
	public static class Response {
		public int statusCode = 0;
		public String result = "";
		public boolean status = false;
	}
}
