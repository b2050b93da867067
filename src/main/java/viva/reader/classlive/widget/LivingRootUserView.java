/*
 * Shows one student tile in a live classroom: an avatar, a nickname, an area name, a status marker
 * and a raised-hand marker. The constructors inflate the tile layout and add it as the only child
 * with a fixed width. setData then fills the tile from a ClassRoomStuMessageBean and stores the
 * student id, which isCurrentStudentId compares against.
 */
package viva.reader.classlive.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.classlive.bean.ClassRoomStuMessageBean;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;

public class LivingRootUserView extends RelativeLayout {

    private View layout;
    private ImageView status;
    private ImageView header;
    private TextView name;
    private TextView address;
    private ImageView raiseHand;
    private ClassRoomStuMessageBean bean;
    private long studentId;

    public LivingRootUserView(Context context) {
        super(context);
        initView();
    }

    public LivingRootUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LivingRootUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The inflated view has no parent when it is inflated; addView below attaches it with
        // explicit layout params.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.class_livingroot_userview, null, false);
        layout = v.findViewById(R.id.class_livingroot_user_layout);
        status = v.findViewById(R.id.class_livingroot_user_status);
        header = v.findViewById(R.id.class_livingroot_user_imgheader);
        name = v.findViewById(R.id.class_livingroot_user_name);
        address = v.findViewById(R.id.class_livingroot_user_address);
        raiseHand = v.findViewById(R.id.class_livingroot_user_uphand);

        // The tile width is the screen width minus 96 px and 36 dp, divided by eight. For example,
        // 1080 px at density 3 gives (1080 - 96 - 108) / 8, which is 109 after truncation.
        int bgWidth = (int) ((VivaApplication.config.getWidth() - 96 - AndroidUtil.dip2px(getContext(), 36)) / 8.0f);
        RelativeLayout.LayoutParams lp = new LayoutParams(bgWidth, LayoutParams.MATCH_PARENT);
        addView(v, lp);

        setPadding(6, 0, 6, 0);
    }

    public void setData(ClassRoomStuMessageBean bean) {
        this.bean = bean;
        Bundle options = new Bundle();
        options.putInt("width", 115);
        options.putInt("height", 115);
        // A width and height of 115 are passed as options to the circular avatar load.
        GlideUtil.loadCircleImage(getContext(), bean.headPortrait, header, options);
        // An empty value clears the text, so a reused tile does not keep a previous student's name
        // or area.
        if (StringUtil.isEmpty(bean.nickName)) {
            name.setText("");
        } else {
            name.setText(bean.nickName);
        }

        if (StringUtil.isEmpty(bean.areaName)) {
            address.setText("");
        } else {
            address.setText(bean.areaName);
        }
        studentId = bean.studentId;
        // The status marker is only ever turned on here, for the signed-in student's own tile;
        // hiding it again takes a call to setStatusShow(false).
        if (studentId == LoginUtil.getLoginId()) {
            setStatusShow(true);
        }
    }

    public void setHeaderOnClick(OnClickListener onClickListener) {
        if (header != null) {
            header.setOnClickListener(onClickListener);
        }
    }

    public void setLayoutBackground(int resid){
        if (layout != null) {
            layout.setBackgroundResource(resid);
        }
    }

    public void setRaiseHandVisible(int visible) {
        if (raiseHand != null) {
            raiseHand.setVisibility(visible);
        }
    }

    public void setStatusShow(boolean uiShow) {
        if (status != null) {
            status.setVisibility(uiShow ? VISIBLE : GONE);
        }
    }

    public ClassRoomStuMessageBean getBean() {
        return bean;
    }

    /**
     * Compares against the id stored by the last setData, which is 0 before any call.
     */
    public boolean isCurrentStudentId(long studentId) {
        return this.studentId == studentId;
    }
}
