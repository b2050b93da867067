/*
 * Binds one friend or fan entry to a list row and lets the user follow or unfollow that person
 * from it. The constructor looks up the avatar, nickname, summary and subscribe-button views and
 * registers the holder as the button's click listener. setData fills those views from a
 * FriendAndFansBean and records the uid, subscribed flag and competition type. onClick reads those
 * recorded fields to send the follow toggle through TemplateUtils.followOrCancel.
 */
package viva.reader.template_view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.home.bean.FriendAndFansBean;
import viva.reader.meta.Login;
import viva.reader.util.ViewSetDataUtil;

public class TemplateFriendAndFansView extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final static String TAG = "TemplateFriendAndFansView";

    private Context mContext;

    private ImageView ivHeadPortrait;
    private TextView tvNickname;
    private TextView tvSummary;

    private ImageView btnSubscribe;

    // 赋值数据
    private FriendAndFansBean friendAndFansBean;
    // 是否已经订阅
    private boolean isSubscribed;
    private int uid;
    private int competitionType;

    public TemplateFriendAndFansView(View itemView) {
        super(itemView);
        this.mContext = itemView.getContext();

        this.ivHeadPortrait = (ImageView) itemView.findViewById(R.id.iv_template_subscription_and_reader_head_portrait);
        this.tvNickname = (TextView) itemView.findViewById(R.id.tv_template_subscription_and_reader_nickname);
        this.tvSummary = (TextView) itemView.findViewById(R.id.tv_template_subscription_and_reader_summary);
        this.btnSubscribe = (ImageView) itemView.findViewById(R.id.btn_template_subscription_and_reader_subscribe);

        this.btnSubscribe.setOnClickListener(this);
    }

    /**
     * @param data            数据
     * @param competitionType 类型
     * @param position        位置
     */
    public void setData(Object data, int competitionType, int position) {
        // Anything other than a FriendAndFansBean, or a holder without a context, leaves the row
        // and every recorded field as the previous call set them.
        if (data == null || !(data instanceof FriendAndFansBean) || null == mContext) {
            return;
        }

        this.friendAndFansBean = (FriendAndFansBean) data;
        this.uid = friendAndFansBean.getUid();
        this.competitionType = competitionType;

        ViewSetDataUtil.setCircleHeaderImageViewData(mContext, ivHeadPortrait, friendAndFansBean.getPortrait(), true);
        ViewSetDataUtil.setTextViewData(tvNickname, friendAndFansBean.getNickname(), "");
        ViewSetDataUtil.setTextViewData(tvSummary, friendAndFansBean.getSummary(), mContext.getResources().getString(R.string.lazy_guy));

        // 如果是本人，则不显示订阅按钮
        if (this.uid == Login.getLoginId(mContext)) {
            btnSubscribe.setVisibility(View.INVISIBLE);
        } else {
            btnSubscribe.setVisibility(View.VISIBLE);
        }

        // Only a value of exactly 1 counts as subscribed; 0 or any other value shows the
        // not-followed drawable.
        this.isSubscribed = (friendAndFansBean.getIsSubscribe() == 1) ? true : false;

        if (isSubscribed) {
            btnSubscribe.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_true);
        } else {
            btnSubscribe.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_template_subscription_and_reader_subscribe:
                if (null != mContext) {
                    // The requested action is the opposite of the state recorded by the last
                    // setData: when isSubscribed is false this asks to follow uid, and when it is
                    // true it asks to cancel.
                    TemplateUtils.followOrCancel(mContext, !isSubscribed, uid, null, competitionType);
                }
                break;
        }
    }
}
