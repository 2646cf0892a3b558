/*
 * A test screen that drives a channel plugin: five buttons trigger login, pay, exit, role
 * reporting and logout through the PluginInterface singleton, and the activity's lifecycle events
 * and activity results are forwarded to it. onCreate must run first, because it fetches the
 * singleton, calls its onCreate and starts initialization, and every other method dereferences
 * mPluginInterface. A successful login stores the channel user id that the enter-game button later
 * reports. Separately, FirstWriteXml builds an agip XML request, and postErating sends it on a
 * background thread, then reads result_code and user_name out of the reply and logs them.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;

import com.taldatec.ss.R;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.modle.CreateRoleParams;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.modle.RoleUpdateParams;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	private PluginInterface mPluginInterface;
	private Button mLoginButton;
	private Button mPayButton;
	private Button mExitButton;
	private Button mEnterGame;
	private Button mLogout;
	/**
	 * Null until a login succeeds; the enter-game button passes whatever value it holds, so
	 * pressing it first sends null user ids.
	 */
	private String mUserId;

	public boolean mRepeatCreate = false;

	/**
	 * Fire-and-forget: each call starts a new thread, returns nothing to the caller and only
	 * prints failures. The target URL comes from Helper.getPrePayUrl under the key erating.url.
	 */
	private void postErating(String xmlStr) {
		new Thread(new Runnable() {

			public void run() {
				try {
					// 获得POST请求的xml参数
					byte[] xml = xmlStr.getBytes("UTF-8");

					// 打开HTTP连接
					URL url = new URL(Helper.getPrePayUrl(MainActivity.this, "erating.url"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();

					// 设置请求参数参数
					conn.setConnectTimeout(5000);
					// Only connecting is bounded, at 5000 ms; doOutput must be set before
					// getOutputStream can carry the POST body.
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "UTF-8");
					// Content-Length is the UTF-8 byte count, not the character count: a body with
					// one Chinese character among 10 ASCII ones is 13 bytes.
					conn.setRequestProperty("Content-Length", String.valueOf(xml.length));
					conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
					conn.setRequestProperty("X-ClientType", "2");

					// 确保数据真实发送
					conn.getOutputStream().write(xml);
					// getOutputStream returns the same stream on each call, so these lines write,
					// flush and close one body.
					conn.getOutputStream().flush();
					conn.getOutputStream().close();

					// 发送请求，并检查响应码
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						// A non-200 status is only logged and reading continues; for error
						// statuses getInputStream throws, and the outer catch prints the
						// exception.
						Logger.d("请求url失败");
					}

					// 读取服务器返回的数据
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Reads in 1024-byte chunks until read returns -1; decoding happens once at
					// the end, so a multi-byte character split across two chunks stays intact.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					String result = bos.toString("UTF-8");
					Logger.d("result:" + result);
					bos.close();
					is.close();
					conn.disconnect();
					
					// Both stay null if the reply lacks that element or parsing fails.
					String userName = null;
					String result_code = null;
					XmlPullParser spp = Xml.newPullParser();
					try {
						// substring(1) drops the first character of the reply before parsing. An
						// empty reply throws StringIndexOutOfBoundsException here, which only the
						// outer catch handles, so the two log lines below are skipped.
						spp.setInput(new ByteArrayInputStream(result.substring(1).getBytes("UTF-8")), "UTF-8");
						int eventCode = spp.getEventType();
						while (eventCode != XmlPullParser.END_DOCUMENT) {
							// getName is null for non-tag events such as START_DOCUMENT or TEXT,
							// which is why the comparisons below call equals on the literal.
							String nodeName = spp.getName(); // 获得结点名称
							Logger.d("nodeName:" + nodeName);
							switch (eventCode) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								if ("result_code".equals(nodeName)) {
									// nextText leaves the parser on the matching END_TAG, so the
									// next() call below continues after the element; if an element
									// repeats, the last value wins.
									result_code = spp.nextText();
								}
								if ("user_name".equals(nodeName)) {
									userName = spp.nextText();
								}
								break;
							case XmlPullParser.END_TAG:

								break;
							default:
								break;
							}
							eventCode = spp.next(); // 进入下一个元素并触发相应事件
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						System.out.println(e);
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println(e);
					}
					Logger.d("user_name = " + userName);
					Logger.d("result_code = " + result_code);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}).start();
	}

	/**
	 * Builds an agip request for the given user, IP and game, starts the post in the background through
	 * postErating, and always returns null. Serializer errors are rethrown as RuntimeException.
	 */
	public String FirstWriteXml(String userId, String userIp, String gameId) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			// The newline and tab text nodes only lay the document out; gameId appears both in the
			// header and inside the data text.
			serializer.text("\n");
			serializer.startTag("", "agip");
			serializer.text("\n");
			serializer.startTag("", "header");
			serializer.text("\n");
			serializer.text("	");
			serializer.startTag("", "command_id");
			serializer.text("10003802");
			serializer.endTag("", "command_id");
			serializer.text("\n");
			serializer.text("	");
			serializer.startTag("", "game_id");
			serializer.text(gameId);
			serializer.endTag("", "game_id");
			serializer.text("\n");
			serializer.text("	");
			serializer.startTag("", "gateway_id");
			serializer.text("179999");
			serializer.endTag("", "gateway_id");
			serializer.text("\n");
			serializer.endTag("", "header");
			serializer.text("\n");
			serializer.startTag("", "body");
			serializer.text("\n");
			serializer.text("	");
			serializer.startTag("", "data");

			// All fields go into a single text node, so the serializer escapes each '<' as &lt;
			// rather than writing nested elements.
			StringBuffer wstr = new StringBuffer();
			wstr.append("<GWID>179999");
			wstr.append("<GameID>" + gameId);
			wstr.append("<UN>" + userId);
			wstr.append("<Token>YOUR_TOKEN");
			wstr.append("<UserIP4>" + userIp);
			wstr.append("<Port>63795");
			wstr.append("<MAC>0000000000");
			wstr.append("<ClientType>2");
			wstr.append("<ADID>-1");
			wstr.append("<UID>16382099");
			wstr.append("<AdultState>1");
			wstr.append("<PW>");

			serializer.text(wstr.toString());
			serializer.endTag("", "data");
			serializer.text("\n");
			serializer.endTag("", "body");
			serializer.text("\n");
			serializer.endTag("", "agip");
			serializer.text("\n");
			serializer.endDocument();

			// writer is read only after endDocument has flushed the serializer. The post runs on
			// its own thread, so this method returns before any reply arrives.
			postErating(writer.toString());

			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the plugin receives results of activities it started itself.
		mPluginInterface.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.login) { // 登录
			JSONObject data = new JSONObject();
			try {
				data.put("loginType","QQ");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Login uses a COMMON LoginParams, and only the success callback has an effect: it
			// stores the channel user id for the enter-game button.
			LoginParams loginParams = new LoginParams(LoginParams.LoginType.COMMON);
			mPluginInterface.TALTEVELLogin(this,loginParams, new Listener.LoginListener() {
				@Override
				public void onLoginSuccess(AuthInfo authInfo) {
					mUserId = authInfo.getChannelUserId();
				}

				@Override
				public void onloginFailed(String errorMsg) {
				}

				@Override
				public void onLoginCancel() {
				}
			});
		} else if (v.getId() == R.id.pay) { // 支付
			JSONObject payData=null;
			try {
				payData = new JSONObject();
				payData.put("productDesc", "10蓝钻");
				payData.put("goodsNum", "10");
				
				PayParams payParams = new PayParams("1", "customInfo", "蓝钻", "123456", "10蓝钻", "10");
				// The pay outcome is only logged; the six PayParams strings are fixed sample
				// values.
				mPluginInterface.TALTEVELPay(this, payParams, new Listener.PayListener() {

					@Override
					public void onPaySuccess(PayInfo payInfo) {

						Log.i("LK_Platform", "onPaySuccess: " + payInfo.toString());
					}

					@Override
					public void onPayFailed(String errorMsg) {

						Log.i("LK_Platform", "onPayFailed: " + errorMsg);
					}

					@Override
					public void onPayCancel() {

						Log.i("LK_Platform", "onPayCancel:");
					}

				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else if (v.getId() == R.id.exit) { // 退出
			mPluginInterface.TALTEVELExit(this, new Listener.ExitListener() {
				
				@Override
				public void onExitSuccess() {
					Log.i("LK_Platform", "onExitSuccess:");
					// Ends the whole process right after a confirmed exit, so onPause and
					// onDestroy are not forwarded to the plugin afterwards.
					System.exit(0);
				}
				
				@Override
				public void onExitCancel() {
					
					Log.i("LK_Platform", "onExitCancel:");
				}
			});
		} else if (v.getId() == R.id.enterGame) {
			// Reports role creation, entering the game and a level update in that order, using
			// fixed sample values plus mUserId.
			CreateRoleParams params = new CreateRoleParams("1111111", mUserId, "1222", "大和服", "12", "落花", 12312312L,
					"战士");

			mPluginInterface.TALTEVELCreateRole(params);
			
			EnterGameParams enterGame = new EnterGameParams("1111111", mUserId, "11111", "大和服", "123123122", "落花", 111, 12L, 1);
			mPluginInterface.TALTEVELEnterGame(enterGame);
			
			RoleUpdateParams roleUpdate = new RoleUpdateParams("12", "落花", 11, 1, "0");
			mPluginInterface.TALTEVELUpdateLevel(roleUpdate);
		}else if (v.getId() == R.id.logout) {
			// The logout result is only logged; an empty string is passed as the plugin's second
			// argument.
			mPluginInterface.TALTEVELLogout(this,"", new Listener.LogoutListener() {
				@Override
				public void onLogoutSuccess() {
					Log.i("LK_Platform", "onLogoutSuccess:");
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);

		mLoginButton = (Button) findViewById(R.id.login);
		mPayButton = (Button) findViewById(R.id.pay);
		mExitButton = (Button) findViewById(R.id.exit);
		mEnterGame = (Button) findViewById(R.id.enterGame);
		mLogout =  (Button) findViewById(R.id.logout);
		
		mEnterGame.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mPayButton.setOnClickListener(this);
		mExitButton.setOnClickListener(this);
		mLogout.setOnClickListener(this);

		Log.d(TAG, "MainActivitys onCreate");
		// Must come before any lifecycle forwarding or button handler uses mPluginInterface; the
		// plugin's own onCreate runs before TALTEVELInit.
		mPluginInterface = PluginInterface.getInstance();
		mPluginInterface.onCreate(this);
		try {
			JSONObject customeParams = new JSONObject();
			customeParams.put("gameId", "2269");

			String debugFlag = "1";
			boolean debug = debugFlag.equals("1");
			Logger.d(debug + "");

			InitParams initParams = new InitParams();
			// Initialization results, account switches and logouts reported by the plugin are only
			// logged here.
			mPluginInterface.TALTEVELInit(this, initParams, new Listener.InitListener() {

				@Override
				public void onInitSuccess(InitInfo initInfo) {
					Log.i("LK_Platform", "onInitSuccess: " + initInfo.toString());
				}

				@Override
				public void onInitFailed(String errorMsg) {
					Log.i("LK_Platform", "onInitFailed: " + errorMsg);

				}

				@Override
				public void onSwitchAccountSuccess(AuthInfo authInfo) {
					Log.i("LK_Platform", "onSwitchAccountSuccess: " + authInfo.toString());
				}

				@Override
				public void onSwitchAccountFailed(String errorMsg) {
					Log.i("LK_Platform", "onSwitchAccountFailed: " + errorMsg);
				}

				@Override
				public void onLogoutSuccess() {
					Log.i("LK_Platform", "onLogoutSuccess");
				}
			});

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each lifecycle event goes to the superclass first and then to the plugin with this
		// activity.
		mPluginInterface.onDestroy(this);
		Log.d(TAG, "MainActivitys onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPluginInterface.onPause(this);
		Log.d(TAG, "MainActivitys onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPluginInterface.onResume(this);
		Log.d(TAG, "MainActivitys onResume");
	}

}
