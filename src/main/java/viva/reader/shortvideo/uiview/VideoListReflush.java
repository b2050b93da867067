/*
 * Draws a refresh indicator, a filled disc with a 290-degree arc inside it, and spins it by
 * rotating the whole View instead of redrawing. A Handler posts a Runnable that adds 10 degrees to
 * the shared progress angle every 10 ms and reposts itself, so the spin runs until clearRunable is
 * called. The loop stops on detach, on a configuration change, or when the View becomes GONE.
 */
package viva.reader.shortvideo.uiview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import viva.reader.R;

public class VideoListReflush extends View {

    private int mProgressColor;
    private int bgColor;
    private Handler mHandler;
    Paint paint;

    public VideoListReflush(Context context) {
        super(context);
        initView();
    }

    public VideoListReflush(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoListReflush(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        paint = new Paint();
        bgColor = getResources().getColor(R.color.color_CCFFFFFF);
        mProgressColor = getResources().getColor(R.color.color_000000);
        mHandler = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int measuredWidth = getWidth();
        //整个圆心
        int center = measuredWidth / 2;
        // Only the width is read, so the View is drawn as a square. For a width of 150, center is
        // 75 and the disc radius is 37. The arc box runs from 57 to 93, with a stroke of 10.
        int radius = center / 2;

        paint.setAntiAlias(true);// 抗锯齿
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(center, center, radius, paint);

        // 用于定义的圆弧的形状和大小的界限
        int mR2 = radius / 2;
        RectF oval = new RectF(center - mR2, center - mR2, center + mR2, center + mR2);
        paint.setStrokeWidth(measuredWidth / 15);
        paint.setColor(mProgressColor);
        // 画笔不填充
        paint.setStyle(Paint.Style.STROKE);
        // The arc drawn next starts at 50 degrees and sweeps 290, which leaves a 70-degree gap
        // that makes the spin visible.
        paint.setStrokeCap(Paint.Cap.ROUND);

        // 画固定角度的圆弧
        canvas.drawArc(oval, 50, 290, false, paint);

    }

    public void setTY(float y) {
        // Only a third of the given offset is applied, so the indicator moves more slowly than the
        // value driving it.
        setTranslationY(y / 3);
    }

    public void setRx(float y) {
        setRotation(y);
        // Storing the angle lets the Runnable carry on from it on the next startRotation.
        progress = y;
    }

    private float progress;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progress = progress + 10;
            setRotation(progress);
            mHandler.postDelayed(runnable, 10);
        }
    };

    public void startRotation() {
        mHandler.postDelayed(runnable, 10);
    }

    public void clearRunable(){
        // Passing null removes every callback and message on this Handler, including the
        // self-reposting Runnable, which ends the loop.
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearRunable();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        clearRunable();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility==View.GONE){
            //被隐藏可以回收资源
            clearRunable();
        }
    }

}
