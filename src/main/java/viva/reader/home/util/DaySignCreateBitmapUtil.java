/*
 * Captures a rectangle of the current window's drawing, stacks a QR-code image scaled to the same
 * width below it, and writes the result as a JPEG to one fixed share path. setOptions measures the
 * given layout on screen and takes the screenshot on the calling thread. It then hands that bitmap
 * to a background task from AppUtil.startUnImportTask. The task runs integrateImage, which scales
 * the QR image, joins the two bitmaps with addBitmap and passes the poster to compressImage.
 * compressImage steps the JPEG quality down by 10 while the data is above 2000 KB, then writes the
 * file. The context must be an Activity, because setOptions casts it to one for the screenshot.
 */
package viva.reader.home.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import viva.reader.R;
import viva.reader.app.AppConfig;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;

public class DaySignCreateBitmapUtil {
    /**
     * 直接加水印，
     *
     * @param row_layout   截屏位置的布局
     * @param context
     * @param isConstranit 判断row_layout是否还有其它布局 true:有  false:无
     */
    public static void setOptions(RelativeLayout row_layout, final Context context, boolean isConstranit) {

        // A null context ends the call before anything is measured or captured.
        if(context==null)
            return;

        int[] location = new int[2];
        row_layout.getLocationOnScreen(location);
        int widget_x = location[0];//父容器的left
        // The clip starts 3dp below the layout's top edge on screen.
        int widget_y = (int) (location[1]+ AndroidUtil.dip2px(context,3));

        // With isConstranit true the height loses 6dp, so together with the 3dp top shift the clip
        // trims 3dp from both top and bottom; with false only the start moves down and the height
        // stays the full layout height.
        int widget_height = (int) (row_layout.getHeight()-AndroidUtil.dip2px(context,isConstranit?6:0));
        int widget_weight = row_layout.getWidth();


        // A top at or above the screen's origin, for example a layout scrolled above the window,
        // ends the call with no screenshot.
        if(widget_y<=0)
            return;

        //获取View截图
        final Bitmap bmp = takeScreenShotClip((Activity) context, widget_x, widget_y, widget_weight, widget_height);


        // The clip is taken before the task starts; the task then owns bmp and recycles it once
        // the poster has been built from it.
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                //合成照片
                integrateImage(bmp, context);

                if (bmp != null) {
                    bmp.recycle();
                }
            }
        });
    }

    /**
     * 获取存在任意指定区域的快照
     *
     * @param activity
     * @param x        截图x坐标
     * @param y        截图y坐标
     * @param w        宽
     * @param h        高
     * @return 截图
     */
    private static Bitmap takeScreenShotClip(Activity activity, int x, int y, int w, int h) {
        // 获取windows中最顶层的view
        View view = activity.getWindow().getDecorView();
        // The decor view's drawing cache must be built so that getDrawingCache returns a bitmap of
        // the whole window; x, y, w and h must lie inside it, or Bitmap.createBitmap throws
        // IllegalArgumentException.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        //获取位图
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache(), x, y, w, h);
        // The cache is released as soon as the clip has been taken.
        view.destroyDrawingCache();
        return b;
    }

    /**
     * 将截取到的图片与二维码合成海报，保存用于分享
     *
     * @param bm
     */
    private static void integrateImage(Bitmap bm, Context context) {
        // A null clip produces no poster and no file.
        if(bm==null)
            return;

        // Any exception in this block, for example a QR resource that fails to decode, is
        // swallowed and no share file is written.
        try {
            // 创建海报底部的二维码
            Bitmap qrBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_qr_code, null);

            // The scale factor makes the QR width equal the clip width; for example, a 1080px clip
            // and a 540px QR image give a rate of 2.0, so the QR image becomes 1080px wide and
            // twice as tall.
            float rate = ((float) bm.getWidth()) / ((float) qrBitmap.getWidth());

            Matrix matrix = new Matrix();
            matrix.postScale(rate, rate); //长和宽放大缩小的比例
            qrBitmap = Bitmap.createBitmap(qrBitmap, 0, 0,
                    qrBitmap.getWidth(), qrBitmap.getHeight(), matrix,
                    false);


            // bm now refers to the combined poster; the original clip is still recycled by the
            // caller's task.
            bm = addBitmap(bm, qrBitmap);

            if(bm==null)
                return;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);//将图片压缩到流中

            compressImage(bm);
            bm.recycle();
        } catch (Exception e) {
        }


    }

    /**
     * 合并两张bitmap为一张
     *
     * @param background
     * @param foreground
     * @return Bitmap
     */
    private static Bitmap addBitmap(Bitmap background, Bitmap foreground) {
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgHeight = foreground.getHeight();
        //create the new blank bitmap
        Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight + fgHeight, Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(newbmp);
        //draw bg into
        cv.drawBitmap(background, 0, 0, null);//在 0，0坐标开始画入bg
        //draw fg into
        cv.drawBitmap(foreground, 0, bgHeight, null);//在 0，bgHeight 的位置开始画入fg
        return newbmp;
    }

    /**
     * 压缩海报，大于2000K时逐步降低质量，然后写入分享图片路径
     */
    private static void compressImage(Bitmap mBitmap) {
        // Current JPEG quality, lowered by 10 after each pass of the loop.
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division sets the threshold: 2,049,000 bytes / 1024 = 2000, which is not above
        // 2000, so output up to 2,049,023 bytes stops the loop.
        while (baos.toByteArray().length / 1024 > 2000) {    //循环判断压缩后图片是否大于2000kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }

        try {
            // Each call overwrites the same AppConfig.SHARE_IMG_PATH file; a write failure is only
            // printed.
            FileOutputStream fos = new FileOutputStream(AppConfig.SHARE_IMG_PATH);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            if (mBitmap != null) {
                mBitmap.recycle();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
