/*
 * Renders one student's feedback row from a ClassWorkBean: avatar, area and nickname from the
 * student, an online status label, and the student's message. The layout is inflated in every
 * constructor, so setData can be called right after construction. setData fills the widgets from
 * the bean and leaves them unchanged on a null bean.
 */
package viva.reader.classlive.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.StringUtil;

/**
 * 反馈的 item view
 */
public class ClassFeedBackItemView extends LinearLayout{

    private ImageView headerImg;
    private TextView address;
    private TextView name;
    private TextView status;
    private TextView feedBackText;

    public ClassFeedBackItemView(Context context) {
        super(context);
        initView(context);
    }

    public ClassFeedBackItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClassFeedBackItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from every constructor. Adds the inflated layout so it fills this view.
     */
    public void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.class_feed_back_item, null, false);
        headerImg = (ImageView) view.findViewById(R.id.class_feed_back_item_headimg);
        address = (TextView) view.findViewById(R.id.class_feed_back_item_address);
        name = (TextView) view.findViewById(R.id.class_feed_back_item_name);
        status = (TextView) view.findViewById(R.id.class_feed_back_item_text_status);
        feedBackText = (TextView) view.findViewById(R.id.class_feed_back_item_text_text);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(ClassWorkBean bean){
        if (bean == null){
            return;
        }
        // Without a student, the avatar, area and name keep their previous contents.
        if (bean.Student != null) {
            GlideUtil.loadCircleImage(getContext(),bean.Student.getHeadPortrait(),headerImg);
            address.setText(bean.Student.getAreaName());
            name.setText(bean.Student.getNickName());
        }
        // Online status 1 shows the in-class label, and any other value shows the absent label.
        if (bean.getOnlineStatus() == 1){
            status.setText("正常上课");
        }else{
            status.setText("没有上课");
        }
        // An empty message shows a placeholder instead of leaving the text blank.
        if (!StringUtil.isEmpty(bean.getStudentMessage())){
            feedBackText.setText(bean.getStudentMessage());
        }else{
            feedBackText.setText("暂无");
        }
    }
}
