/*
 * Sends JSON bodies by HTTP POST on a shared thread pool and keeps unsent bodies in a local
 * database for later resubmission. requestByPost is the live path: when the network is up it wraps
 * the body in an EventHistory with id 0 and posts it, otherwise it writes the body to the
 * database. requestCache is the drain path, meant to be called repeatedly: it first deletes rows
 * whose resubmission succeeded, using ids that worker threads collected in mTrash, then, if
 * online, posts the earliest stored rows. Subclasses supply parseResponse for successful live
 * responses.
 */
package com.taldatec.statistics.net;

import android.content.Context;
import android.os.Build;

import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.db.DBHelper;
import com.taldatec.statistics.db.DBManager;
import com.taldatec.statistics.db.DBOperator;
import com.taldatec.statistics.db.EventHistory;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;
import com.taldatec.statistics.util.ThreadPoolManager;
import com.taldatec.statistics.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LKHttpClient<T> {
	/**
	 * Both timeouts are in milliseconds, so each phase waits at most 3 seconds.
	 */
	private static final int CONNECT_TIME_OUT = 3000;
	private static final int READ_TIME_OUT = 3000;

	/**
	 * The EventHistory most recently built by requestByPost; each call replaces it.
	 */
	EventHistory mEventHistory = null;
	/**
	 * Ids of stored rows posted by requestCache and not yet deleted. If a row is still stored on
	 * the next pass, that pass removes its id and skips it, so the pass after posts it again; a
	 * row whose post keeps failing is sent every other pass, e.g. id 7 is posted on passes 1, 3
	 * and 5.
	 */
	CopyOnWriteArrayList<Integer> mRequest = new CopyOnWriteArrayList<Integer>();
	/**
	 * Ids whose resubmission got a response body, waiting for the next requestCache call to delete
	 * them; copy-on-write lists let pool threads add while requestCache iterates.
	 */
	CopyOnWriteArrayList<Integer> mTrash = new CopyOnWriteArrayList<Integer>();
	boolean deleted = false;
	/**
	 * Keeps the retry count this call started with, used only in the log message.
	 */
	int mRetry = 0;

	public LKHttpClient() {
	}

	/**
	 * Writes jsonData as UTF-8 and returns the whole response body only when the status is 200;
	 * any other status or an exception leaves b null for this attempt. While retry is above zero
	 * it calls itself with retry minus one, and the value returned is still b from this attempt.
	 * request passes 0, so there each post is a single attempt.
	 */
	private byte[] getHttpResponseContentByPost(URL httpUrl, String jsonData,
			int retry) {
		byte[] b = null;// 定义字节数组变量，其长度为缓存的字节长度（根据不同的网络状况，其返回的缓冲长度可能不等）

		mRetry = retry;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) httpUrl
					.openConnection();
			connection.setReadTimeout(READ_TIME_OUT);
			connection.setConnectTimeout(CONNECT_TIME_OUT);

			// 设置请求方式为post
			connection.setRequestMethod("POST");

			// 设置允许输出
			connection.setDoOutput(true);

			// 设置该连接允许读取
			connection.setDoInput(true);

			// 把你可能用到的连接参数设置
			connection.setRequestProperty("Content-Type", "application/json");

			// Asks the server to close the connection after this exchange instead of keeping it
			// alive, only on API levels above HONEYCOMB_MR2.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				connection.setRequestProperty("Connection", "close");
			}

			OutputStream outputStream = connection.getOutputStream();

			outputStream.write(jsonData.getBytes("UTF-8"));

			// 执行操作，发送数据请求和响应的连接。
			outputStream.flush();
			InputStream is = null;
			// Reading the response code completes the request; the body has already been flushed
			// to the connection.
			int responseCode = connection.getResponseCode();
			Logger.i("Response code is: " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];

				int read;
				// Copies the body in 1 KB chunks until read returns -1 at end of stream.
				while ((read = is.read(buff)) > 0) {

					baos.write(buff, 0, read);

				}

				b = baos.toByteArray();
			} else {
				if (retry > 0) {
					retry--;
					getHttpResponseContentByPost(httpUrl, jsonData, retry);
				} else {
					Logger.d("Retry " + mRetry + " times, but still failed.");
				}
			}

			connection.disconnect();
			if (is != null) {
				is.close();
			}
			outputStream.close();
		} catch (Exception e) {
			Logger.w("exception: " + e.getMessage());
			if (connection != null) {
				connection.disconnect();
			}
			if (retry > 0) {
				retry--;
				getHttpResponseContentByPost(httpUrl, jsonData, retry);
			}
		}

		return b;
	}

	abstract T parseResponse(byte[] b);

	/**
	 * Only the scheduling runs under the lock; the network work runs later on a pool thread, where
	 * the callback is invoked too. For a live event (isDBCache false), a response body goes to
	 * parseResponse, whose result is ignored, and no body stores the event in the database; for a
	 * stored row, a response body queues its id in mTrash and no body leaves the row in place for
	 * a later pass.
	 */
	private synchronized void request(final String url, final boolean isDBCache, final EventHistory eventHistory, final RequestCallback callback){
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			public void run() {
				URL httpUrl;
				try {
					httpUrl = new URL(url);
					byte[] b = getHttpResponseContentByPost(httpUrl, eventHistory.getLogdata(), 0);
					if (b != null) {
						if (callback != null) {
							// This conversion uses the platform default charset, while
							// LKStringHttpClient.parseResponse decodes the same bytes as UTF8.
							callback.onRequestSuccess(new String(b));
						}
						if (!isDBCache) {
							parseResponse(b);
						} else {
							Logger.d("Submit history event success, eventId="
									+ eventHistory.getId());
							mTrash.add(eventHistory.getId());
						}
					} else {
						if (callback != null) {
							callback.onRequestFailed("Not response.");
						}
						if (!isDBCache) {
							DBOperator.getInstance().addLogData(
									eventHistory.getLogdata());
						}
					}

				} catch (MalformedURLException e) {
					// A malformed URL means nothing is sent, no callback runs and the body is not
					// stored.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * When offline, the body goes straight to the database and onRequestFailed is called
	 * synchronously on the calling thread with "Not network.".
	 */
	public void requestByPost(String url, final String requestParams, RequestCallback callback) {

		Logger.d("Request url=" + url + ", requestParams=" + requestParams);
		if (Utils.networkStatusOK(LKInAppTrack.getContext())) {
			mEventHistory = new EventHistory();
			// Id 0 marks an event that is not a database row; on failure request stores its body
			// as a new row.
			mEventHistory.setId(0);
			mEventHistory.setLogdata(requestParams);
			mEventHistory.setLogtime(DeviceUtils.getNowTime());
			request(url, false, mEventHistory, callback);
		} else {
			Utils.checkDBSize(DBHelper.mDBPath);
			DBOperator.getInstance().addLogData(requestParams);
			if (callback != null) {
				callback.onRequestFailed("Not network.");
			}
		}

	}

	/**
	 * Synchronized on this client, so a pass does not overlap request's scheduling or another
	 * pass. Deleting acknowledged rows first keeps them out of this pass's query, so they are not
	 * posted twice.
	 */
	public synchronized void requestCache(Context context, String url) {
		int index = 0;
		DBManager dataBase = DBManager.getDBManager(LKInAppTrack.getContext(), false);
		// delete EventId from mTrash and mRequest
		for (Integer id : mTrash) {
			// A failed delete keeps the id in mTrash, so it is tried again on the next call;
			// deleted holds only the last result.
			deleted = dataBase.delete(id.intValue());
			if (deleted) {
				mRequest.remove(id);
				mTrash.remove(id);
			} else {
				Logger.w("Delete data id=" + id + " failed !");
			}
		}

		if (Utils.networkStatusOK(context)) {
			// Queried only when online; offline, the pass ends after the deletions.
			List<EventHistory> eventHistories = dataBase.queryEarliest(50);

			while (eventHistories.size() > index) {
				EventHistory eventHistory = eventHistories.get(index++);
				// A row already in mRequest is skipped and removed from it, not posted; see
				// mRequest for the alternating pattern this gives.
				if (mRequest.contains(eventHistory.getId())) {
					mRequest.remove(Integer.valueOf(eventHistory.getId()));
				} else {
					mRequest.add(Integer.valueOf(eventHistory.getId()));
					request(url, true, eventHistory, null);
				}
			}
		}
	}
	
	/**
	 * Both methods run on a pool thread after a post; onRequestFailed also runs on the caller's
	 * thread when requestByPost finds no network.
	 */
	public interface RequestCallback {

		void onRequestFailed(String reason);

		void onRequestSuccess(String response);

	}
}
