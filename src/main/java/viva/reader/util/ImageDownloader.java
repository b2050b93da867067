/*
 * Builds an ImageLoadOption for each request and hands it to VivaImageLoader to fill an ImageView,
 * using a disk cache directory whose files are named by the MD5 of the url. One lazily created
 * instance holds the Context from the latest download call and an optional UI handler. In download
 * and downloadNoScale, a non-null handler adds screen-based size caps, a progress listener and the
 * "notify_image_progress" action. The listener reports progress as broadcasts that carry the url
 * and a percentage. downloadNoScaleLive checks the shared memory cache itself before asking the
 * loader.
 */
package viva.reader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import viva.reader.R;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.app.VivaApplication;
import viva.reader.util.image.ImageLoadOption;
import viva.reader.util.image.LoadImageListener;
import viva.reader.util.image.VivaImageCache;
import viva.reader.util.image.VivaImageLoader;

@SuppressLint("NewApi")
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";
    /**
     * Created on the first call to instance() and reused after that, so mContext and mUIHandler
     * are shared by every caller.
     */
    private static ImageDownloader mDownLoader;
    /**
     * Overwritten by each download method. The progress listener reads this field when a callback
     * fires, so it broadcasts through whichever context was set last.
     */
    private Context mContext;

    /**
     * Resolved once when the class loads. If it is null, the three download methods return at once
     * and getBitmapFromCacheFile returns null.
     */
    private static File sCacheDirectory = FileUtil.instance().getImgDir();
    /**
     * Only ever compared with null here. Whether it is set decides if size caps, the listener and
     * the progress action are applied.
     */
    private Handler mUIHandler;
    
    public static final String FROM_MEDIA = "media";
    public static final int DEFAULT_MEMORY_CACHE_CAPACITY = -1;
    
    public static final String ARGS_REFLECTION = "reflection";
    public static final String ARGS_ROUND = "round";
    public static final String ARGS_TRANSPARENT = "transparent";
    public static final String ARGS_SMAPLESIZE = "samplesize";
    public static final String ARGS_WIDTH = "width";
    public static final String ARGS_HEIGHT = "height";

    public static ImageDownloader instance() {
        if (mDownLoader == null) {
            mDownLoader = new ImageDownloader();
        }
        return mDownLoader;
    }

    /**
     * Decodes the cached file at full size. It returns null when the directory is unknown, the
     * file is missing or decoding fails. Catching Error lets an OutOfMemoryError during decoding
     * end as a null result instead of a crash.
     */
    public static Bitmap getBitmapFromCacheFile(String url) {
        Bitmap bitmap = null;
        if (sCacheDirectory != null) {
            String filename = MD5.md5(url);
            File file = new File(sCacheDirectory, filename);
            if (file.exists()) {
                try {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                } catch (Error e) {
                    Log.w(TAG, e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns the cache path for a url whether or not the file exists, using the same MD5 naming
     * as getBitmapFromCacheFile.
     */
    public static File getImageCacheFile(String url) {
        String filename = MD5.md5(url);
        return new File(sCacheDirectory, filename);
    }

    public void setUIHandler(Handler uiHandler) {
        mUIHandler = uiHandler;
    }

    /**
     * Size-tags the url, so the tagged url is both the request and option.fileName. It then starts
     * an asynchronous display with a day or night placeholder.
     */
    public void download(String url, ImageView imageView, Bundle args, Context context) {
        mContext = context;
        if (url == null || imageView == null || mContext == null || sCacheDirectory == null) {
            return;
        }  
        // Clearing the field lasts beyond this call: it stays null until setUIHandler is called
        // again, even for later picture-screen callers.
        if(!(mContext instanceof PictureActivity || mContext instanceof ComicPictureActivity)){
        	mUIHandler = null;
        }
        ImageLoadOption option = new ImageLoadOption();
        // Bundle.getInt returns 0 for a missing key, so a bundle with only a width sends pic_y=0.
        // For example, "img/b.jpg" with width 300 and height 200 becomes
        // "img/b.jpg?pic_x=300&pic_y=200&webp=1" on API 17 and above.
        if (args != null && (args.containsKey(ARGS_WIDTH) || args.containsKey(ARGS_HEIGHT))) {
            StringBuilder sb = new StringBuilder().append(url);
            int w = args.getInt(ARGS_WIDTH);
            int h = args.getInt(ARGS_HEIGHT);
            // When the url already has a query, the size params are appended after an "&"
            // separator.
            if(url.indexOf("?") > 0){
                sb.append("&pic_x=").append(w).append("&").append("pic_y=").append(h);
            }else{
                sb.append("?").append("pic_x=").append(w).append("&").append("pic_y=").append(h);
            }
            // The minimum load size can only shrink to the requested size, never grow past the
            // option's defaults.
            if (h < option.loadMinHeight) {
                option.loadMinHeight = h;
            }
            if (w < option.loadMinWidth) {
                option.loadMinWidth = w;
            }
            
            // The webp flag is added as one more query param after the size params.
            if(Build.VERSION.SDK_INT > 16){
                sb.append("&webp=1");
            }
            url = sb.toString();
        }
        if (mUIHandler != null) {
        	// The caps come from the screen size. For example, 1080x1920 gives 756x768, which is
        	// clamped below to 480x768. 720x1280 takes the second branch and gives 648x768, also
        	// ending as 480x768. A width of exactly 1000 falls to the last branch.
        	if(VivaApplication.config.getWidth() > 1000 && VivaApplication.config.getHeight() > 1000){
        		option.loadMaxWidth = (int) Math.round(VivaApplication.config.getWidth() * 0.7);
        		option.loadMaxHeight = (int) Math.round(VivaApplication.config.getHeight() * 0.4);
        	}else if(VivaApplication.config.getWidth() < 1000 && VivaApplication.config.getHeight() > 1000){
        		option.loadMaxWidth = (int) Math.round(VivaApplication.config.getWidth() * 0.9);
        		option.loadMaxHeight = (int) Math.round(VivaApplication.config.getHeight() * 0.6);
        	}else{
        		option.loadMaxWidth = Math.round(VivaApplication.config.getWidth());
        		option.loadMaxHeight = (int) Math.round(VivaApplication.config.getHeight() * 0.7);
        	}
        	// The negated less-than sets any cap of 480 or more to exactly 480, and the height
        	// check does the same at 800, so the caps never exceed 480 by 800.
        	if (!(option.loadMaxWidth < 480.0f))
        		option.loadMaxWidth = 480;
        	if (!(option.loadMaxHeight < 800.0f))
        		option.loadMaxHeight = 800;
        }
        option.diskCachePath = sCacheDirectory.getAbsolutePath();

        option.delayed = 300;
        option.fileName = url;
        option.requestHeader = null;
        option.mIsScale = true;
        boolean bRoundImage = false;
        if (args != null) {
            bRoundImage = args.getBoolean(ARGS_ROUND, false);
        }
        if (!bRoundImage) {
            option.bitmapProcess = null;
        }
        option.filePath = null;
        if (mUIHandler != null) {
            // The listener gets the size-tagged url, so progress broadcasts carry that url rather
            // than the caller's original one.
            option.loadListener = new ImageLoadListener(url);
        }
        option.mIsTransparent = (args == null ? false : args.getBoolean(ARGS_TRANSPARENT, false));
        // The placeholder follows the night-mode setting at the time of the call.
        int resId = VivaApplication.config.isNightMode() ? R.drawable.night_default_loading_internest
                : R.drawable.day_default_loading_internest;
        String action = null;
        if(mUIHandler != null){
            action = "notify_image_progress";
        }
        VivaImageLoader.displayImage(VivaApplication.getAppContext(), url, imageView, option, resId, action);
    }

    /**
     * Sets the view's background from the theme attribute defResId. When args has isdayonly set to
     * true, it replaces that with the daynightResId drawable. args must be non-null and mContext
     * must already have been set by a download call. Release of the TypedArray is done only after
     * both drawables have been read from it.
     */
    private void chooesDefaultImage(ImageView imageView, Bundle args, int defResId, int daynightResId) {
        TypedArray array = mContext.obtainStyledAttributes(new int[] {
            defResId
        });
        if(Build.VERSION.SDK_INT >= 16){
            imageView.setBackground(array.getDrawable(0));
        }else{
            imageView.setBackgroundDrawable(array.getDrawable(0));
        }
        if (args.getBoolean("isdayonly", false)) {
            if(Build.VERSION.SDK_INT >= 16){
                imageView.setBackground(mContext.getResources().getDrawable(daynightResId));
            }else{
                imageView.setBackgroundDrawable(mContext.getResources().getDrawable(daynightResId));
            }
        }
        array.recycle();
    }

    /**
     * Like download, but it appends only pic_x and no webp flag, and turns scaling off when
     * isFullScreen is false. It never clears the handler, so a handler set earlier still enables
     * caps and progress for any caller.
     */
    public void downloadNoScale(String url, ImageView imageView, Bundle args, boolean isFullScreen, Context context) {
    	VivaLog.d(TAG, "downloadNoScale()");
        mContext = context;
        // Kept before the width is appended, so option.fileName and the progress broadcasts use
        // the plain url while the loader requests the width-tagged one.
        String tmpUrl = url;
        if (url == null || imageView == null || mContext == null || sCacheDirectory == null) {
            return;
        }
        if (args != null && (args.containsKey(ARGS_WIDTH) || args.containsKey(ARGS_HEIGHT))) {
            StringBuilder sb = new StringBuilder().append(url);
            int w = args.getInt(ARGS_WIDTH);
            // Missing keys read as 0, so a bundle holding only a height sends pic_x=0.
            VivaLog.d(TAG, "width: " + w + "height: h");
            
            // 如果设定宽度超过640，就以640的宽度加载。
            if (w > 640) w = 640;
            
            if(url.indexOf("?") > 0){
                sb.append("&pic_x=").append(w);
            }else{
                sb.append("?").append("pic_x=").append(w);
            }
            url = sb.toString();
        }
        ImageLoadOption option = new ImageLoadOption();
        if (mUIHandler != null) {
            if(VivaApplication.config.getWidth() > 1000 && VivaApplication.config.getHeight() > 1000){
                option.loadMaxWidth = (int) Math.round(VivaApplication.config.getWidth() * 0.7);
                option.loadMaxHeight = (int) Math.round(VivaApplication.config.getHeight() * 0.4);
            }else if(VivaApplication.config.getWidth() < 1000 && VivaApplication.config.getHeight() > 1000){
                option.loadMaxWidth = (int) Math.round(VivaApplication.config.getWidth() * 0.9);
                option.loadMaxHeight = (int) Math.round(VivaApplication.config.getHeight() * 0.6);
            }else{
                option.loadMaxWidth = Math.round(VivaApplication.config.getWidth());
                option.loadMaxHeight = (int) Math.round(VivaApplication.config.getHeight() * 0.7);
            }
            if (!(option.loadMaxWidth < 480.0f))
                option.loadMaxWidth = 480;
            if (!(option.loadMaxHeight < 800.0f))
                option.loadMaxHeight = 800;
        }
        option.diskCachePath = sCacheDirectory.getAbsolutePath();
        option.delayed = 100;
        option.fileName = tmpUrl;
        option.requestHeader = null;
        option.mIsScale = true;
        if(!isFullScreen)option.mIsScale = false;
        boolean bRoundImage = false;
        if (args != null) {
            bRoundImage = args.getBoolean(ARGS_ROUND, false);
        }
        if (!bRoundImage) {
            option.bitmapProcess = null;
        }
        option.filePath = null;
        if (mUIHandler != null) {
            option.loadListener = new ImageLoadListener(tmpUrl);
        }
        int resId = VivaApplication.config.isNightMode() ? R.drawable.night_default_loading_internest
                : R.drawable.day_default_loading_internest;
        String action = null;
        if(mUIHandler != null){
            action = "notify_image_progress";
        }

        VivaImageLoader.displayImage(VivaApplication.getAppContext(), url, imageView, option, resId, action);
    }
    
    /**
     * Tags the url with the uncapped width and resolves the display itself. The live-prefixed
     * fileName is looked up in the shared memory cache: a hit is set on the view directly, and a
     * miss shows the placeholder and starts an asynchronous load. No size caps or listener are
     * set, though the progress action is still chosen when a handler exists.
     */
    public void downloadNoScaleLive(String url, ImageView imageView, Bundle args, boolean isAdapt, Context context) {
        VivaLog.d(TAG, "downloadNoScaleLive()");
        mContext = context;
        if (url == null || imageView == null || mContext == null || sCacheDirectory == null) {
            return;
        }
        if (args != null && (args.containsKey(ARGS_WIDTH) || args.containsKey(ARGS_HEIGHT))) {
            StringBuilder sb = new StringBuilder().append(url);
            int w = args.getInt(ARGS_WIDTH);
            VivaLog.d(TAG, "width: " + w + "height: h");
            
            if(url.indexOf("?") > 0){
                sb.append("&pic_x=").append(w);
            }else{
                sb.append("?").append("pic_x=").append(w);
            }
            url = sb.toString();
        }
        ImageLoadOption option = new ImageLoadOption();
        option.diskCachePath = sCacheDirectory.getAbsolutePath();
        option.delayed = 100;
        // The "live" prefix makes these memory-cache keys differ from a bare url key for the same
        // image.
        option.fileName = "live" + url;
        option.requestHeader = null;
        option.mIsScale = true;
        if(!isAdapt)option.mIsScale = false;
        boolean bRoundImage = false;
        if (args != null) {
            bRoundImage = args.getBoolean(ARGS_ROUND, false);
        }
        if (!bRoundImage) {
            option.bitmapProcess = null;
        }
        option.filePath = null;
        int resId = VivaApplication.config.isNightMode() ? R.drawable.night_default_loading_internest
                : R.drawable.day_default_loading_internest;
        String action = null;
        if(mUIHandler != null){
            action = "notify_image_progress";
        }
        
        VivaLog.d(TAG, "displayImage(). url: " + url + " rid: " + resId + " action: " + action);
        
        LruCache<String, Bitmap> mBitmapCache = VivaImageCache.getInstance().getBitmapCache();
        Map<Integer, String> mCacheKeysForImageView = VivaImageCache.getInstance().getCacheKeysForImageView();
        Bitmap tmpBitmap = null;
        // The placeholder bitmap is cached under "R.drawable." plus its id, so the resource is
        // decoded once. The cast requires the resource to be a BitmapDrawable.
        if (resId > 0) {
            if ((tmpBitmap = mBitmapCache.get("R.drawable." + resId)) == null) {
                tmpBitmap = ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap();
                mBitmapCache.put("R.drawable." + resId, tmpBitmap);

            }
        }
        // Records the url the view now expects, keyed by the view's hashCode. An empty url removes
        // that entry again and shows only the placeholder.
        mCacheKeysForImageView.put(imageView.hashCode(), url == null ? "" : url);
        if (TextUtils.isEmpty(url)) {
            mCacheKeysForImageView.remove(imageView.hashCode());
            if (resId > 0) {
                option.showDefaultImage(imageView, tmpBitmap);
            }
        } else {
            // Only the width comes from the screen; the height passed to the loader is fixed at
            // 600.
            option.screenWidth = VivaApplication.config.getWidth();
            option.screenHeight = 600;
            Bitmap bitmap = mBitmapCache.get(option.fileName);
            if (bitmap == null) {
                if (resId > 0) {
                    option.showDefaultImage(imageView, tmpBitmap);
                }
                // The weak reference lets the view be collected if it goes away before loading
                // ends.
                VivaImageLoader.loadImage(mContext, url, new WeakReference<View>(imageView), option);
            } else {
                imageView.setImageBitmap(bitmap);
            }       
        }
    }

    /**
     * 图片下载监听
     */
    private class ImageLoadListener implements LoadImageListener {
        private String mUrl;
        /**
         * Counts progress updates that arrive without a usable length. Once a length is known, it
         * also serves as the block count that progress is divided by.
         */
        private int mMaxCount;


        public ImageLoadListener(String url) {
            mUrl = url;
            mMaxCount = 0;
        }

        /**
         * Start, failure and completion each broadcast through the outer mContext with the
         * listener's url. Failure reports 100 just like completion.
         */
        @Override
        public void onLoadingStarted(String imageUri, Context context) {
            Intent intent = new Intent();
            intent.putExtra("imageurl", mUrl);
            intent.putExtra("progress", 10);
            intent.setAction("notify_image_progress");
            mContext.sendBroadcast(intent);
        }

        @Override
        public void onLoadingFailed(String imageUri, String resion, Context context) {
            Intent intent = new Intent();
            intent.putExtra("imageurl", mUrl);
            intent.putExtra("progress", 100);
            intent.setAction("notify_image_progress");
            mContext.sendBroadcast(intent);
        }

        @Override
        public void onLoadingComplete(String imageUri, Context context) {
            Intent intent = new Intent();
            intent.putExtra("imageurl", mUrl);
            intent.putExtra("progress", 100);
            intent.setAction("notify_image_progress");
            mContext.sendBroadcast(intent);
        }

        @Override
        public void onLoadingProgressChanged(int progress, int contentLen, int blockSize, Context context) {
            Intent intent = new Intent();
            intent.putExtra("imageurl", mUrl);
            int prog = 0;
            if(progress < 0 || contentLen <= 0){
                mMaxCount++;
                if(mMaxCount < 10){
                    intent.putExtra("progress", 10);
                }else{
                    intent.putExtra("progress", mMaxCount);
                }
                intent.setAction("notify_image_progress");
                VivaLog.d(TAG, "progress: " + progress + " contentLen: " + contentLen + " blockSize: " + blockSize + " url: " + mUrl);
                mContext.sendBroadcast(intent);
                return;
            }
            
            // The block count is fixed on the first update that has a length. If earlier updates
            // had no length, the counter's value stands as the block count instead. For example,
            // contentLen 3000 with blockSize 4096 gives 0, which becomes 1.
            if(mMaxCount == 0){
                // At least one block is counted, even when contentLen is smaller than blockSize.
                mMaxCount = Math.max(1, contentLen / blockSize);
            }
            // This uses integer arithmetic. For example, contentLen 50000 and blockSize 4096 give
            // 12 blocks, and progress 20480 gives 20480/4096=5, then 500, then 500/12=41. Results
            // below 10 are raised to 10.
            prog = progress / blockSize * 100 / mMaxCount;
            if(prog < 10){
                prog = 10;
            }
            // Values of 99 or more are not sent, so the final 100 comes only from
            // onLoadingComplete or onLoadingFailed.
            if(prog < 99){
                intent.putExtra("progress", prog);
                intent.setAction("notify_image_progress");
                VivaLog.d(TAG, "prog: " + prog + " progress: " + progress + " contentLen: " + contentLen + " blockSize: " + blockSize + " url: " + mUrl);
                mContext.sendBroadcast(intent);
            }
        }

    }
}
