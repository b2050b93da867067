/*
 * Carries how a timeline view was opened: a fromWhere code and, depending on the constructor, an
 * activity plus one listener. The int constructor sets only fromWhere; the collect-listener
 * constructor sets it to -10087 and the history long-click constructor to -10086. Fields a
 * constructor does not set stay null, so the matching getters return null.
 */
package viva.reader.bean.message;

import android.support.v4.app.FragmentActivity;

import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.meta.topic.TopicItem;

public class TimeLineViewController {



    private int  fromWhere=0;

    public FragmentActivity getDialogContext() {
        return dialogContext;
    }

    private FragmentActivity dialogContext;

    public int getFromWhere() {
        return fromWhere;
    }

    private TopicInfoListAdapter.OnCollectStateChangeLitener litener;
    public TimeLineViewController(int fromWhereInt){
        this.fromWhere = fromWhereInt;
    }

    public  TimeLineViewController(FragmentActivity mContext,TopicInfoListAdapter.OnCollectStateChangeLitener listener){
        this.dialogContext=mContext;
        this.litener=listener;
        this.fromWhere=-10087;
    }

    private OnHisoryLongClickListener onHisoryLongClickListener;
    public TimeLineViewController(FragmentActivity mContext,OnHisoryLongClickListener listener){
        this.dialogContext=mContext;
        this.onHisoryLongClickListener=listener;
        this.fromWhere=-10086;
    }

    /**
     * Callback receiving the TopicItem that got a long click; only the third constructor stores
     * one.
     */
    public interface OnHisoryLongClickListener{
        void onLongClick(TopicItem item);
    }

    public TopicInfoListAdapter.OnCollectStateChangeLitener getLitener() {
        return litener;
    }

    public OnHisoryLongClickListener getOnHisoryLongClickListener() {
        return onHisoryLongClickListener;
    }
}
