/*
 * Shows an inflated icon-and-label bar that hands every raw touch action to a single registered
 * listener instead of using click handling. initView inflates the layout and, when the view's
 * context is the product list detail activity, hides the icon and turns the label into a centred
 * 33 dp grey bar. onTouchEvent forwards each MotionEvent action to the listener, setText updates
 * the label, and detaching from the window drops the listener.
 */
package viva.reader.classlive.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.classlive.activity.ClassProductListDescActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class ClassMusicPlayAndroidRrecordView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    private onCustomTouchListener listener;

    /**
     * event receives the value of MotionEvent.getAction(), so callers compare it against
     * ACTION_DOWN, ACTION_UP and the other action constants.
     */
    public interface onCustomTouchListener {
        public void event(int event);
    }

    public ClassMusicPlayAndroidRrecordView(Context context) {
        super(context);
        initView();
    }

    public ClassMusicPlayAndroidRrecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClassMusicPlayAndroidRrecordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.class_music_play_android_record_view,
                null, false);
        imageView = (ImageView) view.findViewById(R.id.class_music_img);
        textView = (TextView) view.findViewById(R.id.class_music_t);
        // The check tests the context object itself, so only a view created directly with that
        // activity gets the compact style.
        if (getContext() instanceof ClassProductListDescActivity) {
            imageView.setVisibility(GONE);
            textView.setBackgroundResource(R.drawable.color_ebebeb_bg);
            // Inside a LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams,
            // so this cast depends on the label's parent in the inflated layout being a
            // LinearLayout.
            LinearLayout.LayoutParams params = (LayoutParams) textView.getLayoutParams();
            params.height = AndroidUtil.dip2px(this.getContext(), 33);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returning true claims every gesture, so the view keeps receiving MOVE and UP after DOWN even
     * with no listener set; performClick is not called here, so touches do not reach an
     * OnClickListener set on this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.event(event.getAction());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public onCustomTouchListener getListener() {
        return listener;
    }

    public void setListener(onCustomTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty text is ignored and the previous label stays.
     */
    public void setText(String t) {
        if (textView != null && !StringUtil.isEmpty(t)) {
            textView.setText(t);
        }
    }

    /**
     * Clearing the listener on detach means a view that is attached again stays silent until
     * setListener is called once more.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.listener = null;
    }
}
