/*
 * Camera QR scanner: onResume checks camera permission, then opens the camera once the
 * SurfaceView's surface exists; each preview frame goes to onPreviewFrame, where the first frame
 * that decodes closes the camera, hands the text and the Intent's extra to the static listener,
 * and finishes. Back or a denied permission closes the camera, reports a cancel with "" and
 * finishes. The listener is static, so it must be set before launch.
 */
package com.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lk.plugin.scan.Scan;

/**
 * 扫描二维码: shows the camera preview, decodes its frames and hands the text read to the scan listener.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	private static final int CAMERA_REQUEST_CODE = 1;

	private static Scan.OnScanListener mScanListener;

	private final QRCodeReader mReader = new QRCodeReader();

	private SurfaceView mSurfaceView;
	private boolean mHasSurface;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private String mExtra;

	public static void setScanListener(Scan.OnScanListener listener) {
		mScanListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mExtra = getIntent().getStringExtra("extra");
		mSurfaceView = new SurfaceView(this);
		setContentView(mSurfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_REQUEST_CODE);
			// The activity resumes again after the permission dialog closes, so a grant reaches
			// the camera through this same method.
			return;
		}
		// The surface survives a pause, so the flag lets a resume reopen the camera at once;
		// otherwise surfaceCreated opens it later.
		if (mHasSurface) {
			openCamera(mSurfaceView.getHolder());
		} else {
			mSurfaceView.getHolder().addCallback(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array means the request was interrupted and is treated as a denial.
		if (requestCode == CAMERA_REQUEST_CODE
				&& (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			Log.d(TAG, "Camera permission denied.");
			onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		closeCamera();
		if (mScanListener != null) {
			mScanListener.onScanCancel("");
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		// Guards against a second open when resume and surfaceCreated both fire.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			mPreviewSize = mCamera.getParameters().getPreviewSize();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.w(TAG, "Open camera failed: " + e);
			// Releases a camera that opened but failed later setup, leaving mCamera null for the
			// next attempt.
			closeCamera();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// Detaching the callback first stops frames arriving for a camera that is being
			// released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	// Frames come in the camera's default NV21 format: the first width * height bytes are the luminance.
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// E.g. a 1280x720 preview uses the first 921,600 bytes; setDisplayOrientation rotates only
		// the on-screen preview, so frames are decoded in sensor orientation.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width,
				mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
		Result result;
		try {
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code in this frame: the camera keeps running and the next frame is tried.
			return;
		} finally {
			mReader.reset();
		}
		Log.d(TAG, "Scan result: " + result.getText());
		closeCamera();
		if (mScanListener != null) {
			mScanListener.onScanFinish(result.getText(), mExtra);
		}
		finish();
	}
}
