/*
 * Lets the user pick articles from either their created articles or their favourites, chosen by
 * the "iscreated" argument, and returns the picks to the host activity. getInstance stores that
 * flag and a record id. onCreateView builds the list and calls getData, which fetches the matching
 * list on the io scheduler and updates views on the main thread: it shows the list, an empty
 * state, or a retry panel built by onErrorM. Row taps toggle each article's check flag and keep
 * mCheckArticles and the addNum count on the add button in step. The add button sends
 * mCheckArticles back. Subscriptions live in disposables and are cleared in onDestroyView.
 */
package viva.reader.recordset.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.activity.CreateArticleActivity;
import viva.reader.recordset.activity.RecordSetAddArticleActivity;
import viva.reader.recordset.bean.Article;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 选择文章fragment
 */
public class RecordSetMyCreatedArticleFragment extends BaseFragment
        implements View.OnClickListener {

    private ListView mListView;
    /**
     * The same list instance is handed to the adapter, so clearing or filling it here changes what
     * the adapter shows after a notify.
     */
    private List<Article> mArticles = new ArrayList<Article>();
    private MyCreatedAdapter adapter;
    private LinearLayout emptyView;
    private LinearLayout prgressContent;
    private TextView record_mycreated_add;
    /**
     * Articles the user has checked, in tap order; this is what the add button returns.
     */
    private ArrayList<Article> mCheckArticles = new ArrayList<>();
    private boolean isCreated;
    private Context context;
    private String recordId;

    /**
     * Cleared in onDestroyView so a request that finishes after the view is gone does not update
     * its views.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    private TextView emptyText;

    private ImageView btn_back;

    /**
     * Number of checked articles shown on the add button. It is changed only by row taps and never
     * goes below zero.
     */
    private int addNum = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity, used for toasts, inflation, the result and finish in onClick.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments come from getInstance; recordId falls back to "" when absent.
        isCreated = bundle.getBoolean("iscreated");
        recordId = bundle.getString("recordid", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recordset_mycreated_article, container,
                false);
        btn_back = (ImageView)v.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // The layout's default title is kept for created articles; favourites mode swaps in its
        // own title.
        if (!isCreated) {
            TextView textView = (TextView) v.findViewById(R.id.text_title);
            textView.setText(R.string.record_set_favorite_my);
        }
        mListView = (ListView) v.findViewById(R.id.record_mycreated_list);
        adapter = new MyCreatedAdapter(mArticles);
        mListView.setAdapter(adapter);

        record_mycreated_add = (TextView) v.findViewById(R.id.record_mycreated_add);
        // The add button starts at a count of "0", matching addNum's initial value.
        record_mycreated_add.setText(getResources().getString(R.string.record_set_add_article_num, "0"));
        record_mycreated_add.setOnClickListener(this);

        prgressContent = (LinearLayout) v.findViewById(R.id.record_mycreated_container);
        emptyView = (LinearLayout) v.findViewById(R.id.record_mycreated_empty);
        emptyText = (TextView) v.findViewById(R.id.tv_tip);

        v.findViewById(R.id.btn_add_img).setOnClickListener(this);

        // Runs on every view creation, so returning to this fragment reloads the list.
        getData(isCreated);
        return v;
    }

    private void getData(final boolean isCreated) {

        // When offline no request is made; the user gets a toast and the retry panel.
        if (!NetworkUtil.isNetConnected(context)){
            ToastUtils.instance().showTextToast(context,R.string.network_not_available);
            onErrorM();
            return;
        }

        // just emits the flag and map performs the blocking HTTP call; subscribeOn moves that work
        // to the io scheduler and observeOn brings the result back to the main thread for view
        // updates.
        disposables.add(Observable.just(isCreated)
                .map(new Function<Boolean, Result<List<Article>>>() {
                    @Override
                    public Result apply(@io.reactivex.annotations.NonNull Boolean aBoolean)
                            throws Exception {
                        Result<List<Article>> list = null;
                        if (aBoolean) {
                            // Both branches pass true and the record id; only the endpoint
                            // differs, created versus collected articles.
                            list = new HttpHelper().getCreateArticleList(true, recordId);
                        } else {
                            list = new HttpHelper().getCollectArticleList(true, recordId);
                        }
                        return list;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<List<Article>>>() {
                    @Override
                    public void onNext(
                            @io.reactivex.annotations.NonNull Result<List<Article>> listResult) {
                       // A missing result or missing data is treated like a network failure and
                       // shows the retry panel.
                       if (listResult == null || listResult.getData() == null){
                           onErrorM();
                           return;
                       }
                        List<Article> data = listResult.getData();

                        if (data != null) {
                            // A non-empty list replaces the shared contents and hides the progress
                            // container. An empty list shows the empty-state text and hides the
                            // add button, since there is nothing to pick.
                            if (data.size() > 0) {
                                mArticles.clear();
                                mArticles.addAll(data);
                                adapter.notifyDataSetChanged();
                                prgressContent.setVisibility(View.GONE);
                            } else {
                                prgressContent.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyText.setText(R.string.record_set_add);
                                emptyText.setVisibility(View.VISIBLE);
                                record_mycreated_add.setVisibility(View.GONE);
                            }
                        } else {
                            onErrorM();
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // Exceptions thrown inside map, such as a failed HTTP call, arrive here
                        // and also lead to the retry panel.
                        e.printStackTrace();
                        onErrorM();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Does nothing once the base class's isDestroy flag is set. Otherwise it replaces the
     * container's contents with a retry layout whose image and text route through onClick back to
     * getData.
     */
    private void onErrorM(){
        if (isDestroy){
            return;
        }
        // Removing old children first keeps repeated failures from stacking several retry panels.
        prgressContent.removeAllViews();
        if (!prgressContent.isShown()) {
            prgressContent.setVisibility(View.VISIBLE);
        }
        View v = LayoutInflater.from(context).inflate(R.layout.net_connection_failed,
                prgressContent, false);
        ImageView img = (ImageView) v.findViewById(R.id.discover_net_error_image);
        TextView text = (TextView) v.findViewById(R.id.discover_net_error_flush_text);
        img.setOnClickListener(this);
        text.setOnClickListener(this);
        prgressContent.setBackgroundColor(getResources().getColor(R.color.color_white));
        prgressContent.addView(v);
        // Top padding is 43.3 scaled by density plus a header dimension, e.g. density 3 gives
        // (int)129.9 = 129 px plus that dimension.
        prgressContent.setPadding(0, (int) (43.3 * VivaApplication.config.getDensity())
                + (int) getResources().getDimension(R.dimen.new_me_layout_new_header_experience),
                0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared list and tells the adapter before dropping it.
        mArticles.clear();
        adapter.notifyDataSetChanged();
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are detached from views that outlive nothing after this point; the
        // subscriptions are then cleared.
        if (btn_back != null){
            btn_back.setOnClickListener(null);
        }
        if (record_mycreated_add != null){
            record_mycreated_add.setOnClickListener(null);
        }

        disposables.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppUtil.back(getActivity().getSupportFragmentManager());
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retry only fetches when online; otherwise it repeats the offline toast and
                // leaves the panel in place.
                if (!NetworkUtil.isNetConnected(context)) {
                    ToastUtils.instance().showTextToast(context, R.string.network_not_available);
                } else {
                    getData(isCreated);
                }
                break;

            case R.id.btn_add_img:
                // Opens the create screen with a blank article whose status is 0.
                Article article = new Article();
                article.setStatus(0);
                CreateArticleActivity.invoke(context, article);
                break;

            case R.id.record_mycreated_add:
                // Wraps the checked articles in an Article's list as the "article" extra. Only a
                // RecordSetAddArticleActivity host gets the OK result and the newAlbumSet call,
                // but any host activity is finished.
                Intent intent = new Intent();
                Article a = new Article();
                a.setList(mCheckArticles);
                intent.putExtra("article", a);
                if (context != null) {
                    if (context instanceof RecordSetAddArticleActivity) {
                        ((RecordSetAddArticleActivity) context).setResult(Activity.RESULT_OK, intent);
                        ((RecordSetAddArticleActivity) context).newAlbumSet(mCheckArticles);
                    }
                    ((Activity) context).finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inner, non-static class because its row listener reads isCreated, addNum, mCheckArticles and
     * the add button of the fragment.
     */
    private class MyCreatedAdapter extends BaseAdapter {
        private List<Article> mArticles;

        public MyCreatedAdapter(List<Article> mArticles) {
            this.mArticles = mArticles;
        }

        public int getCount() {
            return mArticles == null ? 0 : mArticles.size();
        }

        public Object getItem(int position) {
            return mArticles == null || position > mArticles.size() ? null : mArticles
                    .get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_create_my_article, null);
                viewHolder = new ViewHolder();
                viewHolder.mCoverIv = (ImageView) convertView.findViewById(R.id.iv_cover);
                viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.tv_title);

                viewHolder.mDividerView = convertView.findViewById(R.id.view_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // mArticles here is the adapter's field, the same instance as the fragment's list.
            final Article article = mArticles.get(position);
            if (article != null) {
                if (!StringUtil.isEmpty(article.getTitle())) {
                    viewHolder.mTitleTv.setText(article.getTitle());
                } else {
                    viewHolder.mTitleTv.setText("");
                }
                // The article time is passed to Date as milliseconds since the epoch before
                // formatting.
                String time = DateUtil.formatTime(new Date(article.getTime()));

                viewHolder.mTimeTv.setText(time);
                // The cover icon is set on every bind because recycled rows would otherwise keep
                // the previous article's check state.
                if (article.isCheck()) {
                    viewHolder.mCoverIv.setImageResource(R.drawable.record_set_my_article_check);
                } else {
                    viewHolder.mCoverIv.setImageResource(R.drawable.record_set_my_article_default);
                }

                // The divider is hidden only on the last row, e.g. with 5 articles position 4 has
                // none.
                viewHolder.mDividerView.setVisibility(position == mArticles.size() - 1 ? View.GONE : View.VISIBLE);

                // A new listener is set on each bind so it captures this row's article and holder,
                // not a recycled row's.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCreated) {
                            // In created mode only articles with status 2 can be picked; others
                            // only show the add_fail toast. Favourites mode has no status check.
                            if (article.getStatus() == 2) {
                                if (article.isCheck()) {
                                    article.setCheck(false);
                                    viewHolder.mCoverIv
                                            .setImageResource(R.drawable.record_set_my_article_default);
                                    record_mycreated_add.setText(getResources().getString(R.string.record_set_add_article_num,
                                            addNum == 0 ? 0 + "" : --addNum + ""));
                                    // Removal uses equals on Article, dropping the first matching
                                    // entry.
                                    mCheckArticles.remove(article);
                                } else {
                                    article.setCheck(true);
                                    viewHolder.mCoverIv
                                            .setImageResource(R.drawable.record_set_my_article_check);
                                    record_mycreated_add.setText(getResources().getString(R.string.record_set_add_article_num,
                                            ++addNum + ""));
                                    mCheckArticles.add(article);
                                }
                            } else {
                                ToastUtils.instance().showTextToast(context,R.string.add_fail);
                            }
                        } else {
                            if (article.isCheck()) {
                                article.setCheck(false);
                                viewHolder.mCoverIv
                                        .setImageResource(R.drawable.record_set_my_article_default);
                                record_mycreated_add.setText(getResources().getString(R.string.record_set_add_article_num,
                                        addNum == 0 ? 0 + "" : --addNum + ""));
                                mCheckArticles.remove(article);
                            } else {
                                article.setCheck(true);
                                viewHolder.mCoverIv
                                        .setImageResource(R.drawable.record_set_my_article_check);
                                record_mycreated_add.setText(getResources().getString(R.string.record_set_add_article_num,
                                        ++addNum + ""));
                                mCheckArticles.add(article);
                            }

                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            ImageView mCoverIv;
            TextView mTitleTv, mTimeTv;
            View mDividerView;
        }
    }

    public static RecordSetMyCreatedArticleFragment getInstance(boolean isCreated, String id) {
        // The created-or-favourites flag and the record id are read back in onCreate under
        // "iscreated" and "recordid".
        RecordSetMyCreatedArticleFragment fragment = new RecordSetMyCreatedArticleFragment();
        Bundle b = new Bundle();
        b.putBoolean("iscreated", isCreated);
        b.putString("recordid", id);
        fragment.setArguments(b);
        return fragment;
    }
}
