/*
 * Robolectric tests of ControlPhoto, the bridge that lets the game pick or shoot a photo, clip it
 * in ClipImageActivity, store it under the files dir as cos/<bucket>/<id> and delete it again.
 * Uploads and deletes also make requests to /photosign on the local StubServer. An upload runs in
 * this order: uploadImage, then the picker or camera intent that ClipImageActivity opens for a
 * result, then that result, then the clip button. The outcome reaches Unity as a UnityPlayer log
 * line of the form Photo.Method(arg), which unityMessage reads back. setUp starts the server,
 * builds a UnityPlayerNativeActivity as the game screen and creates a ControlPhoto that reports to
 * "Photo".
 */
package com.taldatec.t3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ControlPhotoTest
{
	private Activity unity;
	private ControlPhoto photo;

	@Before
	public void setUp() throws Exception
	{
		StubServer.start(StubServer.PORT);
		unity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		ShadowLog.clear();
		// Every Unity message from this instance starts with "Photo.", as unityMessage expects.
		photo = new ControlPhoto("Photo");
	}

	private void grantStorage()
	{
		// Uploads check storage permission first; without it, only a permission request is made.
		shadowOf(unity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Starts the clip screen as uploadImage asks and returns it with the picker/camera intent it opened. */
	private ClipImageActivity openClip(boolean camera, String id)
	{
		grantStorage();
		// uploadImage starts ClipImageActivity from the Unity activity; the clip screen is built
		// from that same intent, so it receives its extras.
		photo.uploadImage(camera, id);
		Intent started = shadowOf(unity).getNextStartedActivity();
		assertEquals(ClipImageActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ClipImageActivity.class, started).setup().get();
	}

	private static File jpeg(File file, int w, int h, int orientation) throws Exception
	{
		// Writes a blank JPEG and then stores the given EXIF orientation in it, so rotation
		// handling can be tested.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	private static void clickClip(ClipImageActivity clip)
	{
		// The content root's second child holds the clip button as its first child; the text check
		// makes sure the right button is clicked.
		ViewGroup root = (ViewGroup) ((ViewGroup) clip.findViewById(android.R.id.content)).getChildAt(0);
		Button button = (Button) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
		assertEquals(SelectPhoto.CLIPTEXT, button.getText().toString());
		button.performClick();
	}

	/** Polls (at most 10 s) for the message Unity got through method; null if none came. */
	private static String unityMessage(String method) throws InterruptedException
	{
		// Unity lines read "Photo.method(arg)"; the argument is the text between the prefix and
		// the closing bracket, so "Photo.onDeletePhotoFinish(success)" gives "success".
		String prefix = "Photo." + method + "(";
		// 500 rounds of 20 ms make the 10 seconds, with the looper idled each round so posted work
		// runs.
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
			for (ShadowLog.LogItem item : logs)
			{
				if (item.msg.startsWith(prefix)) return item.msg.substring(prefix.length(), item.msg.length() - 1);
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** Opens the gallery clip screen for id and hands it the picked image. */
	private ClipImageActivity picked(String id, Uri image)
	{
		ClipImageActivity clip = openClip(false, id);
		// Answers the picker that the clip screen started, with RESULT_OK and the image URI as
		// data.
		shadowOf(clip).receiveResult(shadowOf(clip).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(image));
		return clip;
	}

	/** A detailed (noisy) photo, whose JPEG stays large. */
	private File noisy(String name, int w, int h) throws Exception
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// A fixed seed keeps the noise, and so the JPEG size, the same in every run.
		Random random = new Random(1);
		// A random 24-bit colour per pixel leaves JPEG little to compress.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, random.nextInt(0x1000000));
		File file = new File(unity.getCacheDir(), name);
		ImageIO.write(img, "jpg", file);
		return file;
	}

	private File stored(String id)
	{
		// The path where a stored photo is expected; the URL sent to Unity is this file's file
		// URI.
		return new File(unity.getFilesDir(), "cos/" + SelectPhoto.BUCKET + "/" + id);
	}

	@Test
	public void uploadFromGalleryReplacesStoredPhoto() throws Exception
	{
		File old = stored("g1");
		old.getParentFile().mkdirs();
		// Three bytes that are not a PNG, so the test can tell that the upload overwrote them.
		Files.write(old.toPath(), new byte[] { 1, 2, 3 });
		ClipImageActivity clip = openClip(false, "g1");
		ShadowActivity.IntentForResult pick = shadowOf(clip).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File img = jpeg(new File(unity.getCacheDir(), "pick.jpg"), 300, 200, ExifInterface.ORIENTATION_NORMAL);
		shadowOf(clip).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		clickClip(clip);
		assertTrue(clip.isFinishing());

		String url = unityMessage("onSelectPhotoFinish");
		// The upload reuses the id's path, sends a delete sign request for the old file id and
		// writes a PNG, whose first bytes are 0x89 and 'P'.
		assertEquals(Uri.fromFile(old).toString(), url);
		assertTrue(StubServer.received.contains("/photosign type=del&fileid=g1"));
		byte[] png = Files.readAllBytes(old.toPath());
		assertEquals((byte) 0x89, png[0]);
		assertEquals('P', png[1]);
	}

	@Test
	public void cancelledPickClosesAndSendsNothing() throws Exception
	{
		ClipImageActivity clip = openClip(false, "g2");
		// A cancelled pick finishes the clip screen and sends Unity no message.
		shadowOf(clip).receiveResult(shadowOf(clip).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(clip.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
	}

	@Test
	public void uploadFromCameraRotatesByExif() throws Exception
	{
		ClipImageActivity clip = openClip(true, "c1");
		ShadowActivity.IntentForResult shot = shadowOf(clip).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The camera writes to the EXTRA_OUTPUT file, so the test puts a rotated JPEG there before
		// answering.
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(out.getPath()), 300, 200, ExifInterface.ORIENTATION_ROTATE_90);
		// A camera result carries no data intent; the clip screen reads the output file itself.
		shadowOf(clip).receiveResult(shot.intent, Activity.RESULT_OK, null);
		boolean rotated = false;
		// The updater log shows that EXIF orientation 90 was turned into a 90-degree rotation.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("updater"))
			rotated |= item.msg.equals("startPhotoZoomFromCamera degree: 90");
		assertTrue(rotated);
		clickClip(clip);
		assertEquals(Uri.fromFile(stored("c1")).toString(), unityMessage("onSelectPhotoFinish"));
		assertTrue(stored("c1").length() > 0);
	}

	@Test
	public void largePhotosAreShrunkAndCompressed() throws Exception
	{
		File square = jpeg(new File(unity.getCacheDir(), "square.jpg"), 1000, 1000, ExifInterface.ORIENTATION_NORMAL);
		ClipImageActivity clip = picked("s1", Uri.fromFile(square));
		ViewGroup clipView = (ViewGroup) ((ViewGroup) ((ViewGroup) clip.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// A 1000x1000 image is shown 500 pixels wide, so large picks are scaled down before
		// clipping.
		assertEquals(500, ((BitmapDrawable) ((ImageView) clipView.getChildAt(0)).getDrawable()).getBitmap().getWidth());

		// A noisy 1590x1599 photo stays a large JPEG, and the upload still completes and stores
		// the file.
		clip = picked("s2", Uri.fromFile(noisy("detail.jpg", 1590, 1599)));
		clickClip(clip);
		assertEquals(Uri.fromFile(stored("s2")).toString(), unityMessage("onSelectPhotoFinish"));
	}

	@Test
	public void failuresReachTheGame() throws Exception
	{
		// a pick that gives no readable image, then the clip button
		clickClip(picked("f1", Uri.parse("content://media/external/images/media/1")));
		// An unreadable pick still ends with an empty string, not with no message at all.
		assertEquals("", unityMessage("onSelectPhotoFinish"));

		// the sign server answers no JSON
		StubServer.Reply sign = StubServer.route("/photosign", query -> "error");
		try
		{
			// Clears the f1 message, so unityMessage cannot return it again.
			ShadowLog.clear();
			clickClip(picked("f2", Uri.fromFile(jpeg(new File(unity.getCacheDir(), "f2.jpg"), 300, 200, ExifInterface.ORIENTATION_NORMAL))));
			assertEquals("", unityMessage("onSelectPhotoFinish"));
			// With no JSON from the sign server, deletion reports fail.
			photo.deletePhoto("f2");
			assertEquals("fail", unityMessage("onDeletePhotoFinish"));
		} finally
		{
			StubServer.route("/photosign", sign);
		}
	}

	@Test
	public void withoutStorageAccessAsksAndLaunchesNothing()
	{
		photo.uploadImage(false, "p1");
		// Permission is requested with code 101, and the permission dialog is the only activity
		// started; no picker is launched.
		assertEquals(101, shadowOf(unity).getLastRequestedPermission().requestCode);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(unity).getNextStartedActivity().getAction());
		assertNull(shadowOf(unity).getNextStartedActivity());
	}

	@Test
	public void deletePhotoReportsSuccessThenFail() throws Exception
	{
		File file = stored("d1");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1 });
		photo.deletePhoto("d1");
		assertEquals("success", unityMessage("onDeletePhotoFinish"));
		assertFalse(file.exists());
		assertTrue(StubServer.received.contains("/photosign type=del&fileid=d1"));

		// The log is cleared so the first "success" is not read again; a second delete of the now
		// missing file reports fail.
		ShadowLog.clear();
		photo.deletePhoto("d1");
		assertEquals("fail", unityMessage("onDeletePhotoFinish"));
	}

	@Test
	public void isExitFindsAssetsPhoto() throws Exception
	{
		// isExit looks for <id>.jpg in files/assets under the parent of the external files dir,
		// and returns the file name, or an empty string when the file is absent.
		File assets = new File(unity.getExternalFilesDir(null).getParent(), "files/assets");
		assets.mkdirs();
		new FileOutputStream(new File(assets, "e1.jpg")).close();
		assertEquals("e1.jpg", photo.isExit("e1"));
		assertEquals("", photo.isExit("e2"));
	}
}
