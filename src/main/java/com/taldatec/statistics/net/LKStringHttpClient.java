/*
 * Singleton string client that routes each event either straight to the database or to an
 * immediate POST, depending on LKStatus.priorityCeche at the moment of the call. A background
 * thread started by start calls requestCache every 3 seconds, which is the only path shown that
 * sends stored events, so they wait until start has been called. stop interrupts that thread and
 * it exits.
 */
package com.taldatec.statistics.net;

import android.content.Context;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKStatus;
import com.taldatec.statistics.db.DBOperator;
import com.taldatec.statistics.util.Logger;

import java.io.UnsupportedEncodingException;

public class LKStringHttpClient extends LKHttpClient<String> {

	private static final String ENCODING = "UTF8";
	/**
	 * The current polling thread; start replaces it after interrupting the old one.
	 */
	ThreadSafe mThreadSafe = null;

	private static final class LKStringHttpClientHolder {
		private static LKStringHttpClient INSTANCE = new LKStringHttpClient();
	}

	private LKStringHttpClient() {

	}

	public static LKStringHttpClient getInstance() {
		return LKStringHttpClientHolder.INSTANCE;
	}

	/**
	 * The flag is read on every call; LKInitClient sets it from the server's config response, so
	 * events handled before that response arrives use whatever value the flag held.
	 */
	public void handleData(final String requestParams) {
		if (LKStatus.priorityCeche) {
			Logger.d("priorityCeche=" + LKStatus.priorityCeche
					+ ", only ceche, next request.");
			onlyCeche(requestParams);
		} else {
			Logger.d("priorityCeche=" + LKStatus.priorityCeche
					+ ", priority request.");
			priorityRequest(requestParams);
		}
	}

	public void onlyCeche(final String requestParams) {
		DBOperator.getInstance().addLogData(requestParams);
	}

	/**
	 * Decodes the body as UTF8; if that encoding is unsupported it logs the stack trace and
	 * returns null.
	 */
	@Override
	String parseResponse(byte[] b) {
		String response = null;
		try {
			response = new String(b, ENCODING);
			Logger.i(response);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Posts to UrlConfig.getUrl(); the callbacks only log, since requestByPost itself stores the
	 * event when there is no network or no response.
	 */
	public void priorityRequest(final String requestParams) {
		requestByPost(UrlConfig.getUrl(), requestParams,
				new LKHttpClient.RequestCallback() {

					@Override
					public void onRequestFailed(String reason) {
						Logger.i("onRequestFailed. reason=" + reason);
					}

					@Override
					public void onRequestSuccess(String response) {
						Logger.i("onRequestSuccess=" + response);
					}

				});
	}

	/**
	 * Each call stops the previous polling thread and starts a new one, so stop interrupts the
	 * only one running.
	 */
	public void start(Context context) {
		stop();
		mThreadSafe = new ThreadSafe(context);
		mThreadSafe.start();
	}

	/**
	 * Interrupting ends the loop either way: during wait it throws InterruptedException and run
	 * returns, and during requestCache the flag stays set so the next wait throws at once.
	 */
	public void stop() {
		if (null != mThreadSafe) {
			mThreadSafe.interrupt();
		}
	}

	private class ThreadSafe extends Thread {
		private Context context = null;

		public ThreadSafe(Context context) {
			super();
			this.context = context;
		}

		public void run() {
			// Waits on its own monitor as an interruptible 3 second pause between passes.
			while (!this.isInterrupted()) {
				requestCache(context, UrlConfig.getUrl());
				try {
					synchronized (this) {
						wait(3000);
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
