/*
 * Lists Subscription rows, each showing a name, a formatted subscriber count, a logo and a
 * subscribe checkbox. Clicking the checkbox calls the user's subscribe or unSubscribe. On result 1
 * the checkbox, title and in-memory count are updated; otherwise the checkbox and title go back to
 * their previous state. After either outcome initUserSub refreshes the header TextView from the
 * user and subscription DAOs. Clicking a row opens InterestActivity for type 1 and
 * PersonalHomePageActivity otherwise. syncData replaces the data and notifies, while setData only
 * replaces it.
 */
package viva.reader.adapter.discover;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.InterestActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.mine.activity.PersonalHomePageActivity;

public class DiscoverDetailAdapter extends BaseAdapter {

    Activity mContext;
    ArrayList<Subscription> mData;
    ArrayList<Subscription> mySub;
    private TextView mySubText;
    /**
     * Screen width in pixels, read once in the constructor and used by calImage to size every
     * logo.
     */
    private int width;
    private FragmentManager fragmentManager;

    /**
     * 初始化数据
     * 
     * @param mContext
     * @param mData
     * @param textView
     *            上边的textview，订阅时候需要改动
     * @param fm
     */
    public DiscoverDetailAdapter(Activity mContext, ArrayList<Subscription> mData, TextView textView, FragmentManager fm) {
        super();
        this.mData = mData;
        this.mContext = mContext;
        this.mySub = VivaApplication.getUser(mContext).getmSubScription();
        this.mySubText = textView;
        this.fragmentManager = fm;
        width = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    private void initUserSub() {
        // User types 2, 3, 4 and 5 hide the header. For other users the header shows "current/max"
        // only when the first entry has type 1 or 8: with 3 of 10 it reads the prefix string, then
        // 3/10, then the suffix. An empty list leaves the header untouched, and a null list hides
        // it.
        int type = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getUser_type();
        if (type == 3 || type == 2 || type == 4 || type == 5) {
            mySubText.setVisibility(View.GONE);
            return ;
        } else {
            if(mData!=null){
                if(mData.size()>0){
                    int pType = mData.get(0).getType();
                    if(pType==1||pType==8) {
                        int maxCount = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getUser_sub_count();
                        int currentCount = DAOFactory.getSubscriptionDAO().getCurrentSubCount(Login.getLoginId(mContext));
                        mySubText.setVisibility(View.VISIBLE);
                        mySubText.setText(mContext.getResources().getString(R.string.sub_you_have_sub) + currentCount + "/" + maxCount + "个");
                    }
                }
            }else{
                mySubText.setVisibility(View.GONE);
            }
        }
    }

    private String initCount(int count) {
        // Groups digits in threes with the default locale's separator, so 1234567 becomes
        // 1,234,567 where the separator is a comma.
        DecimalFormat df = new DecimalFormat("##,###,###");
        return df.format(count);
    }

    /**
     * 更新数据
     * 
     * @param data
     */
    public void syncData(ArrayList<Subscription> data) {
        // Re-reads the user's subscriptions, swaps the data and redraws before the header is
        // recomputed.
        mySub = VivaApplication.getUser(mContext).getmSubScription();
        this.mData = data;
        notifyDataSetChanged();
        initUserSub();
    }

    private View.OnClickListener getOnClickListener(final Subscription subscription) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subscription.getType() == 1) {
                    InterestActivity.invoke(mContext, subscription.getId(), subscription.getType(), subscription.getUser_id(), 1, "");
                } else {
                    PersonalHomePageActivity.invoke(mContext, subscription.getId(), 2);
                }
            }
        };
    }

    private View.OnClickListener getOnSubClickListener(final Subscription subscription, final CheckBox isSub, final TextView count, final TextView title, int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Subscription subs = subscription;
                // The direction is decided by the subscription's own flag; this listener never
                // sets that flag itself.
                if (!subs.isIssubscribed()) {
                    int type = VivaApplication.getUser(mContext).subscribe(subs, mContext,fragmentManager);
                    // Only 1 counts as success. Because a CheckBox toggles itself on click, any
                    // other result has to set the box back to its previous state.
                    if (type == 1) {
                        isSub.setChecked(true);
                        title.setSelected(true);
                        // The count changes only on this in-memory object, so the row keeps it
                        // when it is rebound.
                        subscription.setSubcount(subscription.getSubcount() + 1);
                        count.setText(initCount(subscription.getSubcount()) + mContext.getString(R.string.sub_count));
                    } else {
                        isSub.setChecked(false);
                        title.setSelected(false);
                    }
                } else {
                    int type = VivaApplication.getUser(mContext).unSubscribe(subs, mContext);
                    if (type == 1) {
                        isSub.setChecked(false);
                        title.setSelected(false);
                        subscription.setSubcount(subscription.getSubcount() - 1);
                        // A count that drops below zero is shown as 0: from 0 an unsubscribe gives
                        // -1, which displays as 0.
                        if(subscription.getSubcount()<0){
                            count.setText("0" + mContext.getString(R.string.sub_count));
                        }else {
                            count.setText(initCount(subscription.getSubcount()) + mContext.getString(R.string.sub_count));
                        }
                    } else {
                        isSub.setChecked(true);
                        title.setSelected(true);
                    }
                }
                // Runs after success and failure alike, so the header always reflects the DAO
                // count.
                initUserSub();
            }
        };
    }

    /**
     * Does not notify, so the list redraws only when something else triggers a refresh.
     */
    public void setData(ArrayList<Subscription> data) {
        mData = data;
    }

    @Override
    public Object getItem(int position) {
        // Both getItem and getCount read mData directly, so it must be non-null before the list
        // asks for rows.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        final Subscription dataItem = (Subscription) getItem(position);
        DetailItem item = null;
        // The first inflate caches its child views in a DetailItem tag, and recycled views read
        // that tag instead of calling findViewById again.
        if (convertView == null) {
            item = new DetailItem();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_discover_detail_detail_item, null);
            item.title = (TextView) convertView.findViewById(R.id.discover_detail_detail_title);
            item.count = (TextView) convertView.findViewById(R.id.discover_detail_detail_count);
            item.isSub = (CheckBox) convertView.findViewById(R.id.discover_detail_detail_istrue);
            item.logo = (ImageView) convertView.findViewById(R.id.discover_detail_detail_image);
            convertView.setTag(item);
            result = convertView;
        } else {
            result = convertView;
            item = (DetailItem) result.getTag();
        }
        // Sizing runs on every bind, so recycled rows also get the screen-based logo size.
        calImage(item.logo);
        item.title.setText(dataItem.getName());
        // A negative stored count is shown as 0, matching the click handler.
        if(dataItem.getSubcount()<0){
            item.count.setText("0" + mContext.getResources().getString(R.string.sub_count));
        }else{
            item.count.setText(initCount(dataItem.getSubcount()) + mContext.getResources().getString(R.string.sub_count));
        }
        if (dataItem.isIssubscribed()) {
            item.title.setSelected(true);
            item.isSub.setChecked(true);
        } else {
            item.title.setSelected(false);
            item.isSub.setChecked(false);
        }
        GlideUtil.loadImage(mContext,dataItem.getLogo(), 0.1f, 0, item.logo, null);
        // Both listeners are rebuilt on each bind because a recycled row may have shown a
        // different subscription before.
        item.isSub.setOnClickListener(getOnSubClickListener(dataItem, item.isSub, item.count, item.title, position));
        convertView.setOnClickListener(getOnClickListener(dataItem));
        return result;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    class DetailItem {
        TextView title, count;
        ImageView logo;
        CheckBox isSub;
    }

    private void calImage(ImageView image) {
        android.view.ViewGroup.LayoutParams parm = image.getLayoutParams();
        // The logo is 14% of the screen width, and its height is 87% of that width: on a 1080 px
        // screen that gives 151 by 131, with each value truncated to an int.
        parm.width = (int) (width * 0.14);
        parm.height = (int) (parm.width * 0.87);
        image.setLayoutParams(parm);
    }
}
