/*
 * Draws a circular recording progress indicator: a background ring, a filled inner disc whose
 * color shows the paused state, and a progress arc traced over the ring from the top. Colors and
 * ring width come from the CircleProgressBar styleable attributes. setMax, setProgress and pause
 * change state that onDraw reads. setProgress and pause also request a redraw.
 */
package viva.reader.shortvideo.uiview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import viva.reader.R;

/**
 * 录制视频的圆形进度条
 */
public class VideoRecordProgressView extends View {

    private float mCircleWidth = 50;
    private int mCircleBgColor;
    private int mProgressColor;
    /**
     * Must not be zero, since onDraw divides by it in integer arithmetic.
     */
    private int max = 60000;
    //当前进度
    private int progress;

    private Paint paint;
    private boolean isPause;

    public VideoRecordProgressView(Context context) {
        super(context);
        paint = new Paint();
        init(context, null);
    }

    public VideoRecordProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        init(context, attrs);
    }

    public VideoRecordProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        // 属性索引: 0 圆环颜色, 1 进度颜色, 2 圆环宽度
        mCircleBgColor = typedArray.getColor(0, getResources().getColor(R.color.color_red));
        mProgressColor = typedArray.getColor(1, getResources().getColor(R.color.color_white));
        // The fallback width of 50 is in pixels. When attrs is null, as from the one-argument
        // constructor, all three defaults apply.
        mCircleWidth = typedArray.getDimension(2, 50);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 获取View的宽度  正方形的 宽度和高度一致
        int measuredWidth = getWidth();
        //整个圆心
        int center = measuredWidth / 2;
        // Insetting by half the stroke keeps the ring's outer edge on the View's edge. For a width
        // of 200 and a ring width of 20, center is 100 and radius is 90.
        int radius = (int) (center - mCircleWidth / 2);

        paint.setColor(mCircleBgColor);//设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setAntiAlias(true);// 消除锯齿
        paint.setStrokeWidth(mCircleWidth); // 设置圆环的宽度
        canvas.drawCircle(center, center, radius, paint);// 画出圆环

        paint.setAntiAlias(true);// 抗锯齿
        paint.setStyle(Paint.Style.FILL);

        if (!isPause) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.WHITE);
        }

        // In that example the disc radius is 75, which leaves a 5-pixel gap inside the ring's
        // inner edge at 80.
        canvas.drawCircle(center, center, radius - 15, paint);
        // 用于定义的圆弧的形状和大小的界限
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
        paint.setStrokeWidth(mCircleWidth);
        paint.setColor(mProgressColor);
        // 画笔不填充
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // 根据进度画圆弧
        float sweepAngle = (float) (progress * 360 / max);
        // The sweep is computed in integer arithmetic before the cast, so it is truncated to whole
        // degrees: progress 15000 of 60000 gives 90. Starting at -90 puts zero at the top, and the
        // arc shares the ring's centerline so it covers it.
        float startAngle = -90;
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
    }

    public void setMax(int max) {
        // Does not redraw or reclamp the current progress; the new max is used at the next draw.
        this.max = max;
    }


    public void setProgress(int progress) {
        // After this clamp the following check always passes, so every call stores the value and
        // redraws.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            invalidate();
        }
    }

    public void pause(boolean isPause) {
        this.isPause = isPause;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }
}
