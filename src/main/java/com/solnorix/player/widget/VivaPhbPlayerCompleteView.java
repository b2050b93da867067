/*
 * Shows the end-of-playback panel for a video: after inflation it looks up its child views by
 * resource name, and setData then fills in the cover, the keyword-highlighted title, the duration,
 * and either a ten-row score list or a lone grade button. Taps on three buttons are forwarded as
 * the codes 1, 2 and 3 to a single CutomerClickListener, while the back layout acts on the player
 * held in VivaPlayerInstance. setData must follow onFinishInflate, since every view field is null
 * until then. Detaching strips all click listeners and drops the callback, so a reattached panel
 * needs setData and setCutomerClickListener called again.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaPhbScore;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.Utils;

import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class VivaPhbPlayerCompleteView extends RelativeLayout {

    /**
     * Rows 1 to 10 of the score list; index i of video.scores fills nameN and gradeN, with N = i +
     * 1.
     */
    private TextView name1, name2, name3, name4, name5, name6, name7, name8, name9, name10;
    private TextView grade1, grade2, grade3, grade4, grade5, grade6, grade7, grade8, grade9, grade10;
    private ImageView img;
    private TextView title, time, completet_tv_video_title, complete_next_text, complete_reload, complete_mine_grade;
    private RelativeLayout leftBackLayout;
    /**
     * Receives 1 from complete_next_text, 2 from complete_reload and 3 from complete_mine_grade;
     * while null, those taps do nothing.
     */
    private CutomerClickListener cutomerClickListener;

    public interface CutomerClickListener {
        void Onclick(int resId);
    }

    public VivaPhbPlayerCompleteView(Context context) {
        super(context);
    }

    public VivaPhbPlayerCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivaPhbPlayerCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * If a name does not resolve to a child of this layout, findViewById returns null and the
     * field stays null, which setData would then dereference.
     */
    private void initView(Context context) {
        name1 = (TextView) findViewById(Utils.getId(context, "name1"));
        name2 = (TextView) findViewById(Utils.getId(context, "name2"));
        name3 = (TextView) findViewById(Utils.getId(context, "name3"));
        name4 = (TextView) findViewById(Utils.getId(context, "name4"));
        name5 = (TextView) findViewById(Utils.getId(context, "name5"));
        name6 = (TextView) findViewById(Utils.getId(context, "name6"));
        name7 = (TextView) findViewById(Utils.getId(context, "name7"));
        name8 = (TextView) findViewById(Utils.getId(context, "name8"));
        name9 = (TextView) findViewById(Utils.getId(context, "name9"));
        name10 = (TextView) findViewById(Utils.getId(context, "name10"));

        grade1 = (TextView) findViewById(Utils.getId(context, "grade1"));
        grade2 = (TextView) findViewById(Utils.getId(context, "grade2"));
        grade3 = (TextView) findViewById(Utils.getId(context, "grade3"));
        grade4 = (TextView) findViewById(Utils.getId(context, "grade4"));
        grade5 = (TextView) findViewById(Utils.getId(context, "grade5"));
        grade6 = (TextView) findViewById(Utils.getId(context, "grade6"));
        grade7 = (TextView) findViewById(Utils.getId(context, "grade7"));
        grade8 = (TextView) findViewById(Utils.getId(context, "grade8"));
        grade9 = (TextView) findViewById(Utils.getId(context, "grade9"));
        grade10 = (TextView) findViewById(Utils.getId(context, "grade10"));

        img = (ImageView) findViewById(Utils.getId(context, "complete_img"));
        title = (TextView) findViewById(Utils.getId(context, "complete_title"));
        time = (TextView) findViewById(Utils.getId(context, "complete_time"));
        complete_next_text = (TextView) findViewById(Utils.getId(context, "complete_next_text"));
        complete_reload = (TextView) findViewById(Utils.getId(context, "complete_reload"));
        complete_mine_grade = (TextView) findViewById(Utils.getId(context, "complete_mine_grade"));
        completet_tv_video_title = (TextView) findViewById(Utils.getId(context, "completet_tv_video_title"));
        leftBackLayout = (RelativeLayout) findViewById(Utils.getId(context, "completet_layout_back"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookups are skipped, so every field stays null there.
        if (isInEditMode()) {
            return;
        }
        initView(getContext());
    }

    /**
     * Does nothing for a null video. isHideNext can only hide complete_next_text; passing false on
     * a later call does not show it again. Each call installs fresh click listeners that replace
     * the earlier ones.
     */
    public void setData(VivaVideo video, boolean isHideNext) {
        if (video != null) {
            if (isHideNext == true) {
                complete_next_text.setVisibility(GONE);
            }
            Utils.setImageUrl(getContext(), video.videoCoverUrl, img, "player", false);
            title.setText(AndroidUtil.setKeyRed(video.videoTitle, video.keyTitle, Color.parseColor("#e63831")));
            completet_tv_video_title.setText(AndroidUtil.setKeyRed(video.videoTitle, video.keyTitle, Color.parseColor("#e63831")));
            // A non-empty sVideoDuration wins. Otherwise a nonzero videoDuration is formatted by
            // AndroidUtil.getDate. Otherwise the text is cleared, so an earlier video's time is
            // not left showing.
            if (!StringUtil.isEmpty(video.sVideoDuration))
                time.setText(video.sVideoDuration);
            else if (video.videoDuration != 0)
                time.setText(AndroidUtil.getDate(video.videoDuration));
            else
                time.setText("");

            // These listeners read cutomerClickListener at tap time, so setCutomerClickListener
            // may be called before or after setData.
            complete_next_text.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (cutomerClickListener != null)
                        cutomerClickListener.Onclick(1);
                }
            });

            complete_reload.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (cutomerClickListener != null)
                        cutomerClickListener.Onclick(2);

                }
            });
            complete_mine_grade.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (cutomerClickListener != null)
                        cutomerClickListener.Onclick(3);
                }

            });

            // 此类视频不展示排名列表，只显示打分按钮
            if (video.isXgz()) {
                // complete_text becomes INVISIBLE and keeps its space, while the score layout
                // becomes GONE and takes none.
                findViewById(Utils.getId(getContext(), "complete_text")).setVisibility(INVISIBLE);
                findViewById(Utils.getId(getContext(), "complete_grade_layout")).setVisibility(GONE);
                complete_mine_grade.setVisibility(VISIBLE);
            } else {
                // Only the first ten entries are shown, because indexes from 10 on match no
                // branch. Rows with no matching entry keep whatever text they already had.
                if (video.scores != null) {
                    for (int i = 0; i < video.scores.size(); i++) {
                        VivaPhbScore score = video.scores.get(i);
                        // A null entry returns from setData at once, so the later rows, the
                        // grade-button label and the back-button listener are not set on that
                        // call.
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

            // Picks one of two fixed labels for complete_mine_grade by getSerial();
            // setComplete_mine_gradeText can replace the label afterwards.
            if (video.getSerial()) {
                complete_mine_grade.setText("重新打分");
            } else {
                complete_mine_grade.setText("我要打分");
            }

            // 左上角返回按钮：退出全屏并关闭当前播放器
            leftBackLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // zoomIn runs before close on the same current player; with no current player
                    // the tap does nothing.
                    if (VivaPlayerInstance.mCurrentPlayerView != null) {
                        VivaPlayerInstance.mCurrentPlayerView.zoomIn();
                        VivaPlayerInstance.mCurrentPlayerView.close();
                    }
                }
            });
        }
    }

    /**
     * Keeps the current label when StringUtil.isEmpty rejects the text, or when
     * complete_mine_grade is still null because inflation has not run.
     */
    public void setComplete_mine_gradeText(String complete_mine_gradeText) {
        if (complete_mine_grade != null && !StringUtil.isEmpty(complete_mine_gradeText)) {
            complete_mine_grade.setText(complete_mine_gradeText);
        }
    }


    public void setCutomerClickListener(CutomerClickListener cutomerClickListener) {
        this.cutomerClickListener = cutomerClickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null checks cover a view detached without initView having run, for example in edit
        // mode.
        if (complete_mine_grade != null) {
            complete_mine_grade.setOnClickListener(null);
        }
        if (complete_reload != null) {
            complete_reload.setOnClickListener(null);
        }
        if (complete_next_text != null) {
            complete_next_text.setOnClickListener(null);
        }
        if (leftBackLayout != null) {
            leftBackLayout.setOnClickListener(null);
        }
        cutomerClickListener = null;
    }
}
