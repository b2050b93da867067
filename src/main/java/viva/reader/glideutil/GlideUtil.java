/*
 * Wraps Glide 3 requests in static helpers that load network URLs, files, byte arrays and drawable
 * resources into ImageViews or a SubsamplingScaleImageView, choosing scale types, placeholders,
 * thumbnails, crops, blurs and rounded or circular shapes. Nearly every entry point first returns
 * when the context is null or its activity is finishing. It then normalises its arguments through
 * getDefaultImgId and getThumbnail, and rewrites the address with getUrl or getComicUrl from an
 * optional Bundle holding "width" and "height". Several callbacks write decoded bitmaps into
 * FileUtil's image directory, named by the MD5 of a URL, an id or a resource id. getImageCacheFile
 * and getBitmapFromCacheFile use the same naming to read them back. The rest covers prefetching,
 * pausing and clearing Glide, QR decoding and a blocking bitmap fetch.
 */
package viva.reader.glideutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.article.GalleryList;
import viva.reader.meta.article.GalleryListItem;
import viva.reader.meta.community.Community_friendsList_Goods;
import viva.reader.meta.community.Goods;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5Util;
import viva.reader.util.QRCodeDecoder;
import viva.reader.util.StringUtil;
import viva.reader.util.ThreadUtil;
import viva.reader.util.image.ImageLoadOption;
import viva.reader.util.image.LoadImageListener;
import android.graphics.BitmapShader;
import android.graphics.RectF;
import android.graphics.Shader;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideUtil {
    /**
     * Bundle keys read by getUrl, getComicUrl and loadRoundImage; a missing key reads as 0 through
     * Bundle.getInt.
     */
    public static final String ARGS_WIDTH = "width";
    public static final String ARGS_HEIGHT = "height";
    /**
     * When a Bundle that holds a size key also contains this key, getUrl returns the address
     * unchanged, with no size or webp parameters.
     */
    public static final  String AD = "AD";
    /**
     * Image width in loadLiveImg above which the picture is scaled to the screen width; at or
     * below it the original width is kept.
     */
    private static final int ISFULLSCREENVAULE = 350;
    /**
     * Upper bound on the height that loadLiveImg passes to override, in both of its branches.
     */
    private static final int MAXHEIGHT = 700;


    /**
     * 加载原始图片
     * @param THUMBNAIL_SIZE 加载缩略图的倍数，如果不需要加载缩略图，则赋值为<= 0 的值
     * @param defaultLoadingIMG 加载和失败时显示的默认图片
     * @param imageView 加载图片的 imageView
     */
    public static void loadImage(Context context,File file, final float THUMBNAIL_SIZE,int defaultLoadingIMG, ImageView imageView){
        // A null context ends the call before Glide.with, which needs a context, and an activity
        // that is already finishing is skipped because its views are about to go away. The same
        // pair of checks opens most methods below.
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        // FIT_XY stretches whatever drawable arrives to the view's bounds, and centerCrop has
        // already cropped the bitmap to the target size, so the picture fills the view.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Placeholder and error both come from getDefaultImgId, so 0 shows the default_loading_v
        // picture and 1 shows the rounded one; getThumbnail turns any size of 0.1 or less into
        // 1.0.
        Glide.with(context)
                .load(file)
                .placeholder(getDefaultImgId(defaultLoadingIMG))
                .error(getDefaultImgId(defaultLoadingIMG))
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .centerCrop()
                .into(imageView);
    }

    /**
     * 加载原始图片
     * @param THUMBNAIL_SIZE 加载缩略图的倍数，如果不需要加载缩略图，则赋值为<= 0 的值
     * @param defaultLoadingIMG 加载和失败时显示的默认图片
     * @param imageView 加载图片的 imageView
     */
    public static void loadImage(Context context,String url, final float THUMBNAIL_SIZE ,final int defaultLoadingIMG,final ImageView imageView,Bundle b){
       if(context == null) return;
       if(context instanceof Activity) {
           if (((Activity) context).isFinishing()) return;
       }
       imageView.setScaleType(ImageView.ScaleType.FIT_XY);
       int defaultImgId = getDefaultImgId(defaultLoadingIMG);
           // When the Bundle holds a size, getUrl turns the address into a sized request. SOURCE
           // caches the downloaded original on disk rather than the cropped result, so other sizes
           // of the same address decode from it without another download.
           Glide.with(context)
                    .load(getUrl(b,url))
                    .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                    .placeholder(defaultImgId)
                    .error(defaultImgId)
                    // load origin
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(new GlideDrawableImageViewTarget(imageView){
                        // The override only forwards to the base class, so this target behaves
                        // like a plain GlideDrawableImageViewTarget, which also starts GIF
                        // animation.
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                        }
                    });

   }

    /**
     * 加载原始图片
     * @param THUMBNAIL_SIZE 加载缩略图的倍数，如果不需要加载缩略图，则赋值为<= 0 的值
     * @param defaultLoadingIMG 加载和失败时显示的默认图片
     * @param imageView 加载图片的 imageView
     */
    public static void loadImage(final Context context, String url, final float THUMBNAIL_SIZE ,final int defaultLoadingIMG,final ImageView imageView){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int defaultImgId = getDefaultImgId(defaultLoadingIMG);
        // asBitmap decodes a still bitmap even from a GIF. A SimpleTarget does not set the view by
        // itself: onResourceReady below picks the scale type from the bitmap's shape and then sets
        // the bitmap.
        Glide.with(context)
                .load(getUrl(null,url))
                .asBitmap()
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .placeholder(defaultImgId)
                .error(defaultImgId)

                // load origin
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)

                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A wider-than-tall bitmap is fitted whole and anything else is cropped to
                        // fill; for example 800×600 gets FIT_CENTER, while 600×800 or 600×600 gets
                        // CENTER_CROP.
                        if( resource != null ) {
                            if (resource.getWidth() > resource.getHeight()) {
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            imageView.setImageBitmap(resource);
                        }
                    }
                });

    }

    /**
     * Loads an ad banner into a SimpleTarget. The scale type is chosen only when the drawable
     * arrives, from adType, and until then the view keeps FIT_XY.
     */
    public static void loadAdImg(Context context, String url, final float THUMBNAIL_SIZE,
                                 final int defaultLoadingIMG, final ImageView imageView,
                                 final boolean needDefaultImage, final String adType){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The default picture shows while loading and on failure only when the caller asks for it.
        int defaultImgId = needDefaultImage ? getDefaultImgId(defaultLoadingIMG) : 0;
        Glide.with(context)
                .load(getUrl(null,url))
                .placeholder(defaultImgId)
                .error(defaultImgId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .centerCrop()
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // Ads of type "player" are cropped to fill, and every other ad is fitted whole.
                        if(!StringUtil.isEmpty(adType)&&adType.equals("player")) {
                            //首页视频广告
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }else{
                            //列表 大图广告，详情阶段 广告
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * A non-positive width or height ends the call before any request, since override accepts only
     * positive pixel sizes.
     */
    public static void loadImage(Context context,String url, final float THUMBNAIL_SIZE ,final int defaultLoadingIMG,final ImageView view, Bundle b , int width, int height){
        if (context == null) return;
        if (width <= 0 || height <= 0) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        int defaultImgId = getDefaultImgId(defaultLoadingIMG);
        Glide.with(context)
                .load(getUrl(b,url))
                .placeholder(defaultImgId)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .error(defaultImgId)

                .diskCacheStrategy(DiskCacheStrategy.SOURCE)

                .centerCrop()
                .override(width, height)
                .into(new GlideDrawableImageViewTarget(view){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                    }
                });

    }

    /**
     * Glide.with(fragment) ties the request to the fragment's lifecycle. A fragment whose
     * getActivity() is null passes the check and still loads.
     */
    public static void loadImage(Fragment context,String url, final float THUMBNAIL_SIZE ,final int defaultLoadingIMG,final ImageView view, Bundle b ){
        if (context == null) return;
        if(context.getActivity() != null ) {
            if(context.getActivity().isFinishing()) return;
        }
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        int defaultImgId = getDefaultImgId(defaultLoadingIMG);
        Glide.with(context)
                .load(getUrl(b,url))
                .placeholder(defaultImgId)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .error(defaultImgId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)

                .centerCrop()
                .into(new GlideDrawableImageViewTarget(view){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                    }
                });

    }

    /**
     * Same as the Fragment loader above, with the decode size fixed to width×height; unlike the
     * Context version, width and height are not checked here.
     */
    public static void loadImage(Fragment context,String url, final float THUMBNAIL_SIZE ,final int defaultLoadingIMG,final ImageView view, Bundle b , int width, int height){
        if (context == null) return;
        if(context.getActivity() != null ) {
            if(context.getActivity().isFinishing()) return;
        }
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        int defaultImgId = getDefaultImgId(defaultLoadingIMG);
        Glide.with(context)
                .load(getUrl(b,url))
                .placeholder(defaultImgId)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .error(defaultImgId)

                .diskCacheStrategy(DiskCacheStrategy.SOURCE)

                .centerCrop()
                .override(width, height)
                .into(new GlideDrawableImageViewTarget(view){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                    }
                });

    }

    /**
     * No placeholder, error image or scale type is set here, so the view keeps its own scale type
     * and is cleared while the load runs.
     */
    public static void loadImage(Fragment context,String url, final float THUMBNAIL_SIZE ,final ImageView view, Bundle b){
        if (context == null) return;
        if(context.getActivity() != null ) {
            if(context.getActivity().isFinishing()) return;
        }

        Glide.with(context)
                .load(getUrl(b,url))
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(new GlideDrawableImageViewTarget(view){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                    }
                });
    }

    /**
     * Context counterpart of the previous loader, likewise without placeholder or error image.
     */
    public static void loadImage(Context context,String url, final float THUMBNAIL_SIZE ,final ImageView view, Bundle b){
        if (context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }

        Glide.with(context)
                .load(getUrl(b,url))
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(new GlideDrawableImageViewTarget(view){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                    }
                });
    }

    /**
     * Overload resolution sends FragmentActivity callers here, other Activity callers to the
     * Activity version below, and other contexts to the Context version. Of these three, only the
     * Context and FragmentActivity versions set an error image.
     */
    public static void loadImage(FragmentActivity context, String url, final float THUMBNAIL_SIZE , final int defaultLoadingIMG, final ImageView imageView, Bundle b){
        if (context == null) return;
        if(context.isFinishing()) return;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int defaultImgId = getDefaultImgId(defaultLoadingIMG);
        Glide.with(context)
                .load(getUrl(b,url))
                .placeholder(defaultImgId)
                .error(defaultImgId)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                // load origin
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(new GlideDrawableImageViewTarget(imageView){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                    }
                });
    }
    //背景大图加载，可选高斯模糊
    public static void loadBGImage(FragmentActivity context, String url ,final int defaultLoadingIMG ,final ImageView imageView,boolean blur){
        if (context == null) return;
        if(context.isFinishing()) return;
        // Blurred backgrounds go through BlurTransformation with radius 16. With an empty url, the
        // defaultLoadingIMG resource itself is blurred, so the background still shows a picture.
        if (blur) {
            if (TextUtils.isEmpty(url)){
                Glide.with(context)
                        .load(defaultLoadingIMG)
                        .placeholder(R.color.color_04000000)
                        .error(R.color.color_04000000)
                        // load origin
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop()
                        .bitmapTransform(new BlurTransformation(context, 16))
                        .into(imageView);
            }else {
                Glide.with(context)
                        .load(url)
                        .placeholder(R.color.color_04000000)
                        .error(R.color.color_04000000)
                        // load origin
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop()
                        .bitmapTransform(new BlurTransformation(context, 16))
                        .into(imageView);
            }
        }else{
            // Without blur, the url is loaded as a still bitmap even when it is empty. In every
            // branch the placeholder and error image are a colour resource.
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .placeholder(R.color.color_04000000)
                    .error(R.color.color_04000000)
                    // load origin
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(imageView);
        }


    }

    //背景大图加载
    public static void loadBGImage(Fragment context, String url ,final int defaultLoadingIMG ,final ImageView imageView, Bundle b){
        // Fragment version: always unblurred, with the address passed through getUrl.
        if (context == null) return;
        if(context.getActivity() != null ) {
            if(context.getActivity().isFinishing()) return;
        }
        Glide.with(context)
                .load(getUrl(b,url))
                .asBitmap()
                .placeholder(R.color.color_04000000)
                .error(R.color.color_04000000)
                // load origin
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(imageView);

    }
    /**
     * Activity overload, bound to the activity's lifecycle; it sets a placeholder but no error
     * image.
     */
    public static void loadImage(Activity context,String url, final float THUMBNAIL_SIZE,final int defaultLoadingIMG, final ImageView imageView , Bundle b ){
        if (context == null) return;
        if(context.isFinishing()) return;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int defaultImgId = getDefaultImgId(defaultLoadingIMG);
        Glide.with(context)
                .load(getUrl(b,url))
                .placeholder(defaultImgId)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(new GlideDrawableImageViewTarget(imageView){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                    }
                });
    }

    //表情下载
    public static void loadEmjioImg(Context context, int resi, float THUMBNAIL_SIZE , int defaultLoadingIMG, ImageView imageView,
                                    final int width, final int height, boolean isGif){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int defaultImgId = getDefaultImgId(defaultLoadingIMG);
        // GIF emoji load as a drawable, so the GlideDrawableImageViewTarget that into(imageView)
        // creates can animate them, while still emoji go through asBitmap. Both skip the disk
        // cache and are decoded at width×height.
        if(isGif){
            Glide.with(context)
                    .load(resi)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(defaultImgId)

                    .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                    .centerCrop()
                    .override(width, height)
                    .into(imageView);
        }else{
            Glide.with(context)
                    .load(resi)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(defaultImgId)
                    .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                    .centerCrop()
                    .override(width, height)
                    .into(imageView);
        }


    }

    /**
     * The target's second argument, 1, limits a GIF to a single loop, and nothing is written to
     * the disk cache.
     */
    public static void loadLiveGiftImage (Context context,String url, final float THUMBNAIL_SIZE ,ImageView imageView) {
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .centerCrop()
                .into(new GlideDrawableImageViewTarget(imageView,1));
    }

    /**
     * File counterpart of the URL gift loader, with the same single loop and no disk cache.
     */
    public static void loadLiveGiftImage (Context context, File file, final float THUMBNAIL_SIZE ,ImageView imageView) {
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .centerCrop()
                .into(new GlideDrawableImageViewTarget(imageView,1));
    }

    /**
     * 加载资源图片
     * @param THUMBNAIL_SIZE 加载缩略图的倍数，如果不需要加载缩略图，则赋值为<= 0 的值
     * @param defaultLoadingIMG 加载时显示的默认图片
     * @param imageView 加载图片的 imageView
     */
    public static void loadImage(Context context,int resi, final float THUMBNAIL_SIZE,int defaultLoadingIMG, final ImageView imageView){
        // Resource loader that leaves the view's scale type as the caller set it and sets no error
        // image.
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }


        int defaultImgId = getDefaultImgId(defaultLoadingIMG);
        Glide.with(context)
                .load(resi)
                .placeholder(defaultImgId)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .centerCrop()
                .into(imageView);

    }

    public static void loadImage(Context context, int resourcesId, final float THUMBNAIL_SIZE, final SubsamplingScaleImageView imageView){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        // Decodes the resource and writes it as a JPEG at quality 100 into the image directory,
        // then gives the view the file path instead of the bitmap. skipMemoryCache keeps the large
        // decoded bitmap out of Glide's memory cache, and the thumbnail size is used as given,
        // without getThumbnail.
        Glide.with(context)
                .load(resourcesId)
                .asBitmap()
                .skipMemoryCache(true)
                .thumbnail(THUMBNAIL_SIZE)
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The file name is the MD5 of the resource id written as text, so each
                        // resource maps to one file, and an existing file is reused rather than
                        // rewritten.
                        File targetFile = new File(FileUtil.instance().getImgDir(), MD5Util.getMD5(resourcesId +""));
                        FileOutputStream fos = null;
                        try {
                            if(!targetFile.exists()) {
                                targetFile.createNewFile();
                                // 写入文件
                                if(resource != null) {
                                    fos = new FileOutputStream(targetFile);
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                }
                            }
                            // 按屏幕宽度计算初始缩放比例
                            float originalScale = VivaApplication.config.getWidth() * 1.0f / resource.getWidth() * 1.0f;
                            // Example: on a 1080-pixel-wide screen, a 540-pixel-wide bitmap gives
                            // 2.0, which serves both as the starting scale and as the value passed
                            // to setMinScale; 20 is the zoom ceiling.
                            imageView.setMaxScale(20f);
                            imageView.setMinScale(originalScale);
                            // The view reads the saved file, so the write above must finish first;
                            // the state has its centre at source point (0,0) and orientation 0.
                            imageView.setImage(ImageSource.uri(targetFile.getAbsolutePath()), new ImageViewState(originalScale, new PointF(0,0), 0));


                        }catch (IOException e) {
                            e.printStackTrace();
                        }finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 加载原始图片
     * @param THUMBNAIL_SIZE 加载缩略图的倍数，如果不需要加载缩略图，则赋值为<= 0 的值
     * @param defaultLoadingIMG 加载时显示的默认图片
     * @param view 加载图片的 imageView
     */
    public static void loadImage(Context context,String url, final float THUMBNAIL_SIZE ,final int defaultLoadingIMG,final ImageView view, final int width, final int height,Bundle b){
        // Nothing happens unless context is non-null and both sizes are positive. The sized URL is
        // then decoded as a still bitmap at exactly width×height.
        if(context != null
                && width > 0
                && height > 0) {
            if(context instanceof Activity) {
                if (((Activity) context).isFinishing()) return;
            }
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            int defaultImgId = getDefaultImgId(defaultLoadingIMG);
            Glide.with(context)
                    .load(getUrl(b,url))
                    .asBitmap()
                    .placeholder(defaultImgId)
                    .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                    .override(width, height)
                    .centerCrop()
                    .into(view);
        }
    }
    /**
     * 加载原始图片
     * @param THUMBNAIL_SIZE 加载缩略图的倍数，如果不需要加载缩略图，则赋值为<= 0 的值
     * @param defaultLoadingIMG 加载时显示的默认图片
     * @param view 加载图片的 imageView
     */
    public static void loadImage(Context context,File file, final float THUMBNAIL_SIZE ,final int defaultLoadingIMG,final ImageView view, final int width, final int height){
        // File variant, where width and height go to override without a check.
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        int defaultImgId = getDefaultImgId(defaultLoadingIMG);
        Glide.with(context)
                .load(file)
                .placeholder(defaultImgId)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .override(width, height)
                .centerCrop()
                .into(view);

    }
    /**
     * 加载圆角图片
     * @param view 加载图片的 imageView
     * @param radius 圆角半径
     */
    public static void loadImage(Context context,File file, final ImageView view, final int width, final int height,int radius){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }

        // The transforms run in order: CenterCrop first fills width×height, then
        // GlideRoundTransform rounds that result. radius is taken in pixels, unlike
        // loadRoundImage, which multiplies by the display density.
        Glide.with(context)
                .load(file)
                .transform(new CenterCrop(context),
                        new GlideRoundTransform(context, radius))
                .override(width, height)
                .into(view);

    }
    /**
     * 加载资源图片
     * @param defaultLoadingIMG int -> 默认图片
     * @param THUMBNAIL_SIZE float -> 缩略图硬盘显示比例
     * @param imageView ImageView -> 显示的图片view
     * @param width int 正常显示的宽度
     * @param height int 正常显示的高度
     */
    public static void loadImage(Context context, int resi, final float THUMBNAIL_SIZE, int defaultLoadingIMG, ImageView imageView, final int width, final int height){
        // Sized resource loader that uses the same default image for placeholder and error.
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int defaultImgId = getDefaultImgId(defaultLoadingIMG);
        Glide.with(context)
                .load(resi)
                .placeholder(defaultImgId)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .error(defaultImgId)
                .centerCrop()
                .override(width, height)
                .into(imageView);
    }

    /**
     * 读取大图，同时显示整图和局部图象信息
     */

    public static void loadScalImage(Context context, Fragment fragment, final String url, final float THUMBNAIL_SIZE , final SubsamplingScaleImageView imageView, Bundle b){
        // Comic pages get their width-only address from getComicUrl, and all other callers go
        // through getUrl. LoadImageThread receives the raw url, while its option carries the image
        // directory and the rewritten address as file key. Its ImageLoadListener broadcasts
        // progress while Glide separately fetches the rewritten address for display.
        String imageurl="";
        if(context instanceof ComicPictureActivity){
            imageurl = getComicUrl(b,url);
        }else{
            imageurl = getUrl(b,url);
        }
        ImageLoadOption opt = new ImageLoadOption();
        opt.diskCachePath = FileUtil.instance().getImgDir().getAbsolutePath();
        // key
        opt.fileName = imageurl;
        opt.requestHeader = null;
        opt.mIsScale = true;
        opt.filePath = null;
        opt.loadListener = new ImageLoadListener(imageurl);
        LoadImageThread.getInstence().loadImage(url, opt);
        RequestManager requestManager = null;
        // The fragment supplies the lifecycle when it is attached and its activity is not
        // finishing; otherwise an activity context is used. With neither, the Glide load is
        // skipped, although the LoadImageThread request has already started.
        if(fragment != null &&
                fragment.getActivity() != null &&
                !fragment.getActivity().isFinishing()){
            requestManager = Glide.with(fragment);

        }else if(context != null
                && context instanceof Activity
                && !((Activity) context).isFinishing()){
            requestManager = Glide.with(context);

        }
        if(requestManager == null) return;
        requestManager
                .load(imageurl)
                .asBitmap()
                .skipMemoryCache(true)
                .priority(Priority.HIGH)  // 优先级
                .thumbnail(THUMBNAIL_SIZE)
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        FileOutputStream fos = null;
                        try {

                            // The callback rebuilds the address, and it must do so before
                            // b.clear(), because a cleared Bundle has no size keys and getUrl
                            // would then return the bare url. The file name below is the MD5 of
                            // this rebuilt address.
                            String url1 = "";
                            if(context instanceof ComicPictureActivity){
                                url1 = getComicUrl(b,url);
                            }else{
                                url1 = getUrl(b,url);
                            }
                            // Clearing empties the caller's Bundle, so any later use of that
                            // Bundle sees no size.
                            if(b!=null) b.clear();
                            File imageFile = new File(FileUtil.instance().getImgDir(), MD5Util.getMD5(url1));
                            if(!imageFile.exists()) {
                                imageFile.createNewFile();

                                if(bitmap != null) {
                                    fos = new FileOutputStream(imageFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , fos);
                                }
                            }
                            // The initial scale is screen width over bitmap width, for example
                            // 1080 / 720 = 1.5; no minimum or maximum scale is set here, unlike in
                            // loadScaleImage.
                            float originalScale = VivaApplication.config.getWidth() * 1.0f / bitmap.getWidth() * 1.0f;
                            imageView.setImage(ImageSource.uri(imageFile.getAbsolutePath()), new ImageViewState(originalScale, new PointF(0,0), 0));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });

    }

    /**
     * 读取大图，同时显示整图和局部图象信息
     */

    public static void loadScaleImage(BaseFragmentActivity context, final String url, final float THUMBNAIL_SIZE , final SubsamplingScaleImageView imageView, LoadImageListener loadListener){
        // getUrl with a null Bundle returns url unchanged, so imageurl equals url.
        String imageurl = getUrl(null,url);
        // The progress download starts only when a listener is supplied, and it starts even if the
        // activity is finishing, because that check comes after it.
        if(loadListener != null) {
            ImageLoadOption opt = new ImageLoadOption();
            opt.diskCachePath = FileUtil.instance().getImgDir().getAbsolutePath();
            // key
            opt.fileName = imageurl;
            opt.requestHeader = null;
            opt.mIsScale = true;
            opt.filePath = null;
            opt.loadListener = loadListener;
            LoadImageThread.getInstence().loadImage(url, opt);
        }
        // context must be non-null at this point, since isFinishing is called on it without a null
        // check.
        if(context.isFinishing()) return;
        Glide.with(context)
                .load(imageurl)
                .asBitmap()
                .skipMemoryCache(true)
                .priority(Priority.HIGH)  // 优先级
                .thumbnail(THUMBNAIL_SIZE)
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        FileOutputStream fos = null;
                        try {
                            File imageFile = new File(FileUtil.instance().getImgDir(), MD5Util.getMD5(imageurl));
                            // An existing non-GIF file is reused. An address ending in "gif"
                            // always has its existing file deleted and rewritten from this decode.
                            if(!imageFile.exists() || imageurl.endsWith("gif")) {
                                if(imageurl.endsWith("gif")&&imageFile.exists()&&imageFile.isFile()){
                                    imageFile.delete();
                                }
                                imageFile.createNewFile();

                                if(bitmap != null) {
                                    fos = new FileOutputStream(imageFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , fos);
                                }
                            }
                            // 按屏幕宽度计算初始缩放比例
                            float originalScale = VivaApplication.config.getWidth() * 1.0f / bitmap.getWidth() * 1.0f;
                            imageView.setMaxScale(20f);
                            imageView.setMinScale(originalScale);
                            imageView.setImage(ImageSource.uri(imageFile.getAbsolutePath()), new ImageViewState(originalScale, new PointF(0,0), 0));

                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });

    }

    /**
     * Turns LoadImageThread callbacks into "notify_image_progress" broadcasts that carry the
     * rewritten address as "imageurl" and a percentage as "progress".
     */
    private static class ImageLoadListener implements LoadImageListener {
        private String mUrl;
        /**
         * Serves two roles in onLoadingProgressChanged: while the total is known, it holds the
         * bytes per thread; while the total is not known, it counts calls. It starts at 0 in the
         * constructor.
         */
        private int mMaxCount;

        public ImageLoadListener(String url) {
            mUrl = url;
            mMaxCount = 0;
        }
        @Override
        public void onLoadingStarted(String imageUri, Context context) {
            Intent intent = new Intent();
            intent.putExtra("imageurl",mUrl);
            intent.putExtra("progress",10);
            intent.setAction("notify_image_progress");
            context.sendBroadcast(intent);
        }

        @Override
        public void onLoadingFailed(String imageUri, String failReason, Context context) {
            Intent intent = new Intent();
            intent.putExtra("imageurl",mUrl);
            intent.putExtra("progress",100);
            intent.setAction("notify_image_progress");
            context.sendBroadcast(intent);
        }

        @Override
        public void onLoadingComplete(String imageUri, Context context) {
            Intent intent = new Intent();
            intent.putExtra("imageurl",mUrl);
            intent.putExtra("progress",100);
            intent.setAction("notify_image_progress");
            context.sendBroadcast(intent);
        }

        @Override
        public void onLoadingProgressChanged(int read, int total, int threadCount, Context context) {
            Intent intent = new Intent();
            intent.putExtra("imageurl",mUrl);
            // With a known total, progress is the share of one thread's part read so far. Example:
            // a total of 2000 over 2 threads sets mMaxCount to 1000; read 500 gives (250 × 100) /
            // 1000 = 25, and read 50 gives 2, which is raised to 10. threadCount must be nonzero,
            // because both lines divide by it.
            if(read >= 0 && total > 0) {
                if(mMaxCount == 0) {
                    mMaxCount = Math.max(1, total / threadCount);
                }
                int progress = ((read / threadCount) * 100) / mMaxCount;
                progress = progress < 10 ? 10 : progress;
                // Values of 99 and above are not sent, which leaves 100 to onLoadingComplete.
                if(progress < 99) {
                    intent.putExtra("progress", progress);
                    intent.setAction("notify_image_progress");
                    context.sendBroadcast(intent);

                }
            }else{
                // Without a usable total, each call adds one to mMaxCount. Starting from 0, the
                // first ten calls report 10, and later calls report the count itself: 11, 12 and
                // so on.
                mMaxCount += 1;
                if( mMaxCount < 10 ) {
                    intent.putExtra("progress",10);
                }else{
                    intent.putExtra("progress",mMaxCount);
                }
                intent.setAction("notify_image_progress");
                context.sendBroadcast(intent);
            }
        }
    }


    /**
     * 加载实况图片
     */
    public static void loadLiveImg(Context context,String url, final float THUMBNAIL_SIZE ,final ImageView view, Bundle b,int maxWidth,int imgWidth,int imgHeight){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        // A zero image width or height leaves nothing to scale, so the call ends.
        if (imgWidth == 0 || imgHeight == 0) return;
        int screenWidth = VivaApplication.config.getWidth();
        int width = 0;
        int height = 0;
        // Example on a 1080-pixel screen: a 700×1400 image has ratio 700/1080 ≈ 0.648, so its
        // height becomes 1400 / 0.648 = 2160 and is capped to 700, giving 1080×700. A 300×500
        // image stays 300×500.
        if(imgWidth > ISFULLSCREENVAULE){
            double diveWidth = (double) imgWidth / screenWidth;
            width = screenWidth;
            height = (int) (imgHeight / diveWidth);
            if(height > MAXHEIGHT){
                height = MAXHEIGHT;
            }
        }else{//不足全屏的取原始的宽高
            width = imgWidth;
            if(imgHeight >= MAXHEIGHT){
                height = MAXHEIGHT;
            }else{
                height = imgHeight;
            }
        }
        if(width == 0 || height == 0) return;
        // Passing 0 selects default_loading_v. The address comes from getComicUrl, which adds only
        // a width of at most 640, and the thumbnail size is used without getThumbnail.
        int defaultImgId = getDefaultImgId(0);
        Glide.with(context)
                .load(getComicUrl(b,url))
                .asBitmap()
                .placeholder(defaultImgId)
                .error(defaultImgId)

                .thumbnail(THUMBNAIL_SIZE)
                .centerCrop()
                .override(width, height)
                .into(view);
    }

    public static void loadUserImg(Context context,String url, final float THUMBNAIL_SIZE,ImageView imageView,int loginlevel){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        int defaultLogo = R.drawable.me_default_img_unlogin;
        // A loginlevel above 1 picks the logged-in avatar; anything else, including 0 and negative
        // values, picks the logged-out one.
        if(loginlevel > 1){
            defaultLogo = R.drawable.me_default_img_login;
        }else{
            defaultLogo = R.drawable.me_default_img_unlogin;
        }
        Glide.with(context)
                .load(url)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .placeholder(defaultLogo)
                .error(defaultLogo)
                .into(imageView);
    }

    public static void loadCustomUserImg(Context context, String url, float thumbnailSize,
            final ImageView imageView, int loginlevel){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        int defaultLogo;
        if(loginlevel > 1){
            defaultLogo = R.drawable.me_default_img_login;
        }else{
            defaultLogo = R.drawable.me_default_img_unlogin;
        }
        // Unlike loadUserImg, the result goes to a SimpleTarget, and its onResourceReady below is
        // the only place that sets the view.
        Glide.with(context)
                .load(url)
                .thumbnail(getThumbnail(thumbnailSize))
                .placeholder(defaultLogo)
                .error(defaultLogo)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    public static void loadHeaddressImage(Context context,String url, final float THUMBNAIL_SIZE,int defaultLogo,final ImageView imageView){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        // Same shape as loadCustomUserImg, with a caller-given default image that is passed to
        // Glide as is, without getDefaultImgId.
        Glide.with(context)
                .load(url)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .placeholder(defaultLogo)
                .error(defaultLogo)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * Fragment counterpart of loadUserImg, bound to the fragment's lifecycle.
     */
    public static void loadUserImg(Fragment context,String url, final float THUMBNAIL_SIZE,ImageView imageView,int loginlevel){
        if (context == null) return;
        if(context.getActivity() != null ) {
            if(context.getActivity().isFinishing()) return;
        }

        int defaultLogo = R.drawable.me_default_img_unlogin;
        if(loginlevel > 1){
            defaultLogo = R.drawable.me_default_img_login;
        }else{
            defaultLogo = R.drawable.me_default_img_unlogin;
        }
        Glide.with(context)
                .load(url)
                .thumbnail(getThumbnail(THUMBNAIL_SIZE))
                .placeholder(defaultLogo)
                .error(defaultLogo)
                .into(imageView);
    }

    /**
     * 加载服装
     * @param goods 服装数据，为空时两张图都显示默认图
     * @param thum type为1的服装图
     * @param bg type为2的服装图
     */
    public static void loadUserGoods(Context context, List<Goods> goods, ImageView thum, final ImageView bg){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        // A null list and an empty list are handled alike: both views get an empty model, and
        // because placeholder and error are the same default goods picture, both views show that
        // picture.
        if(goods == null) {
            Glide.with(context)
                    .load("")
                    .thumbnail(1.0f)
                    .placeholder(R.drawable.community_goods_default)
                    .error(R.drawable.community_goods_default)
                    .into(thum);

            Glide.with(context)
                    .load("")
                    .thumbnail(1.0f)
                    .placeholder(R.drawable.community_goods_default)
                    .error(R.drawable.community_goods_default)
                    .into(bg);
        }else{
            int count = goods.size();
            if(count > 0) {
                // Each type-1 item goes to thum and resets bg's background to the default picture,
                // and each type-2 item goes to bg and clears its background; other types are
                // ignored. A later item of the same type replaces the earlier request on that
                // view, and a type-1 item after a type-2 one puts the default background back
                // behind bg.
                for(int i = 0;i < count;i++) {
                    Goods good = goods.get(i);
                    if(good.getType() == 1) {
                        Glide.with(context)
                                .load(good.getImg())
                                .thumbnail(1.0f)
                                .placeholder(R.drawable.community_goods_default)
                                .error(R.drawable.community_goods_default)
                                .into(thum);
                        bg.setBackgroundResource(R.drawable.community_goods_default);
                    }else if(good.getType() == 2) {

                        Glide.with(context)
                                .load(good.getImg())
                                .thumbnail(1.0f)
                                .placeholder(R.drawable.community_goods_default)
                                .error(R.drawable.community_goods_default)
                                .into(bg);

                        bg.setBackgroundResource(0);
                    }
                }
            }else{
                Glide.with(context)
                        .load("")
                        .thumbnail(1.0f)
                        .placeholder(R.drawable.community_goods_default)
                        .error(R.drawable.community_goods_default)
                        .into(thum);

                Glide.with(context)
                        .load("")
                        .thumbnail(1.0f)
                        .placeholder(R.drawable.community_goods_default)
                        .error(R.drawable.community_goods_default)
                        .into(bg);
            }
        }
    }

    /**
     * Same logic as loadUserGoods for friend-list goods, whose image address comes from
     * getImagerUrl.
     */
    public static void loadUserFGoods(Context context, List<Community_friendsList_Goods> goods, ImageView thum, final ImageView bg){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        if(goods == null) {
            Glide.with(context)
                    .load("")
                    .thumbnail(1.0f)
                    .placeholder(R.drawable.community_goods_default)
                    .error(R.drawable.community_goods_default)
                    .into(thum);

            Glide.with(context)
                    .load("")
                    .thumbnail(1.0f)
                    .placeholder(R.drawable.community_goods_default)
                    .error(R.drawable.community_goods_default)
                    .into(bg);
        }else{
            int count = goods.size();
            if(count > 0) {
                for(int i = 0;i < count;i++) {
                    Community_friendsList_Goods good = goods.get(i);
                    if(good.getType() == 1) {
                        Glide.with(context)
                                .load(good.getImagerUrl())
                                .thumbnail(1.0f)
                                .placeholder(R.drawable.community_goods_default)
                                .error(R.drawable.community_goods_default)
                                .into(thum);
                        bg.setBackgroundResource(R.drawable.community_goods_default);
                    }else if(good.getType() == 2) {

                        Glide.with(context)
                                .load(good.getImagerUrl())
                                .thumbnail(1.0f)
                                .placeholder(R.drawable.community_goods_default)
                                .error(R.drawable.community_goods_default)
                                .into(bg);

                        bg.setBackgroundResource(0);
                    }
                }
            }else{
                Glide.with(context)
                        .load("")
                        .thumbnail(1.0f)
                        .placeholder(R.drawable.community_goods_default)
                        .error(R.drawable.community_goods_default)
                        .into(thum);

                Glide.with(context)
                        .load("")
                        .thumbnail(1.0f)
                        .placeholder(R.drawable.community_goods_default)
                        .error(R.drawable.community_goods_default)
                        .into(bg);
            }
        }
    }

    //获取图片，加上播放标记后缓存到文件
    public static void getBitmap(Context context,String url,String id){
        if(context == null) return;
        if(context instanceof Activity){
            if(((Activity) context).isFinishing()) return;
        }

        Glide.with(context)
                .load(url)
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap shareBitmap = null;
                        // Example with a 900×600 download: the copy is requested at 300×200, and
                        // the play icon is scaled to 40×40, a fifth of the height on both sides.
                        // The whole copy is dimmed with black at alpha 100, and the icon is drawn
                        // at left (300 − 60) / 2 = 120 and top (200 − 40) / 2 = 80.
                        if (resource != null) {
                            shareBitmap = BitmapUtil.zoomImg(resource,
                                    resource.getWidth()/3,
                                    resource.getHeight()/3);
                        }
                        if(shareBitmap != null){
                            Bitmap markPlayer = BitmapFactory.decodeResource(VivaApplication.getAppContext().getResources(), R.drawable.player_start);
                            Bitmap player_scale = ThumbnailUtils.extractThumbnail(markPlayer, shareBitmap.getHeight()/5, shareBitmap.getHeight()/5);

                            Canvas canvas = new Canvas(shareBitmap);

                            int marginWidth = shareBitmap.getWidth();
                            int marginHeight = shareBitmap.getHeight();

                            int ss_width = shareBitmap.getWidth()/5;
                            int ss_height = shareBitmap.getHeight()/5;

                            int left  = (marginWidth - ss_width)/2;
                            int top = (marginHeight - ss_height)/2;
                            Paint mPaint = new Paint();
                            mPaint.setColor(Color.BLACK);
                            mPaint.setAlpha(100);
                            canvas.drawRect(0, 0, marginWidth, marginHeight, mPaint);
                            canvas.drawBitmap(player_scale, left, top, null);
                            // 标记之后把图片缓存到 文件中
                            File shareImageFile = new File(FileUtil.instance().getImgDir(),MD5Util.getMD5(id));
                            byte[] datas = BitmapUtil.bitmap2Bytes(shareBitmap);
                            try {
                                FileUtil.saveFile(shareImageFile, datas, 0, datas.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                                    shareBitmap.recycle();  // 释放bitmap
                                }
                                if (player_scale != null && !player_scale.isRecycled()) {
                                    player_scale.recycle();  // 释放bitmap
                                }
                                if (markPlayer != null && !markPlayer.isRecycled()) {
                                    markPlayer.recycle();  // 释放bitmap
                                }

                            }

                        }
                    }
                });

    }

    //扫描二维码
    public static void getQRCodeBitmapAndDecode(Context context, String url) {
        if(context == null) return;
        if(context instanceof Activity){
            if(((Activity) context).isFinishing()) return;
        }

        // A SimpleTarget without a size requests the original dimensions, and no crop is applied,
        // so the decoder sees the whole picture.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        decode(resource, context);
                    }
                });
    }

    private static void decode(final Bitmap decodeBitmap, final Context context) {

        // Decoding is handed to AppUtil.startUnImportTask. A non-empty decoded string is opened in
        // WebActivity as its address, with null as the third argument.
        AppUtil.startUnImportTask(new Runnable() {

            @Override
            public void run() {
                String result = QRCodeDecoder.decodeQRCode(decodeBitmap);
                if ((!TextUtils.isEmpty(result))) {
                    WebActivity.invoke(context, result,null);
                }
            }
        });
    }

    //暂停glide加载图片
    public static void stopLoadImage(Context context){
        // Pausing acts on the RequestManager for this context, so resumeLoadImage must receive the
        // same context. Unlike the loaders, this method has no null or finishing check.
        Glide.with(context).pauseRequests();
    }

    public static void resumeLoadImage(Context context){
        // Restarts the requests that stopLoadImage paused for the same context.
        Glide.with(context).resumeRequests();
    }

    /**
     * 高斯模糊处理
     */
    public static void loadBlurTransformationImage(Context context, byte[] gifBytes, int defaultLogo,int width,int height,int radio ,ImageView view){
        // This method has no null or finishing check, so context must be non-null. The byte array
        // is decoded, blurred with radius radio and sized to width×height.
        Glide.with(context)
                .load(gifBytes)
                .error(defaultLogo)
                .bitmapTransform(new BlurTransformation( context, radio))
                .override(width,height)
                .into(view);

    }

    public static void loadCircleTransformationImage(Context context, String url, int defaultLogo, int width, int height, ImageView view){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        // Crops the image to a circle at width×height; defaultLogo goes to Glide directly rather
        // than through getDefaultImgId.
        Glide.with(context)
                .load(url)
                .placeholder(defaultLogo)
                .error(defaultLogo)
                // load origin
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .bitmapTransform(new CropCircleTransformation(context))
        .override(width,height)
        .into(view);
    }

    public static void loadRoundedCornersTransformationImage(Context context, String url, int defaultLogo, int width, int height, ImageView view, int radius){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        // Only the top two corners are rounded, with radius in pixels and no margin.
        Glide.with(context)
                .load(url)
                .placeholder(defaultLogo)
                .error(defaultLogo)
                .bitmapTransform(new RoundedCornersTransformation(context, radius, 0, RoundedCornersTransformation.CornerType.TOP))
                .override(width,height)
                .into(view);
    }

    /**
     * 加载圆角图片 加载全圆角
     */
    public static void loadRoundImage (Context context, String url, ImageView imageView, Bundle b) {
        // With these fixed arguments, getThumbnail turns 0.1 into a 1.0 thumbnail, 1 picks the
        // rounded loading picture, and 2 is the corner radius in dp.
        loadRoundImage(context, url, 0.1f, 1, imageView, 2, b, RoundedCornersTransformation.CornerType.ALL);
    }

    /**
     * 加载图片 加载全圆角，可自定义默认图
     */
    public static void loadRoundImage (Context context, String url, ImageView imageView, final int defaultLoadingIMG, Bundle b) {
        // Same as the overload above but with a caller-given default image; a value of 1 still
        // maps to the rounded loading picture.
        loadRoundImage(context, url, 0.1f, defaultLoadingIMG, imageView, 2, b, RoundedCornersTransformation.CornerType.ALL);
    }

    /**
     * 加载圆角图片，可自定义圆角类型
     */
    public static void loadRoundImage (Context context, String url, ImageView imageView, Bundle b, RoundedCornersTransformation.CornerType cornertype) {
        // cornertype chooses which corners are rounded; the other values match the first overload.
        loadRoundImage(context, url, 0.1f, 1, imageView, 2, b, cornertype);
    }

    /**
     * 加载图片 加载全圆角
     *
     * @param thumbnailSize 加载缩略图的倍数，如果不需要加载缩略图，则赋值为<= 0 的值
     */
    public static void loadRoundImage (Context context, String url, float thumbnailSize, final int defaultLoadingIMG, ImageView imageView, int cornerRadius, Bundle b) {
        // Takes an explicit thumbnail size, default image and radius, and rounds all four corners.
        loadRoundImage(context, url, thumbnailSize, defaultLoadingIMG, imageView, cornerRadius, b, RoundedCornersTransformation.CornerType.ALL);
    }

    /**
     * 加载圆角图片
     * @param thumbnailSize 加载缩略图的倍数，如果不需要加载缩略图，则赋值为<= 0 的值
     * @param defaultLoadingIMG 加载和失败时显示的默认图片
     * @param imageView 加载图片的 imageView
     * @param cornerRadius 圆角半径
     */
    public static void loadRoundImage (final Context context, String url, final float thumbnailSize, final int defaultLoadingIMG, final ImageView imageView, int cornerRadius, Bundle b, RoundedCornersTransformation.CornerType cornertype) {
        if (context == null) {
            return;
        }
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        int width = 0;
        int height = 0;
        // The size comes from the Bundle. If either value is missing or 0, the view gets a 16:9
        // box as wide as the screen less the template margin, for example 1080 − 30 = 1050 wide
        // and 1050 × 9 / 16 = 590 high.
        if(b != null) {
            width = b.getInt(ARGS_WIDTH);
            height = b.getInt(ARGS_HEIGHT);
        }
        if (width == 0 || height == 0) {
            width = VivaApplication.config.getWidth() - TemplateUtils.getTempMargin();
            height = width * 9 / 16;
        }
        // The radius is in dp and is converted with the system display density, for example 2 ×
        // 3.0 = 6 pixels. The cast truncates, so 2 × 1.5 gives 3 and 1 × 1.5 gives 1.
        int radius = (int) (cornerRadius * Resources.getSystem().getDisplayMetrics().density); //圆角大小
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int defaultImgId = getDefaultImgId(defaultLoadingIMG);
        Glide.with(context)
                .load(getUrl(b,url))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(defaultImgId)
                .error(defaultImgId)
                .thumbnail(getThumbnail(thumbnailSize))
                .override(width,height)
                .bitmapTransform(new CenterCrop(context),new RoundedCornersTransformation(context, radius, 0, cornertype))
                .into(new GlideDrawableImageViewTarget(imageView){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    public static void loadCircleImage (Context context, String gifBytes, ImageView imageView, Bundle b) {
        // The parameter named gifBytes is used as the address, with thumbnail 1 and the logged-in
        // avatar as default image.
        loadCircleImage(context, gifBytes, 1, R.drawable.me_default_img_login, imageView, b);
    }

    public static void loadCircleImage (Context context, String url, ImageView imageView) {
        loadCircleImage(context, url, 1, R.drawable.me_default_img_login, imageView, null);
    }

    /**
     * 圆形图片
     * @param url 地址
     * @param placeholderResId 默认图
     * @param imageView 显示控件
     */
    public static void loadCircleImage(Context context, String url, float thumbSize,
            int placeholderResId, final ImageView imageView, Bundle bundle) {
        if (context == null) {
            return;
        }
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        // placeholderResId goes through getDefaultImgId, so 1 picks the rounded loading picture
        // and 0 or less picks the plain one; the convenience overloads pass me_default_img_login,
        // which is returned unchanged.
        int defaultImgId = getDefaultImgId(placeholderResId);
        Glide.with(context)
                .load(getUrl(bundle, url))
                .placeholder(defaultImgId)
                .error(defaultImgId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .thumbnail(getThumbnail(thumbSize))
                .bitmapTransform(new CenterCrop(context),new CropCircleTransformation(context))
                .into(new GlideDrawableImageViewTarget(imageView){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    public static void clearMemory (final Context context){
        //此方法必须要在主线程执行
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        // Any exception from Glide.get or clearMemory, such as one from a call off the main
        // thread, is printed and not rethrown.
        try {
            Glide.get(context).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearDiskCache(final Context context){
        if(context == null) return;
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        // Glide's clearDiskCache may not run on the main thread, so it is handed to
        // ThreadUtil.startUnImportTask.
        ThreadUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        });
    }

    /**
     * Builds the path only; the file may not exist. The name is the MD5 of url, the same naming
     * used by the save callbacks in this class.
     */
    public static File getImageCacheFile(File dir,String url){
        String file =  MD5Util.getMD5(url);
        File targetFile = new File(dir, file);
        return targetFile;
    }

    /**
     * Returns null when the directory or the file is missing, or when decoding throws an Error
     * such as OutOfMemoryError. BitmapFactory itself returns null for data it cannot decode.
     */
    public static Bitmap getBitmapFromCacheFile(String url){
        File img_cache_Dir = FileUtil.instance().getImgDir();
        if(img_cache_Dir == null) return null;
        String file =  MD5Util.getMD5(url);
        File targetFile = new File(img_cache_Dir, file);
        if(!targetFile.exists()) return null;
        Bitmap bitmap = null;
        try{
            bitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
        }catch (Error e){
            return null;
        }

        return bitmap;
    }
    /**
     * Same as getImageCacheFile(dir, url) with dir fixed to FileUtil's image directory. Files
     * saved by loadScalImage are named by the sized address, so a lookup must use that same
     * address.
     */
    public static File getImageCacheFile(String url){
        String file =  MD5Util.getMD5(url);
        File targetFile = new File(FileUtil.instance().getImgDir(), file);
        return targetFile;
    }

    /**
     * Examples: 1 gives default_loading_v_round, any other positive id gives itself, and 0 or less
     * gives default_loading_v. No caller can therefore switch the placeholder off through this
     * method.
     */
    private static int getDefaultImgId(int defaultImgId){
        if(defaultImgId == 1){
            return R.drawable.default_loading_v_round;
        }else if( defaultImgId > 0) {
            return defaultImgId;
        }
        return R.drawable.default_loading_v;
    }

    private static float getThumbnail(float thumbnale){
        // Any value not above 0.1, including 0, negative values and NaN, becomes 1.0, so a size of
        // 0 or less still leads to a full-size thumbnail request. For example, 0.1 becomes 1.0 and
        // 0.3 stays 0.3.
        if(!(thumbnale > 0.1f)){
            thumbnale = 1.0f;
        }
        return thumbnale;
    }

    /**
     * 白天黑夜模式区分
     */
    private void chooesDefaultImage(ImageView imageView , Bundle b , int intARR,int isDayOnlyFlag, Context context){
        // Sets the background from the theme attribute intARR; when b's "isdayonly" flag is true,
        // it then replaces that background with the isDayOnlyFlag drawable. b must be non-null,
        // and the TypedArray is recycled only after both steps.
        TypedArray resouce;
        resouce = context.obtainStyledAttributes(new int[] {intARR});
        // setBackground exists from JELLY_BEAN on, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(resouce.getDrawable(0));
        } else {
            imageView.setBackgroundDrawable(resouce.getDrawable(0));
        }
        // 仅白天模式时使用指定的默认背景
        if(b.getBoolean("isdayonly", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(context.getResources().getDrawable(isDayOnlyFlag));
            } else {
                imageView.setBackgroundDrawable(context.getResources().getDrawable(isDayOnlyFlag));
            }
        }
        resouce.recycle();
    }

    private static String getUrl(Bundle b, String url) {
        // Size parameters are added only when the Bundle has a width or height key and no AD key,
        // and url is non-empty. Example with width 300 and height 200 on API 21: "img/a.jpg"
        // becomes "img/a.jpg?pic_x=300&pic_y=200&webp=1". With only a width key, pic_y is 0.
        if (b != null && (b.containsKey(ARGS_WIDTH) || b.containsKey(ARGS_HEIGHT))) {
            if (b.containsKey(AD)) {
                return url;
            }
            if (!StringUtil.isEmpty(url)) {
                StringBuilder builder = new StringBuilder();
                builder.append(url);
                int width = b.getInt(ARGS_WIDTH);
                int height = b.getInt(ARGS_HEIGHT);
                // Only a "?" after the first character counts as an existing query. In that case
                // the size parameters are appended after an "&" separator.
                if (url.indexOf("?") > 0) {
                    builder.append("&pic_x=");
                    builder.append(width);
                    builder.append("&pic_y=");
                    builder.append(height);
                }else {
                    builder.append("?pic_x=");
                    builder.append(width);
                    builder.append("&pic_y=");
                    builder.append(height);
                }

                // API 16以上请求webp格式
                if(Build.VERSION.SDK_INT > 16) {
                    if(builder.indexOf("?") > 0) {
                        builder.append("&webp=" + 1);
                    }else {
                        builder.append("?webp=" + 1);
                    }

                }
                String realUrl = builder.toString();
                builder.setLength(0);
                return realUrl;
            }
        }

        return url;
    }

    /**
     * 获取漫画图片地址，只拼接宽度，最大640
     */
    private static String getComicUrl(Bundle b,String url){
        // Example: a width of 1080 in the Bundle gives "?pic_x=640" and a width of 480 gives
        // "?pic_x=480". No height or webp parameter is added, and the AD key is not consulted. url
        // must be non-null once the Bundle has a width.
        if (b != null && b.containsKey(ARGS_WIDTH) ) {
            String comicUrl = url;
            StringBuilder builder = new StringBuilder();
            builder.append(comicUrl);
            int width = b.getInt(ARGS_WIDTH);
            if(width > 640){
                width = 640;
            }
            if (comicUrl.indexOf("?") > 0) {
                builder.append("&pic_x=");
                builder.append(width);
            }else {
                builder.append("?pic_x=");
                builder.append(width);
            }
            String picUrl = builder.toString();
            builder.setLength(0);
            return picUrl;
        }
        return url;
    }

    public static void downLoadOnly(BaseFragmentActivity context, Object o){
        if(o == null) return;
        if(context == null) return;
        if(context.isFinishing()) return;
        RequestManager mGlideReq = Glide.with(context);
        // Prefetches only when o is a GalleryList, downloading the image of each non-null item;
        // any other object does nothing.
        if(o instanceof GalleryList){
            GalleryList list = (GalleryList) o;
            for (GalleryListItem item : list){
                if(item == null) continue;
                prestrainImg(mGlideReq,item.getImg());
            }
        }
    }

    private static void prestrainImg(RequestManager glideReq, String url){
        if(glideReq != null){
            // downloadOnly fetches the source data into Glide's disk cache without decoding it,
            // and the empty callback does nothing when it finishes. A null request manager skips
            // the fetch.
            glideReq.load(url).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {

                }
            });
        }
    }

    /**
     * Saves a drawable resource under the cache name of the given URL, so that later lookups by
     * that URL find it. It does nothing if the file already exists. The decoded bitmap is handed
     * back to Glide after saving: Glide caches it for the next load of the resource.
     */
    public static void loadLocalShareImg(Context context, int resid , final String url){
        if(context == null) return;
        //图片如果已存在就不做相应操作了
        File imageFile = new File(FileUtil.instance().getImgDir(), MD5Util.getMD5(url));
        if(imageFile.exists()){
            return;
        }
        Glide.with(context)
                .load(resid)
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(resource != null) {
                            File shareImageFile = new File(FileUtil.instance().getImgDir(), MD5Util.getMD5(url));
                            byte[] datas = BitmapUtil.bitmap2Bytes(resource);
                            try {
                                FileUtil.saveFile(shareImageFile, datas, 0, datas.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }finally {
                                Glide.clear(this);
                            }
                        }
                    }
                });
    }

    //同步下载图片,返回bitmap
    public static Bitmap loadNotificationImg(Context context, String url) {
        Bitmap bitmap = null;
        if(context == null) return bitmap;
        // Blocks the calling thread until the 500×500 centre-cropped bitmap is ready, a wait that
        // Glide expects off the main thread. Returns null when context is null, when the wait is
        // interrupted or when the load fails.
        FutureTarget<Bitmap> bitmapFutureTarget = Glide.with(context)
                .load(url)
                .asBitmap()
                .centerCrop()
                .into(500,500);
        try {
            bitmap = bitmapFutureTarget.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return bitmap;

    }


    /** Glide 3 transformation that rounds all four corners with the given radius in pixels. */
    static class GlideRoundTransform extends BitmapTransformation {
        private final int radius;

        GlideRoundTransform(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // The output has the input's size: a pooled bitmap of that size is reused when
            // available, and a new one is created otherwise.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLAMP on both axes repeats edge pixels beyond the bitmap, which does not show here
            // because the rounded rectangle has exactly the bitmap's bounds.
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide 3 uses this id in its cache key, so transforms with different radii do not
            // share cached results.
            return "GlideRoundTransform(radius=" + radius + ")";
        }
    }
}
