/*
 * Builds the header for a live-class screen. It inflates one item layout, restyles parts of it,
 * hides others and picks button icons by the logged-in role. A caller then passes a ClassBean and
 * a teacher flag to setData, which fills in the class name and date and, for students, a
 * live-status label. Clicks on the four buttons and the live image all go through one onClick,
 * which opens class pages, shares the class or sends a start reminder, depending on the teacher
 * flag. The bound ClassBean is state shared by the share, reminder, content and live actions, so
 * they depend on setData having run first.
 */
package viva.reader.home.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.classlive.activity.ClassContentActivity;
import viva.reader.classlive.activity.ClassHasClassListAcitivity;
import viva.reader.classlive.activity.ClassLiveActivity;
import viva.reader.classlive.activity.ClassTeacherLessonReturnActivity;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.TabHome;
import viva.reader.meta.ShareModel;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.LoginUtil;
import viva.reader.widget.ToastUtils;

/**
 * Acts as the click listener for every clickable part of the inflated header. The fields keep what
 * setData and onClick need after inflation.
 */
public class ClassStudentAndTeahcerHeaderView extends LinearLayout implements View.OnClickListener {

    private TextView liveStatus;
    private TextView date;
    /**
     * Last ClassBean passed to setData. It is null until then and stays unchanged when setData
     * receives any other type.
     */
    private ClassBean classBean;
    private TextView desc;
    /**
     * Role flag from setData that selects each button's action in onClick. It is false until
     * setData runs.
     */
    private boolean isTeacher;


    /**
     * Every constructor builds the whole header right away, so setData can be called straight
     * after construction.
     */
    public ClassStudentAndTeahcerHeaderView(Context context) {
        super(context);
        initView();
    }

    public ClassStudentAndTeahcerHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClassStudentAndTeahcerHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void initView() {
        // Inflated without a parent, so the root's own XML layout params are not applied. The
        // addView call at the end gives it MATCH_PARENT in both directions.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.class_msg_item, null, false);
        desc = (TextView) header.findViewById(R.id.class_msg_item_desc);
        date = (TextView) header.findViewById(R.id.class_msg_item_date);
        TextView time = (TextView) header.findViewById(R.id.class_msg_item_time);
        TextView personNum = (TextView) header.findViewById(R.id.class_msg_item_personNum);
        TextView title = (TextView) header.findViewById(R.id.class_msg_item_title);
        title.setText("直播课程信息");

        // button1 to button3 and the live image always get this view as their listener. button4
        // only gets it when it is shown below.
        RelativeLayout button1 = (RelativeLayout) header.findViewById(R.id.class_msg_item_button1);
        RelativeLayout button2 = (RelativeLayout) header.findViewById(R.id.class_msg_item_button2);
        RelativeLayout button3 = (RelativeLayout) header.findViewById(R.id.class_msg_item_button3);

        ImageView button1Img = (ImageView) header.findViewById(R.id.class_msg_item_button1_img1);
        ImageView button2Img = (ImageView) header.findViewById(R.id.class_msg_item_button2_img2);
        ImageView button3Img = (ImageView) header.findViewById(R.id.class_msg_item_button3_img3);
        ImageView liveImg = (ImageView) header.findViewById(R.id.class_msg_item_into_classlive);
        liveStatus = (TextView) header.findViewById(R.id.class_msg_item_into_classlive_msg);
        View line = header.findViewById(R.id.class_msg_item_line);
        line.setVisibility(View.GONE);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        liveImg.setOnClickListener(this);

        // These casts to LinearLayout.LayoutParams require desc, date, the live image and the
        // status label to sit inside LinearLayouts in class_msg_item, otherwise a
        // ClassCastException is thrown. setMargins takes pixels, so these margins are not scaled
        // by screen density.
        LayoutParams lineParams = (LayoutParams) desc.getLayoutParams();
        lineParams.setMargins(0, 38, 0, 0);
        desc.setLayoutParams(lineParams);
        // With one argument, setTextSize uses sp.
        desc.setTextSize(14);

        LayoutParams dateParams = (LayoutParams) date.getLayoutParams();
        dateParams.setMargins(0, 23, 0, 100);
        dateParams.gravity = Gravity.CENTER;
        date.setLayoutParams(dateParams);

        time.setVisibility(View.GONE);
        personNum.setVisibility(View.GONE);
        this.setBackgroundResource(R.drawable.class_bg);
        // Icons and button4 follow the logged-in role here, while onClick branches on the
        // isTeacher flag passed to setData. Callers should pass a flag that matches this check so
        // that icons and actions line up.
        if(LoginUtil.getUserTeahcerOrAssistant()) {
            // Teacher or assistant layout: button4 appears with the share icon, button2 and
            // button3 carry the music and recommendation icons, and the live image gets the 90 px
            // bottom margin.
            RelativeLayout button4 = (RelativeLayout) header.findViewById(R.id.class_msg_item_button4);
            button4.setVisibility(View.VISIBLE);
            button4.setOnClickListener(this);
            ImageView button4Img = (ImageView) header.findViewById(R.id.class_msg_item_button4_img4);
            button4Img.setBackgroundResource(R.drawable.class_share_img);

            button1Img.setBackgroundResource(R.drawable.class_history_class_img);
            button2Img.setBackgroundResource(R.drawable.class_check_music_img);
            button3Img.setBackgroundResource(R.drawable.class_key_class_img);
            LayoutParams params = (LayoutParams) liveImg.getLayoutParams();
            params.setMargins(0, 70, 0, 90);
            liveImg.setLayoutParams(params);
        } else {
            // Student layout: button2 is share and button3 is reminder. The 90 px bottom space
            // moves from the live image to the status label under it.
            button1Img.setBackgroundResource(R.drawable.class_history_class_img);
            button2Img.setBackgroundResource(R.drawable.class_share_img);
            button3Img.setBackgroundResource(R.drawable.class_redminer_img);
            LayoutParams params = (LayoutParams) liveImg.getLayoutParams();
            params.setMargins(0, 70, 0, 0);
            liveImg.setLayoutParams(params);
            LayoutParams liveStatusparams = (LayoutParams) liveStatus.getLayoutParams();
            liveStatusparams.setMargins(0, 18, 0, 90);
            liveStatus.setLayoutParams(liveStatusparams);
        }
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * isTeacher is stored even when data is not a ClassBean. In that case the student status label
     * is still refreshed, using whatever classBean was bound before.
     */
    public void setData(Object data, boolean isTeacher) {
        this.isTeacher = isTeacher;
        if (data instanceof ClassBean) {
            classBean = (ClassBean) data;
            desc.setText(((ClassBean) data).getName());
            // A zero start or end means there is no time range, so the date line is hidden instead
            // of formatted. For example, startDate 0 with any endDate hides it.
            if (classBean.startDate == 0 || classBean.endDate == 0) {
                date.setVisibility(View.GONE);
            } else {
                date.setText(DateUtil.getClassTim3(classBean.startDate, classBean.endDate));
            }
        }
        // For teachers the status label is not touched here, so it keeps its layout state.
        if (!isTeacher) {
            setStudentLiveStatusText();
        }
    }

    /**
     * Only startDate is compared with System.currentTimeMillis, so it must be in epoch
     * milliseconds. A start one minute ago gives the in-progress label, and a start one minute
     * ahead gives the not-started label. Nothing happens while classBean is null.
     */
    public void setStudentLiveStatusText() {
        if (liveStatus == null) {
            return;
        }
        if (classBean != null) {
            if (classBean.startDate < System.currentTimeMillis()) {
                liveStatus.setText("进行中");
            } else {
                liveStatus.setText("尚未开始");
            }
            // The label becomes visible only once a bean is bound. Before that, its visibility
            // comes from the layout.
            liveStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Targets are matched by view id, so one handler serves both layouts. button4 is only made
        // visible in the teacher or assistant layout.
        switch (v.getId()) {
            case R.id.class_msg_item_button1:
                // Button1 opens a class list page for either role and does not need a bound bean.
                if (isTeacher) {
                    ClassTeacherLessonReturnActivity.invoke(getContext());
                } else {
                    ClassHasClassListAcitivity.invoke(getContext());

                }
                break;
            case R.id.class_msg_item_button2:
                // The teacher branches of button2 and button3 read classBean fields directly, so
                // they rely on setData having bound a ClassBean first.
                if (isTeacher) {
                    // 背景音乐
                    ClassContentActivity.invoke(getContext(), classBean.h5MusicUrl, 2);
                } else {
                    // 分享
                    share();
                }
                break;
            case R.id.class_msg_item_button3:
                if (isTeacher) {
                    // 重点推荐
                    ClassContentActivity.invoke(getContext(), classBean.h5Url, 1);
                } else {
                    // A class whose startDate has already passed only shows a toast. With no bean
                    // bound, the request is skipped inside the task instead.
                    if (classBean != null && classBean.startDate < System.currentTimeMillis()) {
                        ToastUtils.instance().showTextToast("课程已开始");
                        return;
                    }
                    // 设置提醒
                    AppUtil.startUnImportTask(new Runnable() {
                        @Override
                        public void run() {
                            if(classBean != null) {
                                Result result = HttpClassApi.ins().setStudentRemider(LoginUtil.getLoginId(), classBean.id);
                                try{
                                    // Only code 0 counts as success. A null result or any other
                                    // code shows the failure toast.
                                    if(result != null && result.getCode() == 0) {
                                        ((Activity)getContext()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.instance().showTextToast("设置提醒成功");
                                            }
                                        });
                                    } else {
                                        ((Activity)getContext()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.instance().showTextToast("设置提醒失败");
                                            }
                                        });
                                    }
                                }catch (Exception e){

                                }
                            }

                        }
                    });
                }
                break;
            case R.id.class_msg_item_button4:
                share();
                break;
            // The live image opens ClassLiveActivity for the bound class id and does nothing
            // before setData.
            case R.id.class_msg_item_into_classlive:
                if (classBean != null) {
                    ClassLiveActivity.invoke(getContext(), classBean.id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing without a bound class. The link appends two query parameters with '&', so
     * shareUrl is expected to already hold a query string. For example, a shareUrl ending in
     * '?id=5' becomes '?id=5&installversion=<sVersion>&share=true'.
     */
    private void share() {
        if (classBean != null) {
            TabHome.hide();
            ShareModel shareModel = new ShareModel(1);
            shareModel.setId(String.valueOf(classBean.id));
            shareModel.link = classBean.shareUrl + "&installversion=" + VivaApplication.sVersion + "&share=true";
            shareModel.title = classBean.name;
            shareModel.imageUrl = classBean.feedlistImg;
            ShareMenuFragment fragment = ShareMenuFragment.newInstance(shareModel, "", false, "", shareModel.getId()
            );
            // The menu is shown through the support FragmentManager, so the context must be a
            // FragmentActivity.
            fragment.show(((FragmentActivity) getContext()).getSupportFragmentManager());
        }
    }

}
