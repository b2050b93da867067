/*
 * Shares a ShareModel to a QQ friend through the Tencent SDK object held by
 * VivaApplication.config. share() either sends the cut-figure image stored at
 * AppConfig.SHARE_IMG_PATH, or builds a Bundle with title, link, summary and one image source and
 * posts it to the main handler for sending. Both paths report the outcome with a toast and close
 * the ad window, and on success they send message 1 to ShareMenuFragment's static handler. The
 * context must be an Activity, because it is cast for shareToQQ.
 */
package viva.reader.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.ShareModel;
import viva.reader.share.util.ThreadManager;
import viva.reader.util.CommonUtils;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class QqFriendShare {

    private Context context;

    private ShareModel shareModel;

    /**
     * Callback for link shares only; shareBigImage builds its own listener with the same three
     * outcomes.
     */
    IUiListener listener = new IUiListener() {

        @Override
        public void onError(UiError uiError) {
            ToastUtils.instance().shareFail();
            GetAd.instance().closeAdWindow();
        }

        @Override
        public void onCancel() {
            ToastUtils.instance().shareCancel();
            GetAd.instance().closeAdWindow();
        }

        @Override
        public void onComplete(Object response) {
            ToastUtils.instance().shareSuccess();
            GetAd.instance().closeAdWindow();
            ShareMenuFragment.mHandler.sendEmptyMessage(1);
        }
    };

    public QqFriendShare(Context context, ShareModel shareModel) {
        this.context = context;
        this.shareModel = shareModel;
    }

    /**
     * 分享到qq列表
     */
    public void share() {
        // A null model ends the share without a toast or a callback.
        if (shareModel == null) {
            return;
        }

        // Cut-figure models skip the title, link and image fields entirely and send only the local
        // image file.
        if (shareModel.getShareType() == ShareModel.SHARE_TYPE_CUT_FIGURE) {
            shareBigImage();
            return;
        }

        // The default title is written into the caller's ShareModel object itself, so the change
        // is still there after this share.
        if (shareModel.title.equals("")) {
            shareModel.title = "VIVA分享";
        }

        final Bundle params = new Bundle();
        params.putString("title", shareModel.title);
        params.putString("targetUrl", shareModel.link);
        params.putString("summary", shareModel.getContent());

        // With no imageUrl, the local file under the shareimg1 key is used. If CommonUtils has
        // nothing for that key, the bundled launcher drawable is first handed to GlideUtil under
        // the key. With an imageUrl, model types 4 and 18 use CommonUtils.getViodePic(id) in place
        // of the URL, and any other type uses imageUrl as given.
        if (TextUtils.isEmpty(shareModel.imageUrl)) {
            if (StringUtil.isEmpty((CommonUtils.getViodePic("shareimg1")))) {
                /*
                 * viva APP默认ICON
                 */
                GlideUtil.loadLocalShareImg(context,R.drawable.share_default_launcher, "shareimg1");
            }
            params.putString("imageLocalUrl", CommonUtils.getViodePic("shareimg1"));
        } else {
            if (!TextUtils.isEmpty(shareModel.getType()) && shareModel.getType().equals(String.valueOf(4))) {
                params.putString("imageUrl", CommonUtils.getViodePic(shareModel.getId()));
            } else if (!TextUtils.isEmpty(shareModel.getType()) && shareModel.getType().equals(String.valueOf(18))) {
                params.putString("imageUrl", CommonUtils.getViodePic(shareModel.getId()));
            } else {
                params.putString("imageUrl", shareModel.imageUrl);
            }
        }

        params.putString("appName", "VIVA畅读");
        // Request type 1 here differs from the 5 that shareBigImage sends; cflag is passed as 0.
        params.putInt("req_type", 1);

        params.putInt("cflag", 0x00);
        doShareToQQ(params);
    }

    private void shareBigImage() {
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", AppConfig.SHARE_IMG_PATH);
        params.putString("appName", "VIVA畅读");
        params.putInt("req_type", 5);

        // A null SDK instance drops the share with no feedback. Unlike the link path, shareToQQ is
        // called directly on the calling thread, not posted.
        if (VivaApplication.config.getTencent() != null) {
            VivaApplication.config.getTencent().shareToQQ((Activity) context, params, new IUiListener() {
                @Override
                public void onError(UiError uiError) {
                    ToastUtils.instance().shareFail();
                    GetAd.instance().closeAdWindow();
                }

                @Override
                public void onCancel() {
                    ToastUtils.instance().shareCancel();
                    GetAd.instance().closeAdWindow();
                }

                @Override
                public void onComplete(Object response) {
                    ToastUtils.instance().shareSuccess();
                    GetAd.instance().closeAdWindow();
                    ShareMenuFragment.mHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    private void doShareToQQ(final Bundle params) {
        // Only the SDK call is posted; the bundle is already complete, and the Tencent instance is
        // looked up again when the runnable runs.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (VivaApplication.config.getTencent() != null) {
                    VivaApplication.config.getTencent().shareToQQ((Activity) context, params, listener);
                }
            }
        });
    }
}
