/*
 * Shows a ten-row list of nicknames and scores with a close icon, all looked up by resource names
 * prefixed grade_view_ once the layout is inflated. setData copies list entries into the rows by
 * position, and close(listener) attaches the caller's listener to the close icon. Both need
 * onFinishInflate to have run first. Detaching clears the close listener, so close must be called
 * again after the view is reattached.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaPhbScore;
import com.solnorix.utils.Utils;

import java.util.ArrayList;

/**
 * 点击我要获取排名列表页面
 */
public class VivaPhbPlayerGradeView extends RelativeLayout {

    /**
     * Rows 1 to 10; list index i fills nameN and gradeN, with N = i + 1.
     */
    private TextView name1, name2, name3, name4, name5, name6, name7, name8, name9, name10;
    private TextView grade1, grade2, grade3, grade4, grade5, grade6, grade7, grade8, grade9, grade10;
    private ImageView close;

    public VivaPhbPlayerGradeView(Context context) {
        super(context);
    }

    public VivaPhbPlayerGradeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VivaPhbPlayerGradeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor no lookups run, and every field stays null.
        if (isInEditMode()) {
            return;
        }
        initView(getContext());
    }

    /**
     * An id that does not resolve in this layout leaves its field null; setData then throws
     * NullPointerException on that row, while close() skips a null icon.
     */
    private void initView(Context context) {
        name1 = (TextView) findViewById(Utils.getId(context, "grade_view_name1"));
        name2 = (TextView) findViewById(Utils.getId(context, "grade_view_name2"));
        name3 = (TextView) findViewById(Utils.getId(context, "grade_view_name3"));
        name4 = (TextView) findViewById(Utils.getId(context, "grade_view_name4"));
        name5 = (TextView) findViewById(Utils.getId(context, "grade_view_name5"));
        name6 = (TextView) findViewById(Utils.getId(context, "grade_view_name6"));
        name7 = (TextView) findViewById(Utils.getId(context, "grade_view_name7"));
        name8 = (TextView) findViewById(Utils.getId(context, "grade_view_name8"));
        name9 = (TextView) findViewById(Utils.getId(context, "grade_view_name9"));
        name10 = (TextView) findViewById(Utils.getId(context, "grade_view_name10"));

        grade1 = (TextView) findViewById(Utils.getId(context, "grade_view_grade1"));
        grade2 = (TextView) findViewById(Utils.getId(context, "grade_view_grade2"));
        grade3 = (TextView) findViewById(Utils.getId(context, "grade_view_grade3"));
        grade4 = (TextView) findViewById(Utils.getId(context, "grade_view_grade4"));
        grade5 = (TextView) findViewById(Utils.getId(context, "grade_view_grade5"));
        grade6 = (TextView) findViewById(Utils.getId(context, "grade_view_grade6"));
        grade7 = (TextView) findViewById(Utils.getId(context, "grade_view_grade7"));
        grade8 = (TextView) findViewById(Utils.getId(context, "grade_view_grade8"));
        grade9 = (TextView) findViewById(Utils.getId(context, "grade_view_grade9"));
        grade10 = (TextView) findViewById(Utils.getId(context, "grade_view_grade10"));

        close = (ImageView) findViewById(Utils.getId(context, "video_grade_close"));
    }

    /**
     * A null list changes nothing. Entries from index 10 on match no branch and are ignored. Rows
     * past the list's size keep their previous text, so a second, shorter list leaves the old rows
     * visible.
     */
    public void setData(ArrayList<VivaPhbScore> data) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                VivaPhbScore score = data.get(i);
                // A null entry ends the whole call, leaving that row and every later row
                // unchanged.
                if (score == null) {
                    return;
                }
                if (i == 0) {
                    name1.setText(score.getNickName());
                    grade1.setText(score.getScore());
                } else if (i == 1) {
                    name2.setText(score.getNickName());
                    grade2.setText(score.getScore());
                } else if (i == 2) {
                    name3.setText(score.getNickName());
                    grade3.setText(score.getScore());
                } else if (i == 3) {
                    name4.setText(score.getNickName());
                    grade4.setText(score.getScore());
                } else if (i == 4) {
                    name5.setText(score.getNickName());
                    grade5.setText(score.getScore());
                } else if (i == 5) {
                    name6.setText(score.getNickName());
                    grade6.setText(score.getScore());
                } else if (i == 6) {
                    name7.setText(score.getNickName());
                    grade7.setText(score.getScore());
                } else if (i == 7) {
                    name8.setText(score.getNickName());
                    grade8.setText(score.getScore());
                } else if (i == 8) {
                    name9.setText(score.getNickName());
                    grade9.setText(score.getScore());
                } else if (i == 9) {
                    name10.setText(score.getNickName());
                    grade10.setText(score.getScore());
                }
            }
        }
    }


    /**
     * Passing null removes the current listener. Before inflation, or when the icon was not found,
     * this does nothing.
     */
    public void close(OnClickListener listener) {
        if (close != null) {
            close.setOnClickListener(listener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Guards the case where inflation never ran, as in edit mode.
        if (close != null) {
            close.setOnClickListener(null);
        }
    }

}
