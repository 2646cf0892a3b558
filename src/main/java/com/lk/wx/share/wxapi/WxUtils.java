/*
 * Wraps the WeChat open SDK to share text, images and web pages. WXUtilsInit creates and registers
 * the IWXAPI object that every send and check method uses, so it must be called first. Local-image
 * and text shares build a SendMessageToWX request and send it at once. URL-image and web-page
 * shares store a message in wxMediaMessage and hand it to an ImageGet AsyncTask. That task
 * downloads a 150-pixel thumbnail in the background and sends the request on the main thread.
 * Bitmap helpers scale images to a fixed size and compress them to JPEG bytes.
 */
package com.lk.wx.share.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Lazily created singleton without synchronization. wxMediaMessage holds the message most recently
 * started, and each ImageGet keeps the one that was current when it was made.
 */
public class WxUtils {

    /**
     * Side, in pixels, of the square thumbnails and image bytes built from bitmaps here.
     */
    private static final int THUMB_SIZE = 150;
    private static WxUtils mInstance = null;
    private IWXAPI api;
    public static final String VERSION_STRING = "1.00";
    private Activity mActivity;
    private String TAG = "LK_WX_SHARE";
    private WXMediaMessage wxMediaMessage = null;

    //将位图裁剪成正方形并压缩为JPEG字节数组
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        //图片过大,裁剪一下
        Bitmap bitmap;
        int width;
        int height;
        // The square's side is the shorter edge. A 300x200 bitmap gives a 200x200 copy of its
        // top-left corner, while a 150x150 input is copied whole.
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (h > w) {
            width = bmp.getWidth();
            height = bmp.getWidth();
        } else {
            width = bmp.getHeight();
            height = bmp.getHeight();
        }
        // RGB_565 has no alpha channel, so any transparency in the source is lost.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        while (true) {
            canvas.drawBitmap(bmp,
                    new Rect(0, 0, width, height),
                    new Rect(0, 0, width, height),
                    null);
            // With needRecycle set, the source is freed right after drawing, so the caller must
            // not use bmp afterwards.
            if (needRecycle) {
                bmp.recycle();
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, and the intermediate square is recycled
            // once its bytes are written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            bitmap.recycle();
            byte[] result = output.toByteArray();
            try {
                output.close();
                return result;
            } catch (Exception e) {
                width = bmp.getHeight();
                height = bmp.getHeight();
            }
        }
    }

    // generate a transaction
    private String buildTransaction(final String type) {
        // Gives the type followed by the current millisecond count, or the count alone for a null
        // type. Two calls in the same millisecond return the same value.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Stretches bitmap to exactly width by height, ignoring its aspect ratio, then compresses it
     * through bmpToByteArray. For example, a 600x300 source scaled to 150x150 uses factors 0.25
     * and 0.5. Only the scaled copy is recycled, so the caller's bitmap stays usable.
     */
    private static byte[] getBitmapBytes(Bitmap bitmap, boolean paramBoolean, int width, int height) {
        Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // 缩放到目标尺寸
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / srcWidth, (float) height / srcHeight);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bitmap, matrix, null);
        return bmpToByteArray(scaledBitmap, true);
    }

    public static WxUtils getInstance() {
        if (mInstance == null) {
            mInstance = new WxUtils();
        }
        return mInstance;
    }

    /**
     * Logs the tip and shows it as a toast on the UI thread of Unity's current activity, so it can
     * be called from any thread. With no activity it only logs.
     */
    private void showToast(final String tip) {
        Log.d("Unity", tip);
        final Activity context = UnityPlayer.currentActivity;
        if (context == null) {
            Log.d("Unity", "currentActivity is null");

        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void WXUtilsInit(Activity activity, String appId) {
        mActivity = activity;
        // api is assigned only here, and the send and check methods all dereference it, so calling
        // any of them before this one fails.
        api = WXAPIFactory.createWXAPI(activity, appId, false);
        //将该app注册到微信
        api.registerApp(appId);
        Log.i(TAG, "wxsdkversion:" + Integer.toHexString(api.getWXAppSupportAPI()));
        Log.i(TAG, "是否安装微信:" + api.isWXAppInstalled());
        Log.i(TAG, "已按装的微信是否支持该版本微信分享:" + api.isWXAppSupportAPI());
        Log.i(TAG, "微信分享版本号:" + VERSION_STRING);
    }

    /**
     * 从SD卡上读取图片
     *
     * @param filePath (图片在SD卡上的路径)
     */
    public Bitmap getBitmapFromSD(String filePath) {
        // Returns null when the file cannot be opened or decoded, or when closing a stream throws,
        // so callers must expect a null bitmap.
        Bitmap bitmap;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            fis = new FileInputStream(filePath);
            bis = new BufferedInputStream(fis);
            bitmap = BitmapFactory.decodeStream(bis);
        } catch (IOException e) {
            bitmap = null;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * 是否支持分享到朋友圈
     */
    public boolean isSupportCircle() {
        // Compares the API level reported by the installed WeChat app against a fixed minimum. In
        // this class the result is used only in a log line.
        int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion >= 0x21020001) {
            return true;
        }
        return false;
    }

    public boolean isWXInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * 分享图片给微信
     *
     * @param activity
     * @param imagePath
     */
    public void sendImageWxImagePath(Activity activity, String imagePath, int scene) {
        // A missing WeChat app only shows a toast; the method still builds and sends the request.
        // The other send methods follow the same pattern.
        if (!api.isWXAppInstalled()) {
            showToast("您未安装微信客户端");
        }
        if (TextUtils.isEmpty(imagePath)) {
            showToast("图片分享失败");
            return;
        }
        try {
            wxMediaMessage = new WXMediaMessage();
            WXImageObject imageObject = new WXImageObject();

            Log.i(TAG, "sendImageWxImagePath");
            Bitmap bm = getBitmapFromSD(imagePath);//从本地获取高质量bitmap

            Log.i(TAG, "bitmap:" + bm);

            // The 150x150 JPEG goes into imageData next to imagePath. If the file cannot be
            // decoded, bm is null, the call throws, and the catch sends nothing and tells the user.
            byte[] bytes = getBitmapBytes(bm, false, THUMB_SIZE, THUMB_SIZE);
            imageObject.imageData = bytes;            //设置 WXImageObject中imageData
            imageObject.imagePath = imagePath;        //设置 WXImageObject中imagePath
            wxMediaMessage.mediaObject = imageObject;  //将WXImageObject放进WXMediaMessage的mediaObject对象中，

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = wxMediaMessage;
            req.scene = scene;
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("图片分享失败");
        }
    }

    /**
     * 分享图片给微信
     *
     * @param activity
     * @param imagePath
     * @param scene
     * @param thumbImagePath 缩略图地址
     */
    public void sendImageWxImagePath(Activity activity, String imagePath, int scene, String thumbImagePath) {
        if (!api.isWXAppInstalled()) {
            showToast("您未安装微信客户端");
        } else {
            Log.d("Unity", "安装了微信客户端");
        }
        if (TextUtils.isEmpty(imagePath)) {
            showToast("图片分享失败");
            return;
        }
        try {
            Log.i(TAG, "sendImageWxImagePath");
            // Here the full-size bitmap becomes the image object and a second file supplies the
            // thumbnail. The three-argument overload instead sends 150x150 bytes together with the
            // path.
            Bitmap source = getBitmapFromSD(imagePath);//从本地获取高质量bitmap
            Bitmap.createScaledBitmap(source, THUMB_SIZE, THUMB_SIZE, true);

            Log.i(TAG, "log msg 1");
            wxMediaMessage = new WXMediaMessage();
            // 用原图初始化一个WXImageObject对象
            WXImageObject imageObject = new WXImageObject(source);
            // 将WXImageObject放进WXMediaMessage的mediaObject对象中
            wxMediaMessage.mediaObject = imageObject;
            Bitmap thumbBitmap = getBitmapFromSD(thumbImagePath);
            wxMediaMessage.setThumbImage(thumbBitmap);//设置缩略图
            Log.i(TAG, "log msg 2");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Transactions are the current millisecond count, so requests sent within one
            // millisecond share an id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = wxMediaMessage;
            req.scene = scene;
            Log.i(TAG, "log msg 3");
            api.sendReq(req);
            Log.i(TAG, "log msg 4");
        } catch (Exception e) {
            e.printStackTrace();
            showToast("图片分享失败");
        }
    }


    /**
     * 分享图片给微信
     *
     * @param activity
     * @param imageUrl
     */
    public void sendImageWxImageUrl(Activity activity, String imageUrl, int scene) {
        if (!api.isWXAppInstalled()) {
            showToast("您未安装微信客户端");
        }
        if (TextUtils.isEmpty(imageUrl)) {
            showToast("图片分享失败");
            return;
        }
        try {
            // The message starts with a URL-only image object. onPostExecute replaces it with
            // downloaded bytes if the download succeeds, or sends it unchanged if it fails.
            WXImageObject imageObject = new WXImageObject();
            imageObject.imageUrl = imageUrl;
            // The field must hold the new message before ImageGet is constructed, because ImageGet
            // copies it in its field initializer.
            wxMediaMessage = new WXMediaMessage(imageObject);

            // The download runs in the background, and onPostExecute sends the message this
            // ImageGet kept, so a share started before it finishes does not replace it.
            ImageGet imageGet = new ImageGet(imageUrl, "imageShare", scene);
            imageGet.execute(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param activity
     * @param title
     * @param description
     * @param thumbUrl    缩略图url
     * @param scene       分享到哪(好友 or 朋友圈)
     */
    public void sendWebPageWx(Context activity, String webpageUrl, String title, String description, String thumbUrl, int scene) {
        if (!api.isWXAppInstalled()) {
            showToast("您未安装微信客户端");
        }
        try {
            // An empty page URL ends the call without sending anything, after the install check
            // above has already run.
            if (TextUtils.isEmpty(webpageUrl)) {
                return;
            }
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = webpageUrl;
            wxMediaMessage = new WXMediaMessage(webPage);
            wxMediaMessage.title = title;
            wxMediaMessage.description = description;
            // thumbUrl is a thumbnail URL. The page is sent with or without a thumbnail, depending
            // on the download.
            ImageGet imageGet = new ImageGet(thumbUrl, "urlShare", scene);
            imageGet.execute(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享文字给微信
     */
    public void sendWxText(String description, int scene) {
        Log.i(TAG, "sendWx content:" + description + "scene:" + scene);

        if (!api.isWXAppInstalled()) {
            showToast("您未安装微信客户端");
        }
        // Null or empty text returns without sending anything.
        if (TextUtils.isEmpty(description)) {
            return;
        }
        try {
            // 初始化一个WXTextObject对象
            WXTextObject textObj = new WXTextObject(description);
            // 用WXTextObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = description;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            //调用api接口发送数据到微信
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a thumbnail in the background, then sends on the main thread. shareType decides
     * what happens to the downloaded bitmap. For any value other than "urlShare" or "imageShare",
     * nothing is sent.
     */
    class ImageGet extends AsyncTask {
        private String imageUrl = "";
        private String shareType = "";
        private int scene = 0;
        // The message being built when this task was made; a later share replaces only the outer one.
        private WXMediaMessage wxMediaMessage = WxUtils.this.wxMediaMessage;

        public ImageGet(String imgUrl, String type, int sc) {
            imageUrl = imgUrl;
            shareType = type;
            scene = sc;
        }

        @Override
        protected Object doInBackground(Object[] param) {
            Bitmap bitmap = null;
            // An empty URL skips the download and returns null, which onPostExecute handles like a
            // failed download.
            if (TextUtils.isEmpty(imageUrl)) {
                return null;
            }
            try {
                //下载图片
                URL url = new URL(imageUrl);
                InputStream is = url.openStream();
                // The download is scaled straight to 150x150 and the full-size source is recycled.
                // Any exception returns null instead.
                Bitmap source = BitmapFactory.decodeStream(is);
                is.close();
                bitmap = Bitmap.createScaledBitmap(source, THUMB_SIZE, THUMB_SIZE, true);
                source.recycle();
            } catch (Exception e) {
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Bitmap bitmap = (Bitmap) result;
            // With no bitmap, the kept message is sent as built: either a web page without a
            // thumbnail or an image object carrying only its URL.
            if (result == null) {
                if (shareType.equals("urlShare")) {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = wxMediaMessage;
                    req.scene = scene;
                    api.sendReq(req);
                } else if (shareType.equals("imageShare")) {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = wxMediaMessage;
                    req.scene = scene;
                    api.sendReq(req);
                }
                return;
            }

            if (shareType.equals("urlShare")) {
                // The bitmap is already 150x150, so getBitmapBytes scales it by 1.0 before it
                // becomes the page thumbnail.
                wxMediaMessage.thumbData = getBitmapBytes(bitmap, false, THUMB_SIZE, THUMB_SIZE);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = wxMediaMessage;
                req.scene = scene;
                api.sendReq(req);
            } else if (shareType.equals("imageShare")) {

                Log.i(TAG, "image share:" + scene + ";isSupportCircle:" + isSupportCircle());

                // The URL image object is replaced by one holding the 150x150 JPEG, and the same
                // bytes become the thumbnail. The shared image is therefore the thumbnail-sized
                // download.
                WXImageObject imageObject = new WXImageObject();
                imageObject.imageData = getBitmapBytes(bitmap, false, THUMB_SIZE, THUMB_SIZE);
                wxMediaMessage.mediaObject = imageObject;
                wxMediaMessage.thumbData = getBitmapBytes(bitmap, false, THUMB_SIZE, THUMB_SIZE);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = wxMediaMessage;
                req.scene = scene;
                api.sendReq(req);
            }
        }

    }
}
