/*
 * Loads one vote by id in the background, then shows it as a single ListView: a header row, one
 * row per question and an optional last row of contact inputs, with a footer holding the submit
 * button. HttpTask fetches the data and calls success or fail; success sets the shared fields
 * (voteTitleModel, voteModels, count, hasContactInput, the adapter caches) that every row builder
 * reads, so no row can be drawn before it runs. Taps in the question rows change the selection
 * state on each VoteModel and re-check the submit button. Submitting builds a parameter string,
 * sends it off the UI thread and swaps in VoteResultFragment.
 */
package viva.reader.fragment.vote;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import viva.reader.R;
import viva.reader.adapter.vote.VoteContactAdapter;
import viva.reader.adapter.vote.VoteNoPictureAdapter;
import viva.reader.adapter.vote.VotePictureAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.vote.VoteInputModel;
import viva.reader.meta.vote.VoteModel;
import viva.reader.meta.vote.VoteTitleModel;
import viva.reader.network.HttpHelper;
import viva.reader.util.AppUtil;
import viva.reader.util.Base64;
import viva.reader.widget.FixListViewUtil;
import viva.reader.widget.FixedGridView;
import viva.reader.widget.ToastUtils;

public class VoteFragment extends BaseFragment {

    /**
     * Outer list for every row; success adds its footer and adapter.
     */
    private ListView vote_listView;
    /**
     * Set in success when the vote has at least one input model; it picks the row dispatch in
     * VoteAdapter.getView and whether voteToServer appends the info= part.
     */
    private boolean hasContactInput;                                                      // 有无联系方式输入
    /**
     * Question count plus one header row, plus one more when there is a contact row; for example 3
     * questions with contact inputs gives 5 rows: 0 header, 1 to 3 questions, 4 contacts.
     */
    private int count;                                                                      // 列表item数量
    /**
     * Screen width in pixels, used only to size the header image.
     */
    private int viewWidth;                                                                  // 屏幕宽度
    private String voteId;                                                                 // 投票id
    private VoteAdapter voteAdapter;
    /**
     * Whole parsed response; null until success runs, and every row builder and setButtonState
     * read it.
     */
    private VoteTitleModel voteTitleModel;
    /**
     * Kept so onDestroyView can cancel a load that is still running.
     */
    public HttpTask httpTask;
    /**
     * Questions in row order: outer row p shows question p - 1.
     */
    private ArrayList<VoteModel> voteModels;                                               // 投票列表
    /**
     * Keyed by outer row position, so each question keeps one adapter while its row view is
     * recycled and rebound.
     */
    private HashMap<Integer,VotePictureAdapter> mHashMap;                                  // 图片适配器hashmap
    /**
     * Same per-row caching as mHashMap, for templates 3 and 4.
     */
    private HashMap<Integer,VoteNoPictureAdapter> voteNoPictureAdapterHashMap;             // 无图片适配器hashmap

    /**
     * Submit button taken from the footer in success; the click handlers pass it to setButtonState
     * after each tap.
     */
    public Button voteButton;
    /**
     * Created on first draw of the contact row; its contactMap, keyed by input index, holds the
     * entered values that validation and submission read.
     */
    private VoteContactAdapter voteContactAdapter;   

    /**
     * The id is kept in the arguments Bundle as well as the field, so a fragment recreated by the
     * system can read it back.
     */
    public static VoteFragment newInstance(String voteId){
        VoteFragment voteFragment = new VoteFragment();
        // onCreateView reads the id from the arguments again, so the field set here only matters
        // until then.
        voteFragment.voteId = voteId;
        Bundle args = new Bundle();
        args.putString("voteId", voteId);
        voteFragment.setArguments(args);
        return voteFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated with a null parent; the layout holds the vote_list ListView.
        View vfVoteLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote,null);
        vote_listView = (ListView)vfVoteLayout.findViewById(R.id.vote_list);
        viewWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        // Prefers the argument, which survives recreation, over the field.
        if (getArguments() != null) {
            voteId = getArguments().getString("voteId");
        }
        httpTask = new HttpTask();
        // The view is returned before data arrives, so the list stays empty until onPostExecute
        // calls success.
        AppUtil.startTask(httpTask, new String[]{voteId});

        return vfVoteLayout;
    }

    /**
     * Called only when the result code is 0; it expects getData() and its input title model to be
     * non-null.
     */
    private void success(viva.reader.network.Result<VoteTitleModel> data){

        voteTitleModel = data.getData();
        // A non-empty input list adds a contact row after the questions, so count gets +2 instead
        // of +1.
        if(voteTitleModel.getVoteInputTitleModel().getVoteInputModels().size()>0){
            count = voteTitleModel.getVoteModels().size() + 2;
            hasContactInput = true;
        }
        else {
            count = voteTitleModel.getVoteModels().size() + 1;
            hasContactInput = false;
        }
        voteModels = voteTitleModel.getVoteModels();
        voteAdapter = new VoteAdapter();
        mHashMap = new HashMap<Integer, VotePictureAdapter>();
        voteNoPictureAdapterHashMap = new HashMap<Integer, VoteNoPictureAdapter>();

        voteAdapter = new VoteAdapter();
        // The footer is added before setAdapter because older platform versions only accept
        // footers added before the adapter is set.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template02,null);
        vote_listView.addFooterView(v);
        vote_listView.setAdapter(voteAdapter);                  
        
        // Kept final so the scroll listener below can reuse it.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 打开页面时隐藏键盘
        if (imm != null && imm.isActive()
            && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getApplicationWindowToken() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Hiding the keyboard on each scroll state change keeps it from covering rows while a
        // contact field has focus.
        vote_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 滚动时隐藏键盘
                if (imm != null && imm.isActive()
                    && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getApplicationWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        
        
        voteButton = (Button) v.findViewById(R.id.vote_button);
        // Sets the initial state right away, so the button stays disabled unless every question
        // already reports a selection.
        setButtonState(voteButton);
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voteToServer();
            }
        });


    }

    /**
     * Only a toast; the list stays empty and nothing retries.
     */
    private void fail(){
        ToastUtils.instance().showTextToast(getActivity(), R.string.error_net);
    }

    /**
     * Row 0 is the header and row count - 1 is the contact row; all rows between are questions, so
     * with count 5 rows 1 to 3 go to getViewVote.
     */
    private View getViewWithInput(int position, View convertView, ViewGroup parent){
        if(0 == position){
            return getViewTheme(convertView);
        }
        if((count - 1) == position){
            return getViewInfo(position,convertView,parent);
        }
        return getViewVote(position,convertView,parent);
    }
    /**
     * With no contact row, every row after the header is a question.
     */
    private View getViewWithoutInput(int position, View convertView, ViewGroup parent){
        if(0 == position){
            return getViewTheme(convertView);
        }
        return getViewVote(position,convertView,parent);
    }

    // 顶部主题
    private View getViewTheme(View convertView){
        VoteItem04 voteItem04;
        if(convertView != null && convertView.getId() == R.id.vote_theme_layout){
            voteItem04 = (VoteItem04)convertView.getTag();
        }else{
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template04,null);
            voteItem04 = new VoteItem04();
            voteItem04.vote_theme = (ImageView) convertView.findViewById(R.id.vote_theme);
            voteItem04.vote_theme_title = (TextView)convertView.findViewById(R.id.vote_theme_title);
            voteItem04.vote_theme_desc = (TextView)convertView.findViewById(R.id.vote_theme_desc);
            convertView.setTag(voteItem04);
        }
        ViewGroup.LayoutParams lp;
        lp = voteItem04.vote_theme.getLayoutParams();
        lp.width = viewWidth;
        // Keeps a 320:96 aspect ratio; a width of 1080 px gives a height of 324 px.
        lp.height = (int)(viewWidth * 96 / 320f);
        voteItem04.vote_theme.setLayoutParams(lp);

        GlideUtil.loadImage(this, voteTitleModel.getImage(), 0.1f, 0, voteItem04.vote_theme, null);

        voteItem04.vote_theme_title.setText(voteTitleModel.getTitle());
        // The description row is hidden when the model has no description, and shown again on
        // rebind when it has one.
        if(voteTitleModel.getDesc() != null ){
            voteItem04.vote_theme_desc.setVisibility(View.VISIBLE);
            voteItem04.vote_theme_desc.setText(voteTitleModel.getDesc());
        }else{
            voteItem04.vote_theme_desc.setVisibility(View.GONE);
        }
        return convertView;
    }
    // 提交按钮
    private View getViewButton(int position, View convertView, ViewGroup parent){

        VoteItem03 voteItem03;

        if(convertView != null && convertView.getId() == R.id.vote_button_layout){
            voteItem03 = (VoteItem03)convertView.getTag();
        }else{
            voteItem03 = new VoteItem03();
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template02,null);
            voteItem03.button = (Button)convertView.findViewById(R.id.vote_button);
            convertView.setTag(voteItem03);
        }
        voteItem03.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voteToServer();
            }
        });


        return convertView;
    }
    /**
     * Enables the button only when every question has selectCount above 0 and every input with
     * require == 1 has a value in contactMap.
     */
    public void setButtonState(Button button){
        if (null == button){
            return;
        }
        boolean canVote = true;
        for (VoteModel voteModel : voteTitleModel.getVoteModels()){
            if (voteModel.getSelectCount() <=0){
                canVote = false;
            }
        }
        ArrayList<VoteInputModel> models = voteTitleModel.getVoteInputTitleModel().getVoteInputModels();
        // Required inputs are checked only once voteContactAdapter exists, so until the contact
        // row is drawn they do not block the button.
        if (null != models && models.size() != 0){
            for (int i = 0; i < models.size(); i++){
                if (models.get(i).getRequire() == 1){
                    // contactMap is keyed by the input's index in the models list, so i matches an
                    // entry there.
                    if (voteContactAdapter != null && voteContactAdapter.contactMap.get(i) == null){
                        canVote = false;
                        break;
                    }
                }
            }
        }

        if (canVote){
            button.setEnabled(true);
        }else{
            button.setEnabled(false);
        }

    }
    /**
     * Builds for example "&id=7&encrypt=1&detail=11=21,23;12=31" for vote 7 with options 21 and 23
     * chosen in question 11 and option 31 in question 12.
     */
    private void voteToServer(){
        if(true == validate()) {
            StringBuilder builder = new StringBuilder();
            builder.append("&id=");
            builder.append(voteTitleModel.getId());
            builder.append("&encrypt=1");
            builder.append("&detail=");
            for (VoteModel voteModel : voteModels) {
                voteModel.calPercentages();
                builder.append(voteModel.getId() + "=");
                // resultList is aligned by index with getVoteOptionModels(), so entry i being true
                // selects option i's id.
                for (int i = 0; i < voteModel.getResultList().size(); i++) {
                    if (false == voteModel.getResultList().get(i).equals(true)) {
                        continue;
                    }
                    builder.append(voteModel.getVoteOptionModels().get(i).getId());
                    builder.append(",");
                }
                // Drops the comma after the last chosen option id of this question.
                builder.deleteCharAt(builder.length()-1);
                builder.append(";");
            }
            // info= follows the last ";" of detail directly. Each value is Base64-encoded, entries
            // are joined as "inputId=value;" and the whole string is encoded once more.
            if (hasContactInput) {
                // 联系方式每项单独Base64编码，整体再编码一次
                builder.append("info=");
                StringBuilder tmp = new StringBuilder();
                for (int i = 0; i < this.voteContactAdapter.getCount(); i++) {
                    tmp.append(voteTitleModel.getVoteInputTitleModel().getVoteInputModels().get(i).getId()+"=");
                    if (voteContactAdapter.contactMap.get(i) == null) {
                        // An empty input still writes its id: inputs 5 and 6 with 6 empty give
                        // "5=<encoded>;6=" after the last ";" is removed.
                        tmp.append(";");
                        continue;
                    }
                    byte[] test = Base64.encode(voteContactAdapter.contactMap.get(i).getBytes());
                    tmp.append(new String(test) + ";");
                }
                tmp.deleteCharAt(tmp.length()-1);
                // getBytes uses the platform default charset, both here and for each value above.
                byte[] o = Base64.encode(tmp.toString().getBytes());
                builder.append(new String(o));
            }else{
                // Without contact data, this removes the trailing ";" of the last question.
                builder.deleteCharAt(builder.length()-1);
            }
            final String para = builder.toString();
            // The submit request runs off the UI thread and its response is not read; the result
            // screen below is shown without waiting for it.
            AppUtil.startUnImportTask(new Runnable() {
                @Override
                public void run() {
                    HttpHelper helper = new HttpHelper();
                    helper.submitVote(para);
                }
            });
            VoteResultFragment fragment = VoteResultFragment.newInstance(voteTitleModel);
            // Replaces the content of the vote_fragment container, passing along the model that
            // holds this session's selection changes.
            AppUtil.replaceFrament(R.id.vote_fragment, getFragmentManager(), fragment, false);
        }else {
            // Reached when submitting through a path that skipped the button state, or when a
            // required value is missing.
            ToastUtils.instance().showTextToast(getActivity(), R.string.vote_warn);
        }
    }


    
    // 判断所有调查是否被选中
    private boolean validate(){
        Boolean b1 = true;
        for (VoteModel voteModel : voteModels){
            if (voteModel.getSelectCount() <=0){
                b1 = false;
                break;
            }
        }
        ArrayList<VoteInputModel> models = voteTitleModel.getVoteInputTitleModel().getVoteInputModels();
        if (null != models && models.size() != 0){
            for (int i = 0; i < models.size(); i++){
                if (models.get(i).getRequire() == 1){
                    if (voteContactAdapter.contactMap.get(i) == null){
                        b1 = false;
                    }
                }
            }
        }
        return b1;
    }

    // 联系方式输入
    private View getViewInfo(int position, View convertView, ViewGroup parent){
        VoteItem01 voteItem01;
        if(convertView != null && convertView.getId() == R.id.vote_contact_list_layout){
            voteItem01 = (VoteItem01)convertView.getTag();
        }else{
            voteItem01 = new VoteItem01();
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template03, null);
            voteItem01.listView = (ListView) convertView.findViewById(R.id.vote_contact_list);
            convertView.setTag(voteItem01);
        }
        if (voteContactAdapter == null) {
            voteContactAdapter = new VoteContactAdapter(getActivity(), voteTitleModel,this);
        }
        voteItem01.listView.setAdapter(voteContactAdapter);
        // The height is computed from the children after setAdapter, so this must follow the
        // adapter assignment.
        FixListViewUtil fixUtil = new FixListViewUtil();
        fixUtil.setListViewHeightBasedOnChildren(voteItem01.listView);
        return convertView;
    }

    /**
     * Templates 1 and 2 use the grid builder, 3 and 4 the list builder; any other value returns
     * convertView as passed.
     */
    private View getViewVote(int position, View convertView, ViewGroup parent){
        // 模板1、2为图片网格，3、4为无图片列表
        switch (voteTitleModel.getVoteModels().get(position - 1).getTemplate()){
            case 1:
                convertView = getViewVote01(position,convertView,parent);
                break;
            case 2:
                convertView = getViewVote01(position,convertView,parent);
                break;
            case 3:
                convertView = getViewVote02(position,convertView,parent);
                break;
            case 4:
                convertView = getViewVote02(position,convertView,parent);
                break;
            default:
                break;
        }
        return convertView;
    }
    // 有图片样式
    private View getViewVote01(final int position, View convertView, ViewGroup parent) {
        VoteItem02 voteItem02;
        if(convertView != null && convertView.getId() == R.id.vote_template_layout_gridview){
            voteItem02= (VoteItem02)convertView.getTag();
        }else{
            voteItem02 = new VoteItem02();
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template01_gridview,null);
            findView(voteItem02,convertView);
            convertView.setTag(voteItem02);
        }

        voteItem02.vote_title.setText("" + voteModels.get(position - 1).getTitle());
        voteItem02.vote_gridview.setVisibility(View.VISIBLE);

        // Creates the grid adapter on first display of this row only, so later binds reuse the
        // same adapter.
        if(null == mHashMap.get(position)){
            VotePictureAdapter mAdapter = new VotePictureAdapter(getActivity(),voteModels.get(position - 1));
            mHashMap.put(position, mAdapter);
        }
        // A transparent selector leaves the setSelected states below as the only visible selection
        // mark.
        voteItem02.vote_gridview.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        voteItem02.vote_gridview.setAdapter(mHashMap.get(position));
        voteItem02.vote_gridview.setFocusable(true);
        voteItem02.vote_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position1, long l) {
                RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.vote_item);
                // Type 2 allows one choice: tapping the chosen option clears it, and tapping
                // another moves the choice. Other types allow several choices, up to getMaxnum().
                if(voteModels.get(position - 1).getType() == 2 ){
                    Button button = (Button)view.findViewById(R.id.vote_item_picture_one);
                    if (voteModels.get(position - 1).getResultList().get(position1)){
                        rl.setSelected(false);
                        button.setSelected(false);
                        voteModels.get(position - 1).getResultList().set(position1,false);
                        voteModels.get(position - 1).selectCount -= 1;
                        voteModels.get(position - 1).getVoteOptionModels().get(position1).count--;
                    }else {
                        // Clears the visual state of the previously pressed option, found as the
                        // grid child at index lastPress.
                        Button b = (Button)adapterView.getChildAt(voteModels.get(position - 1).getLastPress()).findViewById(R.id.vote_item_picture_one);
                        RelativeLayout layout =  (RelativeLayout)(adapterView.getChildAt(voteModels.get(position - 1).getLastPress())).findViewById(R.id.vote_item);
                        layout.setSelected(false);
                        b.setSelected(false);

                        button.setSelected(false);
                        int last = voteModels.get(position - 1).getLastPress();
                        // The previous option may already have been cleared by a second tap, so
                        // counts drop only if it is still true. Example: lastPress 1 true, tap 3:
                        // selectCount goes 1, 0, 1 and option 1 loses a count while option 3 gains
                        // one.
                        if (voteModels.get(position - 1).getResultList().get(last)) {
                            voteModels.get(position - 1).selectCount -= 1;
                            voteModels.get(position - 1).getVoteOptionModels().get(last).count--;
                        }
                        voteModels.get(position - 1).getResultList().set(voteModels.get(position - 1).getLastPress(), false);
                        rl.setSelected(true);
                        button.setSelected(true);
                        voteModels.get(position - 1).getResultList().set(position1,true);
                        voteModels.get(position - 1).setLastPress(position1);
                        voteModels.get(position - 1).selectCount +=1;
                        voteModels.get(position - 1).getVoteOptionModels().get(position1).count++;
                    }
                }else{
                    Button button = (Button)view.findViewById(R.id.vote_item_picture_more);
                    if (voteModels.get(position - 1).getResultList().get(position1)){
                        rl.setSelected(false);
                        button.setSelected(false);
                        voteModels.get(position - 1).getResultList().set(position1,false);
                        voteModels.get(position - 1).selectCount -= 1;
                        voteModels.get(position - 1).getVoteOptionModels().get(position1).count--;
                    }else{
                        // At the cap a new choice is refused with a toast; with maxnum 2 and two
                        // chosen, a third tap changes nothing.
                        if(voteModels.get(position - 1).getSelectCount() >= voteModels.get(position -1 ).getMaxnum()){
                            ToastUtils.instance().showTextToast(R.string.vote_out_of_count);
                        }else{
                            voteModels.get(position - 1).selectCount +=1;
                            rl.setSelected(true);
                            button.setSelected(true);
                            voteModels.get(position - 1).getResultList().set(position1,true);
                            voteModels.get(position - 1).getVoteOptionModels().get(position1).count++;
                        }
                    }
                }
                // Re-checks the submit button after every tap, whichever branch ran.
                setButtonState(voteButton);
            }
        });
        return convertView;
    }
    // 无图片样式
    private View getViewVote02(final int position, View convertView, ViewGroup parent) {
        VoteItem02 voteItem02;
        if(convertView != null && convertView.getId() == R.id.vote_template_layout_listview){
            voteItem02= (VoteItem02)convertView.getTag();
        }else{
            voteItem02 = new VoteItem02();
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template01_listview,null);
            findView(voteItem02,convertView);
            convertView.setTag(voteItem02);
        }


        voteItem02.vote_title.setText(voteModels.get(position - 1).getTitle());
        voteItem02.vote_listview.setVisibility(View.VISIBLE);

        // One cached list adapter per row position, as in the grid builder.
        if(null == voteNoPictureAdapterHashMap.get(position)){
            VoteNoPictureAdapter voteNoPictureAdapterr = new VoteNoPictureAdapter(getActivity(),voteModels.get(position - 1));
            voteNoPictureAdapterHashMap.put(position, voteNoPictureAdapterr);
        }

        voteItem02.vote_listview.setAdapter(voteNoPictureAdapterHashMap.get(position));
        FixListViewUtil f = new FixListViewUtil();
        // Sizes the nested list from its children after the adapter is set.
        f.setListViewHeightBasedOnChildren(voteItem02.vote_listview);
        voteItem02.vote_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position1, long l) {

                if(voteModels.get(position - 1).getType() == 2 ){
                    Button button = (Button)view.findViewById(R.id.list_check_one);
                    if (voteModels.get(position - 1).getResultList().get(position1)){
                        button.setSelected(false);
                        voteModels.get(position - 1).getResultList().set(position1,false);
                        voteModels.get(position - 1).selectCount -= 1;
                        voteModels.get(position - 1).getVoteOptionModels().get(position1).count--;
                    }
                    else {

                        // Clears the previous choice's check button, found as the list child at
                        // index lastPress, before the new option is marked.
                        Button b = (Button)adapterView.getChildAt(voteModels.get(position - 1).getLastPress()).findViewById(R.id.list_check_one);
                        b.setSelected(false);
                        int last = voteModels.get(position - 1).getLastPress();
                        // Counts drop only if the previous option is still marked, as in the grid
                        // handler.
                        if (voteModels.get(position - 1).getResultList().get(last)) {
                            voteModels.get(position - 1).selectCount -= 1;
                            voteModels.get(position - 1).getVoteOptionModels().get(last).count--;
                        }
                        voteModels.get(position - 1).getResultList().set(voteModels.get(position - 1).getLastPress(), false);
                        button.setSelected(true);
                        voteModels.get(position - 1).getResultList().set(position1,true);
                        voteModels.get(position - 1).setLastPress(position1);
                        voteModels.get(position - 1).selectCount +=1;
                        voteModels.get(position - 1).getVoteOptionModels().get(position1).count++;
                    }
                }else{
                    Button button = (Button)view.findViewById(R.id.list_check_more);
                    if (voteModels.get(position - 1).getResultList().get(position1)){
                        button.setSelected(false);
                        voteModels.get(position - 1).getResultList().set(position1,false);
                        voteModels.get(position - 1).selectCount -= 1;
                        voteModels.get(position - 1).getVoteOptionModels().get(position1).count--;
                    }else{
                        // Enforces getMaxnum() for multi-choice questions; a refused tap leaves
                        // all state unchanged.
                        if(voteModels.get(position - 1).getSelectCount() >= voteModels.get(position -1 ).getMaxnum()){
                            ToastUtils.instance().showTextToast(R.string.vote_out_of_count);
                        }else{

                            voteModels.get(position - 1).selectCount +=1;
                            voteModels.get(position - 1).getResultList().set(position1,true);
                            button.setSelected(true);
                            voteModels.get(position - 1).getVoteOptionModels().get(position1).count++;
                        }
                    }
                }
                setButtonState(voteButton);
            }
        });
        return convertView;
    }
    /**
     * Looks up both grid and list; findViewById gives null for the one the inflated layout lacks,
     * and each builder touches only its own.
     */
    private void findView(VoteItem02 voteItem02, View convertView){
        voteItem02.vote_title = (TextView)convertView.findViewById(R.id.vote_title);
        voteItem02.vote_gridview = (FixedGridView)convertView.findViewById(R.id.vote_gridview);
        voteItem02.vote_listview = (ListView) convertView.findViewById(R.id.vote_listview);
    }

    /**
     * Holder for the contact row's nested list.
     */
    class VoteItem01{
        ListView listView;
    }
    /**
     * Shared holder for both question layouts.
     */
    class VoteItem02{
        TextView vote_title;
        FixedGridView vote_gridview;
        ListView vote_listview;
    }
    /**
     * Holder for a button row.
     */
    class VoteItem03{
        Button button;
    }
    /**
     * Holder for the header row's image and texts.
     */
    class VoteItem04{
        ImageView vote_theme;
        TextView vote_theme_title;
        TextView vote_theme_desc;
    }
    /**
     * Row count comes from count, set in success; getItem and getItemId both return the position
     * itself.
     */
    class VoteAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return count;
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
            // hasContactInput picks the row layout mapping, decided once in success.
            if(hasContactInput){
                return getViewWithInput(position,convertView,parent);
            }else{
                return getViewWithoutInput(position,convertView, parent);
            }

        }
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask skips onPostExecute, so success never touches views after they are
        // destroyed.
        if(httpTask != null){
            httpTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Fetches the vote for params[0], the vote id, and shows a loading dialog while the request
     * runs.
     */
    class HttpTask extends AsyncTask<String, Void, viva.reader.network.Result<VoteTitleModel>> {
        /**
         * The dialog instance is taken when the task is built and shown in onPreExecute under the
         * tag "vote".
         */
        LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();

        @Override
        protected void onPreExecute() {
            dia.show(getFragmentManager(), "vote");
        }

        @Override
        protected viva.reader.network.Result<VoteTitleModel> doInBackground(String... params) {
            HttpHelper helper = new HttpHelper();
            return helper.getVote(params[0]);
        }

        @Override
        protected void onPostExecute(viva.reader.network.Result<VoteTitleModel> result) {
            dia.dismissAllowingStateLoss1();
            // Code 0 means success; any other code shows the network error toast.
            if (result.getCode() != 0) {
                fail();
            }else{
                success(result);
            }
        }
    }
}
