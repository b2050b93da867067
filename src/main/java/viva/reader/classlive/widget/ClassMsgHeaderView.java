/*
 * Builds the header of a class message screen by inflating a fixed layout into this LinearLayout
 * and filling its labels from a ClassBean. Every constructor runs initView, which caches the child
 * views that setData and setData2 write to later. setData fills the title, the time range, the
 * online count and the session length. setData2 runs setData first, then restyles the count label
 * and replaces its text with a class status taken from LessonWork.
 */
package viva.reader.classlive.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.util.DateUtil;

public class ClassMsgHeaderView extends LinearLayout {
    private TextView title;
    private TextView personalNum;
    private TextView timeText;
    private TextView timeLong;

    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    private ImageView img6;
    private RelativeLayout imgLayout;

    public ClassMsgHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public ClassMsgHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClassMsgHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates without a parent, so the layout's root attributes get no parent to apply to; the
     * full-size params in the addView call below decide how it fills this view.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.class_msg_headerview,
                null, false);
        title = (TextView) view.findViewById(R.id.class_msg_headerview_title);
        personalNum = (TextView) view.findViewById(R.id.class_msg_headerview_personalnum);
        timeText = (TextView) view.findViewById(R.id.class_msg_headerview_time);
        timeLong=(TextView) view.findViewById(R.id.class_msg_headerview_time_long);

        img1=(ImageView)view.findViewById(R.id.class_msg_headerview_img1);
        img2=(ImageView)view.findViewById(R.id.class_msg_headerview_img2);
        img3=(ImageView)view.findViewById(R.id.class_msg_headerview_img3);
        img4=(ImageView)view.findViewById(R.id.class_msg_headerview_img4);
        img5=(ImageView)view.findViewById(R.id.class_msg_headerview_img5);
        img6=(ImageView)view.findViewById(R.id.class_msg_headerview_img6);

        imgLayout=(RelativeLayout) view.findViewById(R.id.class_msg_headerview_img_layout);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void imgLayoutVisible(int visibility){
    }

    /**
     * A null bean leaves every label unchanged; fields are read directly, and the duration is
     * computed from the millisecond difference endDate minus startDate.
     */
    public void setData(ClassBean bean) {
        if (bean != null) {
            title.setText(bean.getName());
            timeText.setText(String.format("%s", DateUtil.getClassTime2(bean.startDate, bean.endDate)));
            // Shows the online count followed by the text for "people online".
            personalNum.setText(String.format("%s人在线", bean.onlineNum));
            long l = bean.endDate - bean.startDate;

            // Only a span strictly longer than one hour takes this branch: 5,400,000 ms gives t =
            // 1 and m = 90 - 60 = 30, so "1小时30分钟".
            if(l>1000*60*60){
                long t=l/(1000 * 60 * 60);
                long m=l/(1000 * 60)-(t*60);
                timeLong.setText(String.format("直播时长：%s", t + "小时" + m + "分钟"));
            }else {
                // Shorter spans, including exactly 3,600,000 ms, land here and show zero hours
                // with whole minutes, e.g. 2,700,000 ms gives "0小时45分钟" and one hour exactly gives
                // "0小时60分钟".
                timeLong.setText(String.format("直播时长：%s", "0小时" + l / (1000 * 60) + "分钟"));
            }
        }
    }

    /**
     * setData must run first: it writes the online count into personalNum, and this method then
     * overwrites that text with a status string, so the count never stays visible.
     */
    public void setData2(ClassBean bean){
        setData(bean);
        personalNum.setBackgroundResource(R.drawable.color_ffffff_conor_3_bg);
        personalNum.setTextColor(getResources().getColor(R.color.color_5fb831));
        // Padding values are raw pixels, not dp.
        personalNum.setPadding(4, 2, 4, 2);

        // Shows "class in progress" only when LessonWork exists and its online status is 1; a null
        // bean, a null LessonWork or any other status shows "no class".
        if(bean!=null){
            if(bean.LessonWork!=null){
                if(bean.LessonWork.getOnlineStatus()==1){
                    personalNum.setText("正常上课");
                }else {
                    personalNum.setText("没有上课");
                }
            }else {
                personalNum.setText("没有上课");
            }
        }else {
            personalNum.setText("没有上课");
        }
    }
}
