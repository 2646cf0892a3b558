/*
 * Entry point that Unity calls, built with the name of the game object that will get the
 * callbacks. The constructor captures Unity's current activity and makes sure the photo folder
 * exists. uploadImage checks storage permissions on newer Android versions and launches
 * ClipImageActivity with extras. deletePhoto fetches a delete sign on a background thread, sends a
 * delete command and reports "success" or "fail" through onDeletePhotoFinish. isExit checks for a
 * local .jpg under the app's files/assets folder.
 */
package com.taldatec.t3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlPhoto
{
	/**
	 * Request codes that ClipImageActivity passes to startActivityForResult and checks in
	 * onActivityResult.
	 */
	public static final int NONE = 0;
	/* 拍照 */
	public static final int PHOTOHRAPH = 1;
	/* 缩放 */
	public static final int PHOTOZOOM =2;

	public final static String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Unity's current activity, captured once at construction.
	 */
	private Activity context;

	/**
	 * Set only by deletePhoto, so delete finds it null unless deletePhoto ran first.
	 */
	private UploadManager uploadManager;

	private String gameObjName = "";
	/**
	 * Folder relative to the external storage root. It is passed to ClipImageActivity, which
	 * builds the camera file path from it.
	 */
	private String dirname = "/photo";

	/**
	 * Passed along in the extras. ClipImageActivity replaces it with a timestamp before starting
	 * the picker or the camera.
	 */
	protected String filename;

	public ControlPhoto(String gameObjName)
	{
		this.gameObjName = gameObjName;
		context = UnityPlayer.currentActivity;

		File path = new File(Environment.getExternalStorageDirectory(), dirname);
		if (!path.exists())
		{
			// The folder is created so the camera can write into it. The mkdirs result is not
			// checked.
			path.mkdirs();
		}
	}

	/**
	 * For fileId "a", returns "a.jpg" if path()/assets/a.jpg is an existing file, else "". When
	 * path() is "", the path checked is /assets/a.jpg.
	 */
	public String isExit(String fileId)
	{
		String PATH = path() + "/assets/" + fileId + ".jpg";
		File file = new File(PATH);
		if (!file.exists() || file.isDirectory())
		{
			return "";
		}
		return fileId + ".jpg";
	}

	public void deletePhoto(String fileId)
	{
		// A new manager is made per call. The result arrives later as "success" or "fail", also
		// "fail" if the sign request fails.
		uploadManager = new UploadManager(context, null);
		getSign(fileId);
	}

	/**
	 * Builds the parent of the external files directory plus "/files". The result is "" when that
	 * directory does not exist.
	 */
	private String path()
	{
		String str = "";
		File f = UnityPlayer.currentActivity.getExternalFilesDir(null);

		if (f.exists() && f.isDirectory())
		{
			str = f.getParent() + "/files";
		}
		return str;
	}

	@SuppressLint("InlinedApi")
	public void uploadImage(boolean isCamera, String fileId)
	{
		if (context == null)
		{
			Log.e("ControlPhoto,uploadFromCamera", "context is null");
		} else
		{
			// Runtime permissions are checked only on API 23 and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				String[] permissionList = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
				for (String permission : permissionList) {

					int check = ContextCompat.checkSelfPermission(context, permission);

					if ((check != PackageManager.PERMISSION_GRANTED))
					{
						// At the first missing permission, both permissions are requested with
						// code 101 and the method returns without launching. Unity must call again
						// once access is granted.
						ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissionList, 101);
						return;
					}
				}

			}
			// Extras keys must match those read in ClipImageActivity.onCreate.
			Intent intent = new Intent(context, ClipImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("gameObjName", gameObjName);
			bundle.putString("dirname", dirname);
			bundle.putString("filename", filename);
			bundle.putString("fileId", fileId);
			bundle.putBoolean("isCamera", isCamera);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}

	}

	private void delete(String fileId, String sign)
	{
		Log.d("updater", "delete: " + fileId);
		// The library callback reports the outcome to Unity, and any failure code counts as
		// "fail".
		FileDeleteTask task = new FileDeleteTask(fileId, Const.FileType.Photo, SelectPhoto.BUCKET, new FileDeleteTask.IListener()
		{

			@Override
			public void onSuccess(Void result)
			{
				Log.d("updater", "ControlPhoto delete success");
				UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "success");
			}

			@Override
			public void onFailure(int errorCode, String errorMsg)
			{
				Log.d("updater", "ControlPhoto delete fail error code: " + errorCode + " errorInfo: " + errorMsg);
				UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
			}
		});
		task.setRequestSign(sign);

		if (uploadManager != null)
		{
			uploadManager.sendCommand(task);
		} else
		{
			Log.e("updater", "uploadManager is null");
		}
	}

	private void getSign(final String id)
	{

		// Same sign endpoint and query as the one ClipImageActivity uses.
		final String url = SelectPhoto.SIGNURL + "?type=del&fileid=" + id;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				StringBuilder sb = new StringBuilder();
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;

				try
				{
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(entity.getContent()));
					String line = null;
					while ((line = bufferedReader.readLine()) != null)
					{
						sb.append(line);
					}
					JSONObject jsonobject = new JSONObject(sb.toString());
					String sign = (String) jsonobject.get("sign");
					Log.d("updater", "result: " + sign);
					if (!TextUtils.isEmpty(sign))
					{
						Log.d("updater", "delete get sign: " + sign);
						// delete is called on this background thread, right after a non-empty sign
						// comes back.
						delete(id, sign);
					} else
					{
						UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
					}

				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
					UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
				} catch (IOException e)
				{
					e.printStackTrace();
					UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
				} catch (JSONException e)
				{
					e.printStackTrace();
					UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
				} finally
				{
					client.getConnectionManager().shutdown();
				}

			}
		}).start();

	}

}
