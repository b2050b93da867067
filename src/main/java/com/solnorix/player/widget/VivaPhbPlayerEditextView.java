/*
 * Hosts a grade input that focuses itself and opens the soft keyboard once inflated, then lifts
 * its root view clear of the keyboard. A global-layout listener on the root view measures how far
 * the visible window falls short of the screen width and scrolls the root by that amount. When
 * that gap shrinks by more than the navigation bar height, it treats the keyboard as closed and
 * scrolls back. The commit button passes text that matches the number pattern and is at most 100
 * to CustomerGradeClickListener, and shows a toast otherwise.
 */
package com.solnorix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;

import viva.reader.util.AndroidUtil;

/**
 * 键盘覆盖右下角自定义打分页面
 */
public class VivaPhbPlayerEditextView extends RelativeLayout {

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private CustomerGradeClickListener customerGradeClickListener;
    /**
     * Last keyboard offset applied as a scroll; 0 means no keyboard is counted as up.
     */
    private int oldHeight;
    private EditText video_grade_edtitext;
    private TextView video_grade_commit;
    private View rootView;

    public interface CustomerGradeClickListener {
        void click(String grade);
    }

    public VivaPhbPlayerEditextView(Context context) {
        super(context);
    }

    public VivaPhbPlayerEditextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivaPhbPlayerEditextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        initView(getContext());
    }

    private void initView(Context context) {
        video_grade_edtitext = (EditText) findViewById(Utils.getId(context, "video_grade_edtitext"));
        video_grade_commit = (TextView) findViewById(Utils.getId(context, "video_grade_commit"));
        rootView = findViewById(Utils.getId(context, "video_grade_rootview"));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(getOnGlobalLayoutListener());

        video_grade_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing, not even a toast.
                if (customerGradeClickListener != null && video_grade_edtitext != null) {
                    String grade = video_grade_edtitext.getText().toString();
                    // Accepts 0, whole numbers 1 to 999 with up to two decimals, or one digit with
                    // one or two decimals. For example, "0.75" and "100.5" pass, while "05" and
                    // "1000" fail.
                    if (grade.matches("(^[1-9](\\d{1,2})?(\\.\\d{1,2})?$)|(^0$)|(^\\d\\.\\d{1,2}$)")) {
                        // The pattern allows values up to 999.99, so this caps them: "100" is
                        // sent, and "100.5" gets the toast.
                        if (Double.valueOf(AndroidUtil.parseDouble(grade)) > 100) {
                            Toast.makeText(getContext(), "输入有误，请重新输入", Toast.LENGTH_SHORT).show();
                        } else
                            customerGradeClickListener.click(grade);
                    } else {
                        Toast.makeText(getContext(), "输入有误，请重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        });
        rootView.setEnabled(false);
        rootView.setClickable(false);
        video_grade_edtitext.setFocusable(true);
        video_grade_edtitext.requestFocus();
        // The cast needs getContext() to be an Activity, or it throws ClassCastException; the
        // layout listener makes the same cast.
        video_grade_edtitext.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtil.showSoftInput((Activity) getContext(), video_grade_edtitext);
            }
        }, 100);
    }


    /**
     * 给确定按钮设置距离右边的间距，以防被底部导航栏遮挡
     */
    private void setCommitButtomParams(int rightMargin) {
        if (video_grade_commit != null) {
            // The cast requires video_grade_commit to sit directly in a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video_grade_commit.getLayoutParams();
            params.rightMargin = rightMargin;
            video_grade_commit.setLayoutParams(params);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener getOnGlobalLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //应用可以显示的区域
                Rect r = new Rect();
                View parentView = ((Activity) getContext()).getWindow().getDecorView();
                parentView.getWindowVisibleDisplayFrame(r);
                int visibleBottom = r.bottom;
                parentView.getHeight();
                int screenWidth = AppConfigUtils.getScreenWidth();
                // Example: a screen width of 1080 and a visible bottom of 600 give an offset of
                // 480.
                int offset = screenWidth - visibleBottom;//屏幕宽度与可见区域底部的差值，即被键盘遮挡的高度
                if (video_grade_edtitext.hasFocus()) {///是否为编辑模式
                    if (oldHeight == offset)
                        return;
                    int systemNavigatioBar_Height = AndroidUtil.getNavigationBarHeight(getContext());
                    /////最小为100
                    int minHeight = 100;
                    // With no navigation bar height, 100 is used as the threshold and the commit
                    // margin is left as it was.
                    if (systemNavigatioBar_Height <= 0) {
                        systemNavigatioBar_Height = minHeight;
                    } else {
                        setCommitButtomParams(systemNavigatioBar_Height + AndroidUtil.dip2px(getContext(), 9.333f));
                    }

                    // A drop larger than the bar height counts as the keyboard closing: oldHeight
                    // 480, offset 0 and a 126 bar give 480 > 126. Clearing focus then keeps this
                    // listener idle until the field is focused again.
                    if (oldHeight != 0 && oldHeight - offset > systemNavigatioBar_Height) {
                        ///键盘收起后，将layout布局重新移动到原来的位置
                        rootView.scrollTo(0, 0);
                        video_grade_edtitext.clearFocus();
                        video_grade_edtitext.setLongClickable(false);
                        versionSDKINT();
                        oldHeight = 0;
                        return;
                    }
                    // Offsets of 100 or less are not treated as a keyboard and change nothing.
                    if (offset > minHeight) {
                        if (oldHeight < offset) {
                            rootView.scrollTo(0, offset);
                        } else {
                            // This sum equals oldHeight, so a small shrink keeps the earlier
                            // scroll: oldHeight 480 with offset 420 scrolls to 480 but stores 420.
                            rootView.scrollTo(0, offset + (oldHeight - offset));
                        }
                        oldHeight = offset;
                        video_grade_edtitext.setLongClickable(true);
                    }
                }
            }
        };
        return layoutListener;
    }

    /**
     * Returning false from onCreateActionMode cancels every selection action mode, so no
     * copy/paste bar appears. The callback stays installed after the keyboard opens again.
     */
    private void versionSDKINT() {
        video_grade_edtitext.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // A nonzero oldHeight means the keyboard was still counted as up at detach; the keyboard
        // is hidden before teardown.
        if (oldHeight != 0)
            AndroidUtil.hideSoftInput(getContext(), this);
        super.onDetachedFromWindow();
        if (video_grade_commit != null) {
            video_grade_commit.setOnClickListener(null);
        }
        if (rootView != null ) {
            // removeGlobalOnLayoutListener performs the same removal under its older name on API
            // levels below 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
        customerGradeClickListener = null;
    }

    public void setCustomerGradeClickListener(CustomerGradeClickListener customerGradeClickListener) {
        this.customerGradeClickListener = customerGradeClickListener;
    }
}
