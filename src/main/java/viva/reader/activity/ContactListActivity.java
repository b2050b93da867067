/*
 * Shows a selectable, letter-indexed list of the user's community contacts and returns the chosen
 * ones to the caller. onCreate wires the views, reads any earlier selection from the
 * "selected_contacts" extra and starts RequestCommunityusersTask. That task fetches users off the
 * main thread, and its onPostExecute hands the list to the adapter, the index bar and the
 * sticky-header decoration. mDatas is the list these three share, so each replacement of it is
 * pushed to all of them. The commit button is enabled only while a selection exists, and tapping
 * it returns that selection under the same extra key.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.ContactsAdapter;
import viva.reader.bean.CommunityUserListModel;
import viva.reader.bean.CommunityUserModel;
import viva.reader.bean.ContactsInfo;
import viva.reader.indexLib.IndexBar.widget.IndexBar;
import viva.reader.indexLib.suspension.DividerItemDecoration;
import viva.reader.indexLib.suspension.SuspensionDecoration;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;

public class ContactListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "zxt";

    private TextView mBackBtn,mBtnRefresh;

    private CircularProgress mLoadingView;
    private TextView tvLoadingInfo;

    private LinearLayout mLoadFailed;
    private ScrollView mBlankPage;

    private RecyclerView mRv;
    private ContactsAdapter mAdapter;
    private List<ContactsInfo> mDatas = new ArrayList<>();
    private TextView mTvSideBarHint;
    private IndexBar mIndexBar;
    private SuspensionDecoration mDecoration;
    private LinearLayoutManager mManager;
    private final static String INDEX_STRING_TOP = "\u2191";

    /**
     * A message with what equal to 1 pushes the current mDatas into the adapter and decoration and
     * redraws the index bar, the same refresh steps onPostExecute runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                mAdapter.setDatas(mDatas);
                mAdapter.notifyDataSetChanged();
                mIndexBar.invalidate();
                mDecoration.setmDatas(mDatas);
            }
        }
    };

    private TextView mCommitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        Intent i = getIntent();
        // The extra is null when the caller sends no earlier selection. The unchecked cast assumes
        // a List of ContactsInfo was stored under this key, as onClick does when it returns a
        // result.
        Serializable object = i.getSerializableExtra("selected_contacts");
        List<ContactsInfo> selectedContacts = null;
        if(object != null) {
            selectedContacts = (List<ContactsInfo>) object;
        }

        mBackBtn = (TextView) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);

        mCommitBtn = (TextView) findViewById(R.id.tv_commit_btn);
        mCommitBtn.setOnClickListener(this);
        // The starting button state matches the listener below: grey and unclickable when no
        // contact came in, and enabled when at least one did.
        if(selectedContacts == null || selectedContacts.size() == 0){
            mCommitBtn.setTextColor(getResources().getColor(R.color.color_ADADAD));
            mCommitBtn.setClickable(false);
        } else {
            mCommitBtn.setTextColor(getResources().getColor(R.color.at_commit_btn_selector));
            mCommitBtn.setClickable(true);
        }

        mLoadFailed = (LinearLayout) findViewById(R.id.ll_load_failed);
        mLoadingView= (CircularProgress)findViewById(R.id.cp_loading_view);
        tvLoadingInfo = (TextView) findViewById(R.id.tv_loading_info);
        mBlankPage = (ScrollView)findViewById(R.id.sv_blank_page);
        mBtnRefresh = (TextView) findViewById(R.id.discover_net_error_flush_text);
        mBtnRefresh.setOnClickListener(this);

        mRv = (RecyclerView)findViewById(R.id.rv);
        mRv.setLayoutManager(mManager = new LinearLayoutManager(this));
        mAdapter = new ContactsAdapter(this, mDatas);
        mAdapter.setOnSelecteListener(new ContactsAdapter.OnSelecteListener() {
            @Override
            public void onSelect(int selectedCount) {
                // The adapter reports the selection count after each change. When the count drops
                // to 0 the button goes grey and unclickable again, so an empty selection cannot be
                // committed by tapping.
                if(selectedCount > 0){
                    mCommitBtn.setTextColor(getResources().getColor(R.color.at_commit_btn_selector));
                    mCommitBtn.setClickable(true);
                } else {
                    mCommitBtn.setTextColor(getResources().getColor(R.color.color_ADADAD));
                    mCommitBtn.setClickable(false);
                }
            }
        });
        mAdapter.setSelectedContacts(selectedContacts);
        mRv.setAdapter(mAdapter);
        // The decoration is given the data list here and again through setmDatas whenever mDatas
        // is replaced, so its headers follow the list the adapter shows.
        mRv.addItemDecoration(mDecoration = new SuspensionDecoration(this, mDatas));
        mRv.addItemDecoration(new DividerItemDecoration(this, 1));

        mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);
        mIndexBar = (IndexBar) findViewById(R.id.indexBar);
        // the hint view shows the pressed index letter; the layout manager lets the bar scroll the list
        mIndexBar.setmPressedShowTextView(mTvSideBarHint)
                .setNeedRealIndex(false)
                .setmLayoutManager(mManager);
        // The load starts right away with an empty argument array; doInBackground does not read
        // its params.
        AppUtil.startTask(new RequestCommunityusersTask(), new String[0]);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            finish();
        } else if(i == R.id.discover_net_error_flush_text) {
            // Retrying from the failure view creates a new task, because an AsyncTask instance can
            // be executed only once.
            AppUtil.startTask(new RequestCommunityusersTask(), new String[0]);
        }else if (i == R.id.tv_commit_btn) {
            // The selection goes back under the same "selected_contacts" key that onCreate reads,
            // so a caller can pass the returned list straight back in to preselect it. The caller
            // receives result code 100.
            List<ContactsInfo> selectedContacts = mAdapter.getSelectedContacts();
            Intent intent = new Intent();
            intent.putExtra("selected_contacts", (Serializable) selectedContacts);
            setResult(100, intent);

            finish();
            // finish only schedules the close, so these lines still run and clear the list in both
            // the field and the adapter.
            mDatas = null;
            mAdapter.setDatas(mDatas);
        }
    }

    class RequestCommunityusersTask extends AsyncTask<String, Void, List<ContactsInfo>> {
        private Context context;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; the spinner and loading text stay
            // visible until onPostExecute hides them.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startSpinning();
            tvLoadingInfo.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ContactsInfo> doInBackground(String... params) {
            // Returns null for a missing response or a non-zero code, and an empty list for a
            // code-0 response with no users. onPostExecute relies on this difference to choose
            // between the failure view and the blank page. For example, code 0 with three users
            // yields three ContactsInfo, one per CommunityUserModel through getUser.
            HttpHelper helper = new HttpHelper();
            Result<CommunityUserListModel> result = helper.getMycommunityusers();
            List<ContactsInfo> list = null;
            if (result != null && result.getCode() == 0) {
                CommunityUserListModel data = result.getData();
                List<CommunityUserModel> communityUserList = data != null ? data.getCommunityUserList() : null;
                if (communityUserList != null && communityUserList.size()>0) {
                    int size = communityUserList.size();
                    list = new ArrayList<>(size);
                    for (CommunityUserModel userModel : communityUserList) {
                        list.add(userModel.getUser());
                    }
                } else {
                    list = new ArrayList<>(0);
                }
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<ContactsInfo> results) {
            // Runs on the main thread, so the views can be changed here; the loading indicators
            // are hidden whatever the outcome.
            mLoadingView.stopSpinning();
            mLoadingView.setVisibility(View.GONE);
            tvLoadingInfo.setVisibility(View.GONE);
            if (results != null && results.size() > 0) {
                mLoadFailed.setVisibility(View.GONE);
                mBlankPage.setVisibility(View.GONE);
                // The new list replaces mDatas and is handed to the index bar, adapter and
                // decoration, since each was given the previous list in onCreate.
                mDatas = results;
                mIndexBar.setmSourceDatas(mDatas);
                mAdapter.setDatas(mDatas);
                mAdapter.notifyDataSetChanged();
                mIndexBar.invalidate();
                mDecoration.setmDatas(mDatas);
            } else if (results == null){
                // request failed
                mLoadFailed.setVisibility(View.VISIBLE);
            } else {
                // request succeeded but there are no contacts
                mBlankPage.setVisibility(View.VISIBLE);
            }
        }
    }
}
