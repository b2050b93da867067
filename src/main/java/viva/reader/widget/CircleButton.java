/*
 * Draws a fan-shaped menu: the lower half of a gradient-filled circle centred on the view's top
 * edge, with text labels fanned out by rotation and thin gradient dividers between them. A finger
 * lift inside the arc becomes a CircleClickListener callback with the chosen label and its index.
 * Sizes come from the application's screen config and resources as the field initialisers run.
 * init may then widen the measured width and fixes the clip rectangle. onDraw caches the laid-out
 * width that check later uses for hit testing.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.widget.IListener.CircleClickListener;

public class CircleButton extends View {
    /**
     * A pixel count that also serves as the drawn circle's radius and as the lower y limit of the
     * touch band in check.
     */
    private int wid=VivaApplication.config.getWidth()/2-getResources().getDimensionPixelSize(R.dimen.tempate_mine_pad)*5;
    /**
     * Treats wid as dp, so on dense screens bgRadius is larger than the drawn radius; it only
     * feeds size and the divider/touch start y.
     */
    private float bgRadius=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, wid, this.getResources().getDisplayMetrics());
    private float bgStrokeWidth=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources().getDisplayMetrics());
    private float line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics());
    private List<String> menu = new ArrayList<String>();
    private int bgColor=Color.parseColor("#48D1CC");
    private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, this.getResources().getDisplayMetrics());
    private int textColor = Color.WHITE;
    private RectF viewRectF;
    /**
     * Depends on bgRadius and bgStrokeWidth being declared above it, since Java runs field
     * initialisers in order; init may replace it.
     */
    private float size=bgRadius+bgStrokeWidth;
    int height=getResources().getDimensionPixelSize(R.dimen.jingxuan_vertical_margin);
    int screenWidth=VivaApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    int screenHeight=screenWidth*7/15;
    /**
     * Stays 0 until the first onDraw, so before that every x range in check is empty and no tap
     * fires.
     */
    int width=0;
    private Paint paint;
    private CircleClickListener listener=null;

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CircleButton(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always asks for size by screenHeight pixels.
        setMeasuredDimension((int)size, screenHeight);

    }
    private void init(Context context) {
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(bgRadius);
        int where = VivaApplication.getAppContext().getResources().getInteger(R.integer.grid_view_height);
        int window_height = VivaApplication.config.getHeight();
        // Only when the resource integer is 2 and the window height is outside 1701–1919 is the
        // pad subtraction dropped, giving a wider view.
        if ((window_height <= 1700 || window_height >= 1920) && where==2) {
            int wid_=VivaApplication.config.getWidth()/2;
            float bgRadius_=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, wid_, this.getResources().getDisplayMetrics());
            size=bgRadius_+bgStrokeWidth;
        }

        // Built after the possible widening so the clip matches onMeasure.
        viewRectF=new RectF(0,0,size,screenHeight);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
         width=getWidth();
        canvas.drawColor(Color.TRANSPARENT);
        canvas.clipRect(viewRectF);
        paint.setColor(bgColor);
        paint.setAntiAlias(true);
        Shader mShader = new LinearGradient(0, 0, 0, screenHeight, new int[] {
                Color.parseColor("#0003D6E0"), Color.parseColor("#00A8A9")}, null,
                Shader.TileMode.REPEAT);
        paint.setShader(mShader);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(bgStrokeWidth);
        // The centre sits at y = 0, so only the lower half of the circle falls inside the view.
        canvas.drawCircle(width/2, 0, wid, paint);
        if (menu!=null&&menu.size()>0) {
            //绘制文字
            for(int i=0;i<menu.size();i++){
                canvas.save();
                // Rotates clockwise about the circle centre: item 0 at -45 degrees lands right,
                // item 1 straight down, item 2 at +45 degrees left, matching the x ranges in
                // check.
                canvas.rotate(i*45-45, width/2, 0);
                // Clears the gradient shader set for the circle so the text is drawn in plain
                // textColor.
                paint.reset();
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(textColor);
                paint.setTextSize(textSize);
                float baseX=width/2;
                float baseY=wid-20;
                canvas.drawText(menu.get(i),baseX, baseY, paint);
                canvas.restore();

            }
            //绘制线
            int tmp=36;
            for(int i=1;i<menu.size();i++){
                canvas.save();
                // With tmp = 36, divider 1 turns by -18 degrees and divider 2 by +18, about a
                // pivot 36 px above the circle centre.
                canvas.rotate(tmp*i-tmp-18, width/2, -tmp);
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(line);
                Shader mShaderline = new LinearGradient(width/2, size-bgRadius + bgStrokeWidth/2, width/2, wid, new int[] {
                        Color.parseColor("#19008E8F"), Color.parseColor("#73CECF")}, null,
                        Shader.TileMode.REPEAT);
                paint.setShader(mShaderline);
                //变成渐变线
                canvas.drawLine(width/2, size-bgRadius + bgStrokeWidth/2, width/2, wid, paint);
                canvas.restore();
            }
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_UP:
                check(event);
                break;
            default:
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what lets the later ACTION_UP reach
        // this view.
        return true;
    }

    private void check(MotionEvent event){
        int left = width/6;
        // With the default size the band starts at 1.5 × bgStrokeWidth, 90 dp, and ends at wid;
        // the item calls index menu directly, so at least three labels are expected.
        if(event.getY()>size-bgRadius + bgStrokeWidth/2 &&event.getY()<wid){
            // Example: width 600 gives left 100, so x in 100–220 picks item 2, 250–350 item 1,
            // 380–500 item 0.
            if(event.getX()>left*1 && event.getX()<left*2.2){
                if(listener!=null)
                    listener.onClick(menu.get(2),2);
            }
            // The middle item also requires y in the lower half of the band.
            if(event.getX()>left*2.5&&event.getX()<left*3.5&&event.getY()>wid-(wid-(size-bgRadius + bgStrokeWidth/2))/2&&event.getY()<wid){
                if(listener!=null)
                    listener.onClick(menu.get(1), 1);
            }
            if(event.getX()>left*3.8&&event.getX()<left*5){
                if(listener!=null)
                    listener.onClick(menu.get(0), 0);
            }

        }

    }

    public int getWidt() {
        // Casts before dividing, so a size of 301.6 gives 301 / 2 = 150.
        return (int)size/2;
    }

    public void setMenu(List<String> menu) {
        this.menu = menu;
        //刷新绘图
        this.invalidate();
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        // Does not invalidate, and the gradient shader supplies the fill colours anyway.
        this.bgColor = bgColor;
    }

    public float getTextSize() {
        return textSize;
    }



    public void setTextSize(float textSize) {
        // Takes sp and stores pixels, so getTextSize returns a different unit than this accepts.
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, this.getResources().getDisplayMetrics());
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setOnClick(CircleClickListener listener){
        this.listener=listener;
    }
}
