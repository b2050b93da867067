/*
 * Sends shares to WeChat through its open SDK, to a chat session or, when timeline is set, to the
 * timeline. share() checks that WeChat is installed and recent enough for timeline shares, then
 * picks a path by share type: a web page, a local image, or the cut-figure image at
 * AppConfig.SHARE_IMG_PATH. Web-page shares build the message in the msg field, attach a thumbnail
 * scaled down by getSuitableScale, and send it through sendWX, sometimes only after a background
 * download. A static helper separately launches a mini program.
 */
package viva.reader.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.widget.ToastUtils;

/**
 * WX share
 */
public class WxShare {
    private static final String TAG = "WxShare";
    /**
     * The smallest getWXAppSupportAPI() value accepted for timeline shares, compared as a plain
     * int.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private boolean timeline;
    private IWXAPI wxapi;
    private Context mContext;
    private ShareModel mShareModel;

    /**
     * Holds the web-page message while it is being built. shareArticle creates it, and
     * setThumbBimap, the shareUrl runnable and sendWX fill or read it. A second shareArticle call
     * before a download finishes replaces the message that the runnable later sends.
     */
    WXMediaMessage msg;

    public WxShare(Context context, boolean timeline, ShareModel shareModel) {
        this.mContext = context;
        this.timeline = timeline;
        this.mShareModel = shareModel;
        // Each WxShare creates and registers its own API object for the app id.
        wxapi = WXAPIFactory.createWXAPI(context, AppConfig.WX_APP_ID, false);
        wxapi.registerApp(AppConfig.WX_APP_ID);
    }

    /**
     * Needs no instance. It builds and registers a separate API object, then asks WeChat to open
     * the release build of the mini program named by the topic's URL.
     */
    public static void VivaWXLaunchMiniProgram(Context context, TopicItem topic) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConfig.WX_APP_ID, false);
        api.registerApp(AppConfig.WX_APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = topic.getUrl(); // 填小程序原始id
        req.path = "";            ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * 分享到微信
     */
    public void share() {
        // The install check runs first, so a missing WeChat always gets the no-WeChat message
        // rather than the timeline one.
        if (!wxapi.isWXAppInstalled()) {
            String tip = mContext.getResources().getString(R.string.fail_no_weixin);
            ToastUtils.instance().showTextToast(tip);
            return;
        }

        if (timeline && wxapi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
            String tip = mContext.getResources().getString(R.string.fail_not_support_wx_timeline);
            ToastUtils.instance().showTextToast(tip, Toast.LENGTH_LONG);
            return;
        }
        // Article, other-home-page and zhuanti types all fall through to shareArticle. Any type
        // not listed sends nothing and shows no message.
        switch (mShareModel.getShareType()) {
            case ShareModel.SHARE_TYPE_ARTICLE:
            case ShareModel.SHARE_TYPE_OTHER_HOME_PAGE:

            case ShareModel.SHARE_TYPE_ZHUANTI:
                shareArticle();
                break;
            case ShareModel.SHARE_TYPE_PICTURE:
                shareImage();
                break;
            case ShareModel.SHARE_TYPE_CUT_FIGURE:
                shareBigImage();
                break;
            default:
                break;
        }

    }

    /*
     *分享大图信息
     */
    private void shareBigImage() {
        // If the file at SHARE_IMG_PATH is missing or cannot be decoded, nothing is sent and no
        // message is shown.
        final Bitmap bitmap = BitmapFactory.decodeFile(AppConfig.SHARE_IMG_PATH);
        WXImageObject bigImageObject = null;
        if (bitmap != null) {
            bigImageObject = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = bigImageObject;

            // The thumbnail is the image at 40 percent size, e.g. 1080x1920 becomes 432x768, which
            // getBitmapBytes then compresses to JPEG until it is small enough.
            msg.thumbData = getBitmapBytes(Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.4), (int) (bitmap.getHeight() * 0.4), true));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wxapi.sendReq(req);
        }
    }

    /**
     * Re-encodes as JPEG at quality 100, 90, and so on down to 0, while the size in whole
     * kilobytes exceeds 31, that is while it is 32768 bytes or more. A 40000-byte result (39 KB)
     * triggers another pass. If quality 0 is still too large, those bytes are returned anyway.
     */
    private byte[] getBitmapBytes(Bitmap bitmap) {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // lower the JPEG quality until the data fits in 31 KB
        while (baos.toByteArray().length / 1024 > 31 && quality >= 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        return baos.toByteArray();
    }

    /**
     * 将bitmap转换为bytes数组
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        // PNG is lossless, so the quality argument has no effect. When needRecycle is true the
        // source is recycled after encoding, and the caller must not use bmp again.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * share image to weixin
     */
    private void shareImage() {
        Bitmap thumb = null;
        // The full image is sent by file path. The decoded copy only feeds the 150x150 thumbnail
        // and is recycled straight away. A file that cannot be decoded is still sent, just without
        // a thumbnail.
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(mShareModel.picPath);
        Bitmap smallimage = BitmapFactory.decodeFile(mShareModel.picPath);
        if (smallimage != null) {
            thumb = Bitmap.createScaledBitmap(smallimage, 150, 150, true);
            smallimage.recycle();
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        if (thumb != null)
            msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);

    }


    /**
     * share article to weixin
     */
    public String shareArticle() {

        // Repeats share()'s checks because this public method can be called directly. It returns
        // null on every path.
        if (!wxapi.isWXAppInstalled()) {
            String tip = mContext.getResources().getString(R.string.fail_no_weixin);
            ToastUtils.instance().showTextToast(tip);
            return null;
        }
        if (timeline && wxapi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
            String tip = mContext.getResources().getString(R.string.fail_not_support_wx_timeline);
            ToastUtils.instance().showTextToast(tip, Toast.LENGTH_LONG);
            return null;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareModel.link;

        msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        // Timeline messages carry only a title; session messages also carry the model content as
        // the description.
        if (timeline) {
            msg.title = mShareModel.title;
        } else {
            msg.title = mShareModel.title;
            msg.description = mShareModel.getContent();
        }

        // Types 4 and 18 take the thumbnail from the picture CommonUtils stores for the model id,
        // and are sent even if that picture cannot be decoded.
        if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(4))) {
            Bitmap sharBitmap = BitmapFactory.decodeFile(CommonUtils.getViodePic(mShareModel.getId()));
            if (sharBitmap != null) {
                setThumbBimap(msg, sharBitmap);
            }
            sendWX();
        } else if (!TextUtils.isEmpty(mShareModel.getType()) && mShareModel.getType().equals(String.valueOf(18))) {
            Bitmap sharBitmap = BitmapFactory.decodeFile(CommonUtils.getViodePic(mShareModel.getId()));
            if (sharBitmap != null) {
                setThumbBimap(msg, sharBitmap);
            }
            sendWX();
        } else {
            // else load image and share
            if (!TextUtils.isEmpty(mShareModel.picPath)) {
                Bitmap sharBitmap = BitmapFactory.decodeFile(mShareModel.picPath);
                if (sharBitmap != null) {
                    setThumbBimap(msg, sharBitmap);
                    sendWX();
                } else {
                    if (!TextUtils.isEmpty(mShareModel.imageUrl)) {
                        shareUrl();
                    } else {
                        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_default_icon);
                        Bitmap thumb = null;
                        thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                        bmp.recycle();
                        if (thumb != null) {
                            msg.setThumbImage(thumb);
                        }
                        sendWX();
                    }
                }
            } else {
                if (!TextUtils.isEmpty(mShareModel.imageUrl)) {
                    shareUrl();
                } else {
                    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_default_icon);
                    Bitmap thumb = null;
                    thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                    bmp.recycle();
                    if (thumb != null) {
                        msg.setThumbImage(thumb);
                    }
                    sendWX();
                }
            }
        }
        return null;
    }

    private void shareUrl() {
        // Sending happens inside the task after the download, so shareArticle returns before the
        // message goes out.
        AppUtil.startUnImportTask(new Runnable() {

            @Override
            public void run() {
                try {
                    URL url = new URL(mShareModel.imageUrl);
                    // The image is decoded straight from the URL stream. If that yields nothing,
                    // the bundled default icon is used, and either one is scaled to 150x150.
                    Bitmap sharBitmap = BitmapFactory.decodeStream(url.openStream());
                    if (sharBitmap == null) {
                        sharBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_default_icon);
                    }
                    if (sharBitmap != null) {
                        Bitmap thumb = null;
                        thumb = Bitmap.createScaledBitmap(sharBitmap, 150, 150, true);
                        if (thumb != null) {
                            msg.setThumbImage(thumb);
                        }
                        sharBitmap.recycle();
                    } else {
                        return;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sendWX();

            }
        });
    }

    private void sendWX() {
        // No transaction id is set here, unlike in the image shares. The ad window is closed
        // before the request is handed to WeChat.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        GetAd.instance().closeAdWindow();
        wxapi.sendReq(req);
    }


    /**
     * 设置缩略图
     */
    public void setThumbBimap(WXMediaMessage msg, Bitmap thumbnail) {
        // The original is recycled once a separate smaller copy exists. With scale 1,
        // createScaledBitmap can return the same object, which must stay alive for setThumbImage.
        int width = thumbnail.getWidth(), height = thumbnail.getHeight();
        int scale = getSuitableScale(width, height);
        Bitmap scaleChangeBitmap = Bitmap.createScaledBitmap(thumbnail, width / scale, height / scale, true);
        if (thumbnail != scaleChangeBitmap) {
            thumbnail.recycle();
        }
        if (scaleChangeBitmap != null) {
            msg.setThumbImage(scaleChangeBitmap);
        }
    }

    /**
     * limit the thumbnail size for weixin share
     */
    private int getSuitableScale(int width, int height) {
        // Halves both sides until width*height*4 bytes is at most 32768, doubling scale each time.
        // For 1000x800 the sizes go 3,200,000, 800,000, 200,000, 50,000, then 12,400 at 62x50
        // after four halvings. That gives scale 16, and the thumbnail becomes 62x50.
        int scale = 1;
        while (width * height * 4 > 32 * 1024) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        return scale;
    }
}
