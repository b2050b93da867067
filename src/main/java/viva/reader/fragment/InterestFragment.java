/*
 * Lists the user's subscriptions other than type 2 and lets the user tick entries and unsubscribe
 * them in one step. The adapter reports each tick through onCheckedChanged, which maintains
 * mDeleteList. The edit button first switches the adapter to edit mode, then on later presses
 * unsubscribes the ticked entries through the application's user object and rebuilds the adapter.
 * The close button leaves edit mode, or outside it hands the close to the host activity. A counter
 * compares the adapter's order count with the user's allowed count and is visible only for user
 * type 1.
 */
package viva.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import viva.reader.R;
import viva.reader.adapter.InterestGridAdapter;
import viva.reader.adapter.InterestListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;

public class InterestFragment extends BaseFragment implements View.OnClickListener,
        InterestGridAdapter.OnItemCheckedChangeListener {

    public final static String TAG = "InterestFragment";

    public final static String KEY_INTEREST_DATA = "intrest_data_key";

    private LinearLayout mView;
    private ListView mListView;

    private ArrayList<Subscription> mTagModelList;
    /**
     * Entries ticked for removal, matched by both id and type.
     */
    private ArrayList<Subscription> mDeleteList;
    private InterestListAdapter mAdapter;
    private TextView editOrder, closePage, count;

    private InterestListAdapter.OnGridItemClickListener mOnGridItemClickListener;
    /**
     * Subscription limit read from the stored user record; it is shown as the right-hand number of
     * the counter.
     */
    private int canOrderCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Relies on the user DAO returning a record for the current login id.
        canOrderCount = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_sub_count();

        // Type-2 entries are filtered into a new list, so the adapter never holds the
        // application's own list. For example, types [1, 2, 1] give two rows.
        ArrayList<Subscription> mInterestList = VivaApplication.getUser(getActivity()).getmSubScription();
        ArrayList<Subscription> mSubscriptionList = new ArrayList<Subscription>();
        if (mInterestList != null) {
            for (Subscription subscription : mInterestList) {
                if (subscription.getType() != 2)
                    mSubscriptionList.add(subscription);
            }
        }
        mInterestList = mSubscriptionList;
        mTagModelList = mInterestList;
        mDeleteList = new ArrayList<Subscription>();

        mView = (LinearLayout) inflater.inflate(R.layout.fragment_interest, null);
        editOrder = (TextView) mView
                .findViewById(R.id.fragment_homepage_order_edit);
        closePage = (TextView) mView
                .findViewById(R.id.fragment_homepage_order_close);
        editOrder.setOnClickListener(this);
        closePage.setOnClickListener(this);

        mListView = (ListView) mView.findViewById(R.id.fragment_interest_list);
        mAdapter = new InterestListAdapter(getActivity(), mTagModelList, mOnGridItemClickListener, this);
        mListView.setAdapter(mAdapter);

        int userType = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();

        count = (TextView) mView.findViewById(R.id.interest_ordercount);
        // Shown as, for example, "(3 / 10)", using the count the adapter computed from the
        // filtered list.
        count.setText("(" + String.valueOf(mAdapter.OrderCount) + " / " + String.valueOf(canOrderCount) + ")");
        if (userType == 1) {
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnGridItemClickListener, or attaching throws
        // ClassCastException. It is assigned before the view is built, so the adapter receives it.
        mOnGridItemClickListener = (InterestListAdapter.OnGridItemClickListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_homepage_order_close:
                onCloseClick();
                break;
            case R.id.fragment_homepage_order_edit:
                logicOnEditClick();
                break;
        }

    }

    /**
     * In edit mode, Close drops all ticks and restores both labels. Outside edit mode, Close is
     * passed to the host through onOrderCloseClick.
     */
    private void onCloseClick() {
        if (mAdapter.ismEditAble()) {
            mAdapter.setmEditAble(false);
            mAdapter.notifyDataSetChanged();
            editOrder.setText(R.string.homepage_edit);
            editOrder.setSelected(false);
            closePage.setText(R.string.homepage_close);
            mDeleteList.clear();
        } else {
            if (mOnGridItemClickListener != null)
                mOnGridItemClickListener.onOrderCloseClick();
            onDetach();
        }
    }

    /**
     * The first press enters edit mode and relabels the buttons. In edit mode, a press with
     * nothing ticked returns at once. If unSubscribeList returns false, nothing changes and the
     * ticks are kept.
     */
    private void logicOnEditClick() {
        if (mAdapter != null) {
            if (mAdapter.ismEditAble()) {
                if (mDeleteList.isEmpty())
                    return;
                if (VivaApplication.getUser(getActivity())
                        .unSubscribeList(mDeleteList, getActivity())) {
                    // On success the list is reloaded and filtered again, and a fresh adapter,
                    // kept in edit mode, replaces the old one. If the reload is null, that null is
                    // passed to the adapter.
                    mTagModelList = VivaApplication.getUser(getActivity()).getmSubScription();
                    ArrayList<Subscription> mInterestList = mTagModelList;
                    ArrayList<Subscription> mSubscriptionList = new ArrayList<Subscription>();
                    if (mInterestList != null) {
                        for (Subscription subscription : mInterestList) {
                            if (subscription.getType() != 2)
                                mSubscriptionList.add(subscription);
                        }
                        mInterestList = mSubscriptionList;
                        mTagModelList = mInterestList;
                    }
                    mAdapter = new InterestListAdapter(getActivity(), mTagModelList, mOnGridItemClickListener, this);
                    mAdapter.setmEditAble(true);
                    mListView.setAdapter(mAdapter);
                    editOrder.setSelected(false);
                    mDeleteList.clear();
                    count.setText("(" + String.valueOf(mAdapter.OrderCount) + " / " + String.valueOf(canOrderCount) + ")");
                }
            } else {
                mAdapter.setmEditAble(true);
                editOrder.setText(R.string.homepage_delete);
                closePage.setText(R.string.cancel);
            }
            // Reached by every path except the early return for an empty delete list.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(Subscription subscription, boolean isChecked) {
        modifyDeleteList(subscription, isChecked);
    }

    /**
     * Ticking adds the subscription and marks it unsubscribed; unticking removes its matching
     * entry.
     */
    private void modifyDeleteList(Subscription subscription, boolean isChecked) {
        boolean isExist = false;
        Iterator<Subscription> iterator = mDeleteList.iterator();
        while (iterator.hasNext()) {
            Subscription tm = iterator.next();
            if (tm.getId() == subscription.getId()
                    && tm.getType() == subscription.getType()) {
                isExist = true;
                if (!isChecked)
                    iterator.remove();
                else {
                    subscription.setIssubscribed(false);
                    mDeleteList.add(subscription);
                }
                // Stopping right after the first match is required: an add inside the loop changes
                // the list, and a further next() would throw ConcurrentModificationException.
                break;
            }
        }
        if (!isExist && isChecked) {
            subscription.setIssubscribed(false);
            mDeleteList.add(subscription);
        }
        // The edit button's selected state tracks whether anything is ticked. For example, ticking
        // one entry selects it, and unticking that entry clears it.
        if (mDeleteList.isEmpty()) {
            editOrder.setSelected(false);
        } else {
            editOrder.setSelected(true);
        }

    }

}
