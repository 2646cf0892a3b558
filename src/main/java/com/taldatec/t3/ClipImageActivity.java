/*
 * Lets the user pick a gallery image or take a photo, shows it in a clip view, and sends the
 * clipped result to remote storage under fileId. onCreate builds the screen and starts the picker
 * or the camera, depending on the isCamera extra. onActivityResult loads the returned image into
 * the clip view, after downscaling, JPEG recompression and EXIF rotation. A click then starts a
 * chain that alternates between a background thread and mHandler on the main thread: fetch a
 * delete sign over HTTP, delete the remote file, then upload. The fields bytes and fileId carry
 * data from the click into the later handler steps.
 */
package com.taldatec.t3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cm.view.ClipImageLayout;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking or shooting a photo, letting the user clip it, then replacing the remote copy
 * stored under fileId. The result goes to the Unity game object named in the launch extras through
 * onSelectPhotoFinish. On success it carries the file URL, and on failure an empty string.
 */
@SuppressLint("InlinedApi")
public class ClipImageActivity extends Activity implements View.OnClickListener
{

	/**
	 * MIME filter for the gallery pick in updateFromPhoto; it matches any image type.
	 */
	public final static String	IMAGE_UNSPECIFIED	= "image/*";

	/**
	 * Unity object that receives onSelectPhotoFinish. It is read from the launch extras in
	 * onCreate.
	 */
	private String				gameObjName;
	/**
	 * Created in onCreate after the picker intent has started. Both upLoadPhoto and deletePhoto
	 * check it for null before use.
	 */
	private UploadManager		uploadManager;
	// 拍照保存的文件名
	private String				filename;
	// 路径
	private String				dirname;
	/**
	 * Remote id. It goes into the sign URL, the delete task and the upload task.
	 */
	private String				fileId;
	/**
	 * PNG bytes of the latest clip. uploadClip writes them and the NoExixt handler step reads
	 * them.
	 */
	private byte[]				bytes;

	/**
	 * Produces a 14-digit timestamp name, down to the second, used as the camera file name.
	 */
	SimpleDateFormat			format				= new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	/**
	 * File URI of the camera shot, set in onActivityResult from the same path the camera wrote to.
	 */
	private Uri					imageUri;

	/**
	 * Built in onCreate on the main thread. Messages sent from the sign thread and from
	 * upload-library callbacks are therefore handled on the main looper.
	 */
	private Handler				mHandler;

	/**
	 * Starts INVISIBLE and is shown once an image comes back from the picker or the camera.
	 */
	private ClipImageLayout		mClipImageLayout;

	/**
	 * Message codes for mHandler. A clip runs DELESIGNOK, then NoExixt, then UpLoadOk; a failure
	 * at any step sends UpLoadError.
	 */
	public static final int		NoExixt				= 6;
	public static final int		UpLoadOk			= 5;
	public static final int		UpLoadError			= 4;
	public static final int		DELESIGNOK			= 7;

	/**
	 * The encoded clip is stored in bytes before the sign request because the upload step reads
	 * that field later from mHandler. The chain is: sign request, delete of any existing remote
	 * file, then upload. With no image loaded there is nothing to clip, so UpLoadError is sent.
	 */
	private void uploadClip(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			mHandler.sendEmptyMessage(UpLoadError);
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		bytes = baos.toByteArray();
		Log.d("updater", "UpLoadPhoto id：" + fileId);

		// Returns at once. The HTTP request runs on its own thread and reports back through
		// mHandler.
		getSign(fileId);
	}

	/**
	 * Decodes at reduced size, then caps JPEG quality. A 3000x2000 image is wider than 480, so be
	 * = (int)(3000/480) = 6. A 2000x3000 image is taller than 800, so be = 3. Square images take
	 * the width branch, so a 2000x2000 image gives be = 4. The decoder may round the sample size
	 * down to a power of two.
	 */
	private Bitmap comp(String imgPath)
	{
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, newOpts);// 此时返回bm为空

		// If the file cannot be decoded, outWidth and outHeight are -1. Then be stays 1, the
		// second decode returns null, and compressImage passes null through.
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w >= h && w > ww)
		{ // 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh)
		{ // 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Only a safety floor. Both branches divide a side larger than its limit, so they give at
		// least 1.
		if (be <= 0) be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 降低图片从ARGB888到RGB565
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	// 质量压缩方法
	private Bitmap compressImage(Bitmap image)
	{
		// A null input, such as a failed decode in comp, yields null.
		Bitmap bitmap = null;
		if (image != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			int options = 100;
			// Integer division means the loop only stops once the JPEG is under 103,424 bytes, or at
			// quality 0, the lowest the encoder takes. For example, 103,000 bytes gives 100 and
			// passes. Each pass re-encodes from the original bitmap at 10 points lower quality.
			while (baos.toByteArray().length / 1024 > 100 && options > 0)
			{ // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
				// 重置baos即清空baos
				baos.reset();
				options -= 10;
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			}
			// Decoding the recompressed JPEG keeps the pixel size and only lowers the image
			// quality.
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
			bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		}
		return bitmap;
	}

	/**
	 * 打开文件管理器，用户选择本地图片后，剪切图片
	 */
	private void updateFromPhoto()
	{
		Date date = new Date(System.currentTimeMillis());
		filename = format.format(date);

		Intent getImage = new Intent(Intent.ACTION_PICK, null);
		getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		// The result returns to onActivityResult with PHOTOZOOM, and data.getData() there is the
		// chosen image's URI.
		startActivityForResult(getImage, ControlPhoto.PHOTOZOOM);
	}

	/**
	 * 调用系统相机进行拍照，然后剪切
	 */
	private void uploadFromCamera()
	{
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Date date = new Date(System.currentTimeMillis());
		filename = format.format(date);
		// The camera writes the full-size shot to external storage under dirname/filename.jpg.
		// onActivityResult rebuilds that path from the same two fields, so they must not change
		// until the result arrives.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + dirname, filename + ".jpg")));
		startActivityForResult(openCameraIntent, ControlPhoto.PHOTOHRAPH);
	}

	/**
	 * 从摄像机获取图片
	 * 
	 * @param filePath
	 *            文件的绝对路径
	 */
	private void startPhotoZoomFromCamera(String filePath)
	{
		// An empty path returns before the clip view is made visible.
		if (TextUtils.isEmpty(filePath))
		{
			Log.e("updater", "startPhotoZoomFromCamera filePath is null");
			return;
		}
		int degree = 0;
		ExifInterface exif = null;
		try
		{
			// On IOException exif stays null and degree stays 0, so the image is shown unrotated.
			exif = new ExifInterface(filePath);
		} catch (IOException e)
		{
			Log.d("updater", "cannot read exif" + e);
		}
		if (exif != null)
		{
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			// Only the three pure rotations are mapped. Mirrored orientations and a missing tag
			// (default -1) leave degree at 0.
			switch (ori)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}
		// The view is shown before decoding, so it stays visible even when the bitmap comes out
		// null.
		mClipImageLayout.setVisibility(View.VISIBLE);

		// 实现压缩图片代码
		Bitmap bitmap = comp(filePath);

		Log.d("updater", "startPhotoZoomFromCamera degree: " + degree);
		if (degree != 0 && bitmap != null)
		{
			// 旋转图片 动作
			Matrix m = new Matrix();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			m.setRotate(degree); // 旋转angle度
			// The rotation is applied to the already downsampled bitmap. For 90 or 270 degrees the
			// sides swap, so a 480x640 bitmap becomes 640x480.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);// 从新生成图片
		}

		// A null bitmap is only logged, and the clip view keeps whatever image it had.
		if (bitmap == null)
		{
			Log.e("updater", "bitmap is null");
		} else
		{
			mClipImageLayout.setImage(bitmap);
		}
	}

	/**
	 * 获取图片
	 * 
	 * @param uri
	 *            图片资源路径
	 */
	private void startPhotoZoom(Uri uri)
	{

		if (uri == null)
		{
			Log.e("updater", "startPhotoZoom uri is null");
			return;
		}
		mClipImageLayout.setVisibility(View.VISIBLE);
		// ExifInterface and comp take file paths, so the content or file URI is turned into a path
		// first.
		String realFilePath = getRealFilePath(this, uri);

		if (realFilePath == null)
		{
			// The clip view has already been made visible here, so it stays visible with no new
			// image.
			Log.e("updater", "realFilePath is null");
			return;
		}
		int degree = 0;
		ExifInterface exif = null;
		try
		{
			// Catches every Exception here, whereas the camera variant catches only IOException.
			exif = new ExifInterface(realFilePath);
		} catch (Exception e)
		{
			Log.d("updater", "cannot read exif" + e);
		}
		if (exif != null)
		{
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (ori)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}

		// 实现压缩图片代码
		Bitmap bitmap = comp(realFilePath);

		Log.d("updater", "startPhotoZoom degree: " + degree);
		if (degree != 0 && bitmap != null)
		{
			// 旋转图片 动作
			Matrix m = new Matrix();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			m.setRotate(degree); // 旋转angle度
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);// 从新生成图片
		}

		if (bitmap == null)
		{
			Log.e("updater", "bitmap is null");
		} else
		{
			mClipImageLayout.setImage(bitmap);
		}
	}

	public static String getRealFilePath(Context context, Uri uri)
	{
		if (null == uri) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme))
		{
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme))
		{
			Cursor cursor = context.getContentResolver().query(uri, new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor)
			{
				if (cursor.moveToFirst())
				{
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1)
					{
						data = cursor.getString(index);
					}
				}
				// The cursor is closed on every path where the query returned one.
				cursor.close();
			}
		}
		return data;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		// A cancel from either the picker or the camera closes the screen without sending anything
		// to Unity.
		if (resultCode == RESULT_CANCELED)
		{
			Log.d("updater", "selectPhoto cancel");
			finishActivity();
			return;
		}
		// 输出图像
		if (requestCode == ControlPhoto.PHOTOHRAPH)
		{

			// The camera result is found by rebuilding its output path, because with EXTRA_OUTPUT
			// the returned intent may carry no data.
			final String realPath = Environment.getExternalStorageDirectory() + dirname + "/" + filename + ".jpg";
			imageUri = Uri.fromFile(new File(realPath)); // 照片的直接路径
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(new File(realPath)));
			// A media scan broadcast makes the new photo show up in the gallery.
			sendBroadcast(intent);// 刷新相册库,

			startPhotoZoomFromCamera(realPath);
		}

		// Only PHOTOZOOM is matched here, so a camera result that carries data gets no second
		// load.
		if (data != null)
		{
			switch (requestCode)
			{
			case ControlPhoto.PHOTOZOOM:
				startPhotoZoom(data.getData());
				break;
			}
			// The superclass call happens only when data is not null.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The view tree is built in code: a FrameLayout holds the full-size clip view, plus a
		// RelativeLayout whose single button sits at the top right.
		mClipImageLayout = new ClipImageLayout(getApplicationContext(), null);

		mClipImageLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mClipImageLayout.setVisibility(View.INVISIBLE);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout layout = new FrameLayout(getApplicationContext());
		layout.setLayoutParams(layoutParams);
		layout.addView(mClipImageLayout);
		// button

		RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
		Button button = new Button(this);
		button.setText(SelectPhoto.CLIPTEXT);
		button.setOnClickListener(this);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayout.addView(button, buttonParams);
		layout.addView(relativeLayout);
		setContentView(layout);

		// Requires extras from ControlPhoto.uploadImage, using the same keys.
		Bundle bundle = getIntent().getExtras();

		gameObjName = bundle.getString("gameObjName");
		dirname = bundle.getString("dirname");
		filename = bundle.getString("filename");
		fileId = bundle.getString("fileId");
		// The picker starts before uploadManager and mHandler exist. That is enough because both
		// are first needed only after a result comes back and the user clips.
		if (bundle.getBoolean("isCamera"))
		{
			uploadFromCamera();
		} else
		{
			updateFromPhoto();
		}
		// 上传图片管理器
		uploadManager = new UploadManager(this, null);

		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Log.d("updater", "android Message: " + msg.what);
				String info = "";
				// DELESIGNOK triggers the delete, NoExixt triggers the upload, and UpLoadOk or
				// UpLoadError ends the chain with a Unity message.
				switch (msg.what)
				{
				case UpLoadError:
					UnityPlayer.UnitySendMessage(gameObjName, "onSelectPhotoFinish", "");
					break;
				case UpLoadOk:
					// obj is the file URL that onUploadSucceed put there.
					info = (String) msg.obj;
					UnityPlayer.UnitySendMessage(gameObjName, "onSelectPhotoFinish", info);
					break;
				case NoExixt:
					// Uses the bytes and fileId fields as uploadClip left them.
					upLoadPhoto(bytes, fileId);
					break;
				case DELESIGNOK:
					// obj is the sign string fetched by getSign.
					String sign = (String) msg.obj;
					Log.d("updater", "get deleSign is OK:" + sign);
					deletePhoto(fileId, sign);

					break;
				}
			}
		};

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Menu item id 1 does the same as the button: it clips, uploads and closes.
		if (1 == item.getItemId())
		{
			Bitmap bitmap = mClipImageLayout.clip();

			uploadClip(bitmap);
			Log.d("updater", "UpLoadPhoto");
			finishActivity();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 
	 * @param bytes
	 *            图片文件字节数组
	 * @param fileId
	 *            图片的云端路径，例如：/code/source/today.png 该示例中，bucketName为code，
	 *            存放的路径是：/source/today.png
	 */
	private void upLoadPhoto(byte[] bytes, String fileId)
	{
		Log.d("updater", "upLoadPhoto id: " + fileId);
		// Progress and state changes are ignored. Only success or failure goes to mHandler.
		PhotoUploadTask photoUploadTask = new PhotoUploadTask(bytes, new IUploadTaskListener()
		{

			@Override
			public void onUploadProgress(long totalSize, long sendSize)
			{
			}

			@Override
			public void onUploadStateChange(ITask.TaskState state)
			{
			}

			@Override
			public void onUploadSucceed(FileInfo fileInfo)
			{
				Log.i("updater", "upload succeed: " + fileInfo.url);
				Message msg = new Message();
				msg.what = UpLoadOk;
				msg.obj = fileInfo.url;
				mHandler.sendMessage(msg);

			}

			@Override
			public void onUploadFailed(int errorCode, String errorMsg)
			{
				Log.i("updater", "上传结果:失败! ret:" + errorCode + " msg:" + errorMsg);
				mHandler.sendEmptyMessage(UpLoadError);
			}
		});
		// The bucket comes from SelectPhoto.BUCKET, and fileId is the path inside it.
		photoUploadTask.setBucket(SelectPhoto.BUCKET);
		photoUploadTask.setFileId(fileId);
		if (uploadManager != null)
		{
			uploadManager.upload(photoUploadTask);
		} else
		{
			Log.e("updater", "uploadManager is null");
		}
	}

	private void deletePhoto(String fileId, String sign)
	{
		Log.d("updater", "deletePhoto id: " + fileId);
		// Both a successful delete and error -197 lead on to the upload, so a first upload also
		// works.
		FileDeleteTask task = new FileDeleteTask(fileId, Const.FileType.Photo, SelectPhoto.BUCKET, new FileDeleteTask.IListener()
		{
			@Override
			public void onSuccess(Void result)
			{
				Log.d("updater", "图片已经存在，尝试删除并且成功");
				mHandler.sendEmptyMessage(NoExixt);
			}

			/**
			 * 删除失败；错误码 -197 表示图片不存在
			 */
			@Override
			public void onFailure(int errorCode, String errorMsg)
			{
				if (errorCode == -197)
				{
					mHandler.sendEmptyMessage(NoExixt);
					Log.d("updater", "没有此图片，不用删除");
				} else
				{
					// Any other delete error ends the chain here, with no upload, and the game object
					// gets UpLoadError.
					Log.d("updater", "图片已经存在，尝试删除但是失败: " + errorCode + "  " + errorMsg);
					mHandler.sendEmptyMessage(UpLoadError);
				}

			}
		});
		// The sign fetched by getSign authorises the delete.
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

		// The id is appended exactly as given, so "/a/b.png" gives ?type=del&fileid=/a/b.png.
		final String url = SelectPhoto.SIGNURL + "?type=del&fileid=" + id;
		Log.d("updater", "getSign: " + url);
		// The network call runs off the main thread, since Android rejects network I/O there.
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
					// The response lines are joined without newlines before JSON parsing.
					while ((line = bufferedReader.readLine()) != null)
					{
						sb.append(line);
					}
					JSONObject jsonobject = new JSONObject(sb.toString());
					String sign = (String) jsonobject.get("sign");
					Log.d("updater", "delete result: " + sign);
					// An empty sign, a failed request or a missing "sign" key (JSONException) ends
					// the chain with UpLoadError.
					if (!TextUtils.isEmpty(sign))
					{
						Message msg = Message.obtain();
						msg.obj = sign;
						msg.what = DELESIGNOK;
						mHandler.sendMessage(msg);
					} else
					{
						mHandler.sendEmptyMessage(UpLoadError);
					}

				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
					mHandler.sendEmptyMessage(UpLoadError);
				} catch (IOException e)
				{
					e.printStackTrace();
					mHandler.sendEmptyMessage(UpLoadError);
				} catch (JSONException e)
				{
					e.printStackTrace();
					mHandler.sendEmptyMessage(UpLoadError);
				} finally
				{
					// The connection manager is shut down on every path, including errors.
					client.getConnectionManager().shutdown();
				}

			}
		}).start();
	}
	
	@Override
	public void onClick(View v)
	{
		// Clips whatever the view currently shows, then hands the bitmap to the upload chain
		// before closing.
		Bitmap bitmap = mClipImageLayout.clip();
		uploadClip(bitmap);
		Log.d("updater", "UpLoadPhoto");
		finishActivity();
	}

	/**
	 * Single exit point, used by a cancel, a button click or the menu item.
	 */
	private void finishActivity()
	{
		finish();
	}

}
