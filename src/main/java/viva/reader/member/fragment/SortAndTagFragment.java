/*
 * Picker panel for course channels ("sort") and tags, shown as two FlowLayouts and filled by
 * SortAndTagPresenter. When type is 0, both sections are shown and the channel list may come from
 * the creation arguments; otherwise only the tag section is set up. Presenter results arrive
 * through loadSortSuccess and loadTagSuccess, which refill the lists the adapters were built on.
 * Item clicks call into the host CourseSortListActivity, and most paths then pop this fragment
 * with AppUtil.back.
 */
package viva.reader.member.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.member.activity.CourseSortListActivity;
import viva.reader.member.adapter.SortAndTagAdapter;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.presenter.SortAndTagPresenter;
import viva.reader.util.AppUtil;
import viva.reader.widget.flowlayout.FlowLayout;

public class SortAndTagFragment extends NewBaseFragment<SortAndTagPresenter> implements FlowLayout.OnItemClickListener,View.OnClickListener{

    private static final String SORTANDTAGBEANS = "sortAndTagBeans";
    private static final String TYPE = "type";
    private Context mContext;
    /**
     * Filled only when type is 0; otherwise it stays empty.
     */
    private ArrayList<SortAndTagBean> sortBeanList;
    private ArrayList<SortAndTagBean> tagBeanList;
    private ImageView closeBtn;
    private TextView sortTitle;
    private TextView tagTitle;
    private FlowLayout sortFlowLayout;
    private FlowLayout tagFlowLayout;
    private SortAndTagAdapter sortAdapter;
    private SortAndTagAdapter tagAdapter;
    private int type;   // type == 0 表示 全部课程栏目（有课程频道和课程标签），type == 1 表示 不属于全部课程栏目（只有课程标签）

    public SortAndTagFragment() {
        // Required empty public constructor
    }

    /**
     * The list argument is read only when type is 0.
     */
    public static SortAndTagFragment invokeFragment(int type,ArrayList<SortAndTagBean> sortAndTagBeanArrayList){
        SortAndTagFragment fragment = new SortAndTagFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE,type);
        bundle.putSerializable(SORTANDTAGBEANS,sortAndTagBeanArrayList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used in onTagClick to reach the host activity.
        mContext = context;
    }

    @Override
    protected SortAndTagPresenter getmFragmentPresenter() {
        return new SortAndTagPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(null != bundle){
            type = bundle.getInt(TYPE);
            // Only the channel list can come from the arguments. The tag list always starts empty
            // and is fetched.
            if(type == 0){
                sortBeanList = (ArrayList<SortAndTagBean>) bundle.getSerializable(SORTANDTAGBEANS);
            }
        }
        // Both lists are made non-null here so the adapters and the load callbacks can use them
        // directly.
        if(sortBeanList == null){
            sortBeanList = new ArrayList<>();
        }
        if(tagBeanList == null){
            tagBeanList = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sort_and_tag, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData(){
        if(type == 0){
            // Channels are fetched only when the arguments gave none. For example,
            // invokeFragment(0, a list of 5) skips initSortData, while invokeFragment(0, an empty
            // list) fetches them.
            if(sortBeanList != null && sortBeanList.isEmpty()){
                mFragmentPresenter.initSortData();
            }
        }
        // Tags are requested for every type.
        mFragmentPresenter.initTagData();
    }

    private void initView(View view){
        closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        sortTitle = (TextView) view.findViewById(R.id.sort_title);
        tagTitle = (TextView) view.findViewById(R.id.tag_title);
        sortFlowLayout = (FlowLayout) view.findViewById(R.id.sort_flow_layout);
        tagFlowLayout = (FlowLayout) view.findViewById(R.id.tag_flow_layout);
        // For any type other than 0, sortAdapter stays null. loadSortSuccess dereferences it, so
        // it relies on sort data being requested only for type 0, as initData does.
        if(type == 0) {
            sortTitle.setVisibility(View.VISIBLE);
            sortFlowLayout.setVisibility(View.VISIBLE);
            tagTitle.setVisibility(View.VISIBLE);
            initSortAdapter();
        }
        initTagAdapter();
    }

    private void initSortAdapter(){
        // The adapter keeps the same list instance that the load callbacks later refill.
        sortAdapter = new SortAndTagAdapter(getActivity(),sortBeanList,0);
        sortFlowLayout.setAdapter(sortAdapter);
        sortFlowLayout.setOnItemClickListener(this);
    }

    private void initTagAdapter(){
        tagAdapter = new SortAndTagAdapter(getActivity(),tagBeanList,1);
        tagFlowLayout.setAdapter(tagAdapter);
        tagFlowLayout.setOnItemClickListener(this);
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // The clicked FlowLayout decides which list the position indexes.
        switch (parent.getId()) {
            case R.id.sort_flow_layout:
                SortAndTagBean sortAndTagBean = sortBeanList.get(position);
                if(sortAndTagBean == null){
                    return false;
                }
                // A channel click asks the host to refresh with that channel, and then the
                // fragment is popped.
                if(mContext!=null&&mContext instanceof CourseSortListActivity){
                    ((CourseSortListActivity)mContext).refreshCurrentSelectedChannel(sortAndTagBean);
                }

                AppUtil.back(getFragmentManager());
                break;
            case R.id.tag_flow_layout:
                sortAndTagBean = tagBeanList.get(position);
                if(sortAndTagBean == null){
                    return false;
                }
                // For type 0, a tag click is passed to the host's back method and this fragment
                // does not pop itself. Otherwise the host replaces the current channel and the
                // fragment is popped.
                if(type == 0){
                    if(mContext!=null&&mContext instanceof CourseSortListActivity){
                        ((CourseSortListActivity)mContext).back(sortAndTagBean);
                    }
                }else{
                    if(mContext!=null&&mContext instanceof CourseSortListActivity){
                        ((CourseSortListActivity)mContext).replaceCurrentSelectedChannel(sortAndTagBean);
                    }
                    AppUtil.back(getFragmentManager());
                }
                break;
        }
        // Every path returns false.
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.close_btn:
                // The close button only pops this fragment.
                AppUtil.back(getFragmentManager());
                break;
        }
    }

    public void loadSortSuccess(List<SortAndTagBean> sortAndTagBeanList){
        if(sortBeanList == null){
            sortBeanList = new ArrayList<>();
        }
        // Clearing and refilling the same instance, instead of replacing it, keeps the adapter's
        // reference valid, so notifyDataChanged shows the new items.
        sortBeanList.clear();
        sortBeanList.addAll(sortAndTagBeanList);
        sortAdapter.notifyDataChanged();
    }

    public void loadTagSuccess(List<SortAndTagBean> sortAndTagBeanList){
        if(tagBeanList == null){
            tagBeanList = new ArrayList<>();
        }
        // Same refill pattern for tags. tagAdapter exists for every type, so this is safe to call
        // whatever the type.
        tagBeanList.clear();
        tagBeanList.addAll(sortAndTagBeanList);
        tagAdapter.notifyDataChanged();
    }
}
