/*
 * Shows the signed-in user's feedback thread as a paged chat list and lets the user post new
 * feedback. HttpTask fetches the thread, and success() turns each FeedBackModel into one or two
 * ChartModel rows. setShowData() then splits those rows into a first page (showDatas) and a
 * backlog (loadMore). Each pull-to-load-more runs HttpTask again with "loadmore", which skips the
 * network and moves up to 20 backlog rows into the adapter. CommitTask posts the typed text, and
 * on success another fetch reloads the whole thread. The isOpen flag is shared by both tasks and
 * their loading dialogs, so only one commit can run at a time.
 */
package viva.reader.fragment.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.feedback.ChartModel;
import viva.reader.meta.me.feedback.FeedBackModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener,TextWatcher,TopicInfoListAdapter.OnCollectStateChangeLitener,XListView.IXListViewListener,XListView.OnXScrollListener{
    /**
     * Raw feedback records from the last successful fetch, replaced on every reload.
     */
    ArrayList<FeedBackModel> aFeedBackModels;
	 XListView mListView;
	private TextView commit;
     private CommitTask task;
     private FeedBackAdapter adapter;
     private TextView noMessage;
     private EditText mWords;
     private int cursorPos;
     private String tmp;
     private boolean resetText;
    /**
     * Rows built from the last fetch. setShowData() empties this list as it moves rows into
     * showDatas and loadMore.
     */
    ArrayList<ChartModel> chartModels;
    /**
     * Rows currently bound to the list; FeedBackAdapter reads this list directly, so it must only
     * be changed on the main thread.
     */
    ArrayList<ChartModel> showDatas=new ArrayList<ChartModel>();
    /**
     * Backlog of rows not yet shown, drained from the front in blocks of mLoadMoreCount by
     * addDataLogic().
     */
    ArrayList<ChartModel> loadMore=new ArrayList<ChartModel>();
    /**
     * Row count of the last fetch. Because it is static, its value is shared by every instance of
     * this fragment. addDataLogic compares it with showDatas.size() to decide when paging ends.
     */
    private static int total;
    private static final int mLoadMoreCount = 20;
    private static final int mShowDataCount = 20;
    private InputMethodManager imm;
    private static final int MAX_TEXT_LENGTH = 200;
    private HttpTask loadTask;
    /* false while a request is running, blocks a second commit */
    private boolean isOpen=true;
    /**
     * Becomes true when the input holds at least one character; onClick needs it, together with
     * isOpen, before it starts a CommitTask.
     */
    private int COUNT=0;
    private boolean iscommit=false;
    /**
     * onTextChanged tests one character at a time against this with matches(). Only alternatives
     * that can match a single character (letters, digits, the CJK range, the bracketed punctuation
     * classes) can accept it.
     */
    Pattern pattern=Pattern.compile("^[a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]|…|[wap.]|[www.]|[blog.]|[bbs.]|" +
            "[.com]|[.cn]|[.net]|[.org]|[http://]|[https://]|[ftp://]|[（]|[——]|[）]|[(]|[)]|[?]|" +
            "[@]|[(]|[:]|[;]|[\\w]|[\\w-]|[*]|[\\.]|[+]|[-]|[“]|[_]|[=]|[\"]|[”]|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$");
             /**
              * Stores the flag under the "from" argument key so it survives fragment recreation.
              */
             public static FeedBackFragment newInstance(boolean from){
                 FeedBackFragment result=new FeedBackFragment();
                 Bundle args=new Bundle();
                 args.putBoolean("from",from);
                 result.setArguments(args);
                 return result;

             }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The title image, centre title and red marker are looked up in the host activity, not in
        // this view, so the activity layout must contain those ids.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feedback, null);
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.me_title);
        imageView.setOnClickListener(this);
        ((TextView) getActivity().findViewById(R.id.me_center_title)).setText(R.string.setting_feedback_me);
        getActivity().findViewById(R.id.me_right_red).setVisibility(View.GONE);
        mListView = (XListView) view.findViewById(R.id.feedback_list);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setEnableLoadMore(true);
        mListView.setBackgroundResource(R.color.day_300);
        TextView xlistview_footer_text = (TextView) mListView.mFooterView.findViewById(R.id.xlistview_footer_text);
        xlistview_footer_text.setText(R.string.xlistview_footer_hint_normal);
        xlistview_footer_text.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mListView.mFooterView.invalidate();
        noMessage = (TextView) view.findViewById(R.id.me_feedback_nomessage);
        mWords = (EditText) view.findViewById(R.id.feedback_edittext);
        mWords.addTextChangedListener( this);
        mWords.setOnClickListener(this);
        imm=(InputMethodManager) mWords.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        commit = (TextView) view.findViewById(R.id.feedback_commit);
        commit.setOnClickListener(this);
        // The first fetch starts here with an empty parameter; anything other than "loadmore"
        // makes HttpTask call the network.
        httpTask=new HttpTask();
        AppUtil.startTask(httpTask,new String[]{""});
        return view;
    }

    /**
     * A single task class serves both the full fetch and load-more paging. In both modes it shows
     * the loading dialog and sets isOpen false until that dialog is dismissed.
     */
    class HttpTask extends AsyncTask<String,Void,Result<ArrayList<FeedBackModel>>>{
        LoadingDialogFragment loadingDialog;

        HttpTask() {
            loadingDialog = LoadingDialogFragment.getLoadingDialogInstance();
        }
        DialogFragment dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isOpen=false;
            loadingDialog.show(getFragmentManager(),"loading");
            loadingDialog.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {

                @Override
                public void onDismiss() {
                    isOpen=true;

                }
            });
        }

        @Override
        protected Result<ArrayList<FeedBackModel>> doInBackground(String... params) {
          // "loadmore" needs no request, the rest is served from the local list
          if (!"loadmore".equals(params[0])){
              HttpHelper helper=new HttpHelper();
              return helper.feedback();
          }
            return null;
        }
        @Override
        protected void onPostExecute(Result<ArrayList<FeedBackModel>> result) {
            if (loadingDialog!=null)
                loadingDialog.dismissAllowingStateLoss1();
            if(result!=null&&result.getCode()!=0){
                        fail(result);
                return;
            }

            success(result);

        }


    }


    /**
     * A non-null result rebuilds the whole list; a null result means a load-more request, which is
     * handled by addDataLogic(). A non-null result with null data returns before any rows are
     * built, leaving the old adapter in place.
     */
    public void success(Result<ArrayList<FeedBackModel>> result){
        if(!mListView.isShown()) mListView.setVisibility(View.VISIBLE);
        if(noMessage.isShown()) noMessage.setVisibility(View.GONE);
        chartModels=new ArrayList<ChartModel>();
        if (result!=null){
            if(result.getData()==null)return;
            // The keyboard hide is posted to the main looper, so it runs after the current
            // callback finishes.
            Handler mHandler=new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mWords!=null){
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(mWords.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            aFeedBackModels=result.getData();
            for(FeedBackModel model:aFeedBackModels){
                // A reply row is added only when both a reply time and non-empty reply text exist.
                // It goes before the user's own row for the same record, so one record yields one
                // or two rows.
                if(model.getReplyAt()!=0&&model.getReplyContent()!=null&&!model.getReplyContent().equals("")){
                    ChartModel chartModel = new ChartModel(model.getId(),model.getReplyContent(), model.getReplyAt(), true);
                    chartModels.add(chartModel);
                }
                String picTag="";
                if(!StringUtil.isNullOrEmpty(model.getUrl())){
                    // A record with an attachment url gets a fixed tag appended to its text,
                    // because only the text is displayed.
                    picTag="[图片]";
                }
                ChartModel chartModel = new ChartModel(model.getId(), model.getContent()+picTag, model.getCreateAt(), false);
                chartModels.add(chartModel);
            }
            // Example: 45 rows gives total 45 and leaves paging on; 20 rows or fewer turn paging
            // off at once.
            total=chartModels.size();
            if (chartModels.size()<=mShowDataCount){
                mListView.setPullLoadEnable(false);
                mListView.setEnableLoadMore(false);
            }

            // With no rows the list is hidden and the empty message shown. The adapter is still
            // set below, with an empty showDatas.
            if(chartModels.size()<=0){
                mListView.setVisibility(View.GONE);
                noMessage.setVisibility(View.VISIBLE);
            }
           setShowData(chartModels);
            adapter=new FeedBackAdapter();
            mListView.setAdapter(adapter);
            isOpen=true;
        }else {
            addDataLogic();
        }


        }
    /**
     * Moves up to mLoadMoreCount rows from the front of loadMore to the end of showDatas.
     * Continuing the 45-row example, the first call adds 20 (showDatas 40, loadMore 5) and the
     * second adds 5. showDatas then equals total, so load-more is switched off.
     */
    private void addDataLogic(){
        int addsize=mLoadMoreCount;
        if(loadMore.size()<addsize){
            addsize=loadMore.size();
        }
                /*limit adapter data*/
        ArrayList<ChartModel> chartModles =new ArrayList<ChartModel>();
        // The iterator removes each copied row, so the next call starts where this one stopped.
        int c = 0;
        Iterator<ChartModel> iterator=loadMore.iterator();
        while (c < addsize && iterator.hasNext()) {
            chartModles.add(iterator.next());
            /*delete clipped data*/
            iterator.remove();
            c++;
        }

        adapter.appendData(chartModles);
        adapter.notifyDataSetChanged();
        mListView.stopLoadMore();
        if(showDatas.size()==total){
            mListView.setPullLoadEnable(false);
            mListView.setEnableLoadMore(false);
        }

    }
    // moves the first page into showDatas and the remainder into loadMore
    private void setShowData(ArrayList<ChartModel> chartModels){
        if(chartModels !=null){
            if(showDatas.size()>0){
                showDatas.clear();
            }
            if(loadMore.size()>0)
            {
                loadMore.clear();
            }
            Iterator<ChartModel> iterator=chartModels.iterator();
            // With more than mShowDataCount rows, only the first 20 move here and the rest stay in
            // chartModels for the loop below. Otherwise every row moves here, and chartModels ends
            // empty.
            if(chartModels.size()>mShowDataCount)
                for(int i=0;i<mShowDataCount&&iterator.hasNext();i++) {
                    showDatas.add(i,iterator.next());
                    iterator.remove();
                }
            else
            {
                while (iterator.hasNext()){
                    showDatas.add(iterator.next());
                iterator.remove();
                }

            }
            // The same iterator continues past the first page, so the rows it still yields become
            // the backlog. Example: 45 rows gives 20 shown and 25 in loadMore.
            if(chartModels.size()>0&&loadMore.size()<=0){
                while (iterator.hasNext()){
                    loadMore.add(iterator.next());
                    iterator.remove();
                }
            }

        }
    }

    /**
     * Re-opens committing and shows the empty message. The toast depends on connectivity: a
     * timeout text when the device is online, a no-network text when it is not.
     */
    public void fail(Result<ArrayList<FeedBackModel>> result){
        isOpen=true;
        mListView.setVisibility(View.GONE);
        noMessage.setVisibility(View.VISIBLE);
        if (getActivity() == null) {
            return;
        }
        if (NetworkUtil.isNetConnected(getActivity()))
        {
            ToastUtils.instance().showTextToast(getActivity(), R.string.net_time_out);
        }
        else
        {
            ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
        }

    }


    /**
     * Treats the user as signed in when the stored user type is one of the codes 2, 3, 4 or 5; the
     * adapter uses this to choose between the nickname and a fixed label.
     */
    private boolean isLogin(){

        int usertype=DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
        return usertype==2||usertype==3||usertype==5||usertype==4;
    }


    private HttpTask httpTask;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_title:
                if (AppUtil.back(getActivity().getSupportFragmentManager()))
                    getActivity().finish();
                break;
            case R.id.feedback_commit:
                // A previous commit still running is cancelled before any new one is considered.
                if (task != null)
                    task.cancel(true);
                if(!TextUtils.isEmpty(mWords.getText().toString())) {

                    // Length is measured after trimming. For example, "  ab  " trims to "ab" (2
                    // characters), which gets the too-short warning and no request.
                    if (mWords.getText().toString().trim().length()<5)
                    {
                        ToastUtils.instance().showTextToast(getActivity(),R.string.feed_input_so_low_to_warn);
                        break;
                    }
                    // isOpen false means a request or its loading dialog is still active. iscommit
                    // false means onTextChanged last saw empty text.
                    if(isOpen&&iscommit) {
                        task = new CommitTask();
                        AppUtil.startTask(task, new String[]{mWords.getText().toString()});
                        // isOpen stays false until the commit's loading dialog is dismissed or a
                        // result handler sets it back.
                        isOpen=false;
                    }
                }
                else{
                    ToastUtils.instance().showTextToast(getActivity(),R.string.feed_input_null_to_warn);
                }
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onColectClick(TopicItem topic, boolean isCollect) {

    }

    @Override
    public void onRefresh(XListView view) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text past 200 characters is cut off. The deletion fires the text callbacks again,
        // this time with 200 characters.
        if(s.length()>MAX_TEXT_LENGTH){
            s.delete(MAX_TEXT_LENGTH,s.length());
        }
        // Undoes the setClickable(false) from commitSuccess as soon as the user edits again.
        if(!mWords.isClickable()){
            mWords.setClickable(true);
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The text before each edit is saved so onTextChanged can restore it. This is skipped
        // while resetText is set, so a restoring setText does not overwrite the saved copy.
        if(!resetText){
            cursorPos=mWords.getSelectionEnd();
            tmp=s.toString();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onXScrolling(View view) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // resetText is true only inside the setText(tmp) call below. The nested callback clears it
        // and skips the check, so restoring the text does not re-trigger the check.
        if (resetText==false)
        {
           // a two-char insert with a char outside the pattern restores the previous text
           if (count==2)
           {
               CharSequence sequence=s.subSequence(start,start+count);
               int length=sequence.length();
               for (int i=0;i<length;i++)
               {
                   char c=sequence.charAt(i);
                   Matcher matcher=pattern.matcher(String.valueOf(c));
                   if (!matcher.matches())
                   {
                       // The flag must be set before setText, because setText re-enters
                       // beforeTextChanged and onTextChanged at once.
                       resetText=true;
                       mWords.setText(tmp);
                       mWords.invalidate();
                   }
               }
           }
        }else {
            resetText=false;
        }
        // The commit button's selected state tracks whether any text is present, and iscommit
        // gates onClick.
        if (s.length()>0){
            iscommit=true;
            commit.setSelected(true);
        }else {
            iscommit=false;
            commit.setSelected(false);
        }
        // This runs before afterTextChanged truncates, so the warning appears once for the edit
        // that went past the limit.
        if(s.length()>MAX_TEXT_LENGTH){
            ToastUtils.instance().showTextToast(getActivity(), "您输入的文字已超过200个字");
        }
    }

    @Override
    public void onLoadMore(XListView view) {
         // A fresh task each time. The "loadmore" argument makes doInBackground return null, which
         // success() sends to addDataLogic().
         AppUtil.startTask(new HttpTask(),new String[]{"loadmore"});
    }

    /**
     * Binds rows straight from showDatas, so appendData followed by notifyDataSetChanged is how
     * new rows reach the list.
     */
    class FeedBackAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return showDatas.size();
        }
        /**
         * Rows are added in the given order at the end of showDatas; a null or empty list changes
         * nothing.
         */
        public void appendData(ArrayList<ChartModel> models){
            if(models!=null&&models.size()>0){
                for(ChartModel chartModel:models){
                    showDatas.add(chartModel);
                }
            }
        }
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item;
            // Row views are recycled through the Item holder stored as the view's tag, so the
            // inflate and lookups run once per row view.
            if(convertView==null){
                item=new Item();
                convertView=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feedback_list_item,null);
                item.feedback_icon_head=(ImageView)convertView.findViewById(R.id.feedback_icon_head);
                item.feedback_label_name=(TextView)convertView.findViewById(R.id.feedback_label_name);
                item.feedback_text_content=(TextView)convertView.findViewById(R.id.feedback_text_content);
                convertView.setTag(item);
            }else{
                item= (Item) convertView.getTag();
            }
            // Reply rows show the head icon and a left padding of half the
            // about_app_table_margin_top dimension. User rows clear both, because recycled views
            // keep the previous row's settings.
            if (showDatas.get(position).isVIVA()){
                item.feedback_label_name.setText("VIVA客服"+" · "+DateUtil.getFeedBackDistanceTime(showDatas.get(position).getDate()));
                item.feedback_icon_head.setVisibility(View.VISIBLE);
                int count=getResources().getDimensionPixelOffset(R.dimen.about_app_table_margin_top)/2;
                item.feedback_label_name.setPadding(count,0,0,0);
            }else {
                item.feedback_label_name.setPadding(0,0,0,0);
                // Signed-in users see their stored nickname, others a fixed label; both get the
                // relative time of the row's date.
                item.feedback_label_name.setText(isLogin()?DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getNickName()+" · "+DateUtil.getFeedBackDistanceTime(showDatas.get(position).getDate()):"我"+" · "+DateUtil.getFeedBackDistanceTime(showDatas.get(position).getDate()));
                item.feedback_icon_head.setVisibility(View.INVISIBLE);
            }
            item.feedback_text_content.setText(showDatas.get(position).getContent());
            return convertView;
        }
        class Item{
            ImageView feedback_icon_head;
            TextView feedback_label_name;
            TextView feedback_text_content;
            RelativeLayout service_layout;
        }
    }

    /**
     * After a successful post, the whole thread is fetched again so the new entry appears. A
     * previous reload still running is cancelled first.
     */
    public void commitSuccess(Result<Void> result){
        ToastUtils.instance().showTextToast(getActivity(), R.string.feedback_success);
        if(loadTask!=null)loadTask.cancel(true);
        loadTask=new HttpTask();
        // The URL string only serves as a non-"loadmore" marker; doInBackground does not read it.
        AppUtil.startTask(loadTask, new String[]{HttpAddressUtil.instance().getHostUrl("myfeedback.json?", false)});
        mWords.setText(null);
        // Clearing the text fires onTextChanged, which resets iscommit. The field is then made
        // non-clickable until the next edit.
        mWords.setClickable(false);
    }
    /**
     * Re-opens committing before the activity check, so a detached fragment still ends in a usable
     * state.
     */
    public  void commitFail(){
        isOpen=true;
        if (getActivity() == null) {
            return;
        }
        if (NetworkUtil.isNetConnected(getActivity()))
        {
            ToastUtils.instance().showTextToast(getActivity(), R.string.net_time_out);
        }
        else
        {
            ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
        }
    }
    /**
     * Posts one feedback text. Its loading dialog sets isOpen back to true when dismissed, so a
     * second post can start only after this one finishes.
     */
    class CommitTask extends AsyncTask<String, Void, Result<Void>> {
        LoadingDialogFragment dia;

        CommitTask() {
            dia = LoadingDialogFragment.getLoadingDialogInstance();
        }

        @Override
        protected void onPreExecute() {
            dia.show(getFragmentManager(), "loading");
            dia.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {

                @Override
                public void onDismiss() {
                    isOpen=true;
                }
            });
            super.onPreExecute();
        }



        @Override
        protected Result<Void> doInBackground(String... params) {
            String feedback = params[0];
            HttpHelper httpHelper = new HttpHelper();
            // The text is sent alone, with null and an empty string for the other two arguments.
            return httpHelper.CommitFeedBack(feedback, null, "");

        }

        @Override
        protected void onPostExecute(Result<Void> result) {
            if (dia!=null)
            dia.dismissAllowingStateLoss1();
            if (result.getCode() != 0) {
                // Code -1401 gets the too-short warning when online, and the no-network toast
                // otherwise. Any other non-zero code goes to commitFail().
                if(result.getCode()==-1401){
                    if (NetworkUtil.isNetConnected(getActivity()))
                    {
                        ToastUtils.instance().showTextToast(getActivity(),R.string.feed_input_so_low_to_warn);

                    }
                    else
                    {
                        ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
                    }

                    isOpen=true;
                }else {
                    commitFail();
                }
            } else {
                commitSuccess(result);
            }
        }

    }

    @Override
    public void onDestroy() {
        // All three tasks are cancelled so their result handlers do not touch views after the
        // fragment is gone.
        if(httpTask!=null)httpTask.cancel(true);
        if(task!=null)task.cancel(true);
        if(loadTask!=null)loadTask.cancel(true);
        super.onDestroy();
        // The keyboard is hidden through the manager cached in onCreateView, using the input
        // field's window token.
        imm.hideSoftInputFromWindow(mWords.getWindowToken(),0);

    }
}
