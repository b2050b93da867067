/*
 * Shows a table-of-contents list of the pages held by the hosting RecordSetActivity and lets the
 * user jump to one. invoke packs the marker row, the current page position and the back-cover flag
 * into arguments, onCreate reads them back, and initView builds the list from the activity's menu
 * beans and shows a "current/total" counter. Tapping a row asks the activity to load that page,
 * flagging whether it is the last one, then pops this fragment. Tapping the root view outside the
 * list only pops it. The host must be a RecordSetActivity, since onAttach casts to it.
 */
package viva.reader.recordset.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordSeMenuBean;
import viva.reader.recordset.presenter.RecordSetMenuFragmentPersenter;
import viva.reader.util.AppUtil;

/**
 * 记一书目录列表页类
 *
 */
public class RecordSetMenuFragment extends NewBaseFragment<RecordSetMenuFragmentPersenter>{
    private ListView listView;
    private RecordSetActivity activity;
    private RecordSetMenuAdapter adapter;
    private TextView leftTxt,rightTxt;
    /**
     * indexR is the row that shows the top marker image (-1 shows none, per the factory's doc);
     * index is the zero-based current page used for the counter.
     */
    private int indexR,index;
    private boolean isBackCover;

    @Override
    protected RecordSetMenuFragmentPersenter getmFragmentPresenter() {
        return new RecordSetMenuFragmentPersenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity; the reference is used by
        // initView and the click handlers and is cleared in onDestroyView.
        this.activity = (RecordSetActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            // Without a bundle the fields keep Java defaults (0, 0, false), so indexR would then
            // mark the first row rather than none.
            indexR = bundle.getInt("indexR",-1);
            index = bundle.getInt("index",0);
            isBackCover = bundle.getBoolean("isBackCover",false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater){
        View view = inflater.inflate(R.layout.fragment_recordset_menu,null,false);
        listView = (ListView) view.findViewById(R.id.fragment_recordset_menu_listview);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Width is 750/1080 of the configured screen width; multiplying before dividing keeps
        // integer precision, e.g. 720 * 750 / 1080 = 500 px, and 1080 gives 750 px.
        params.width = VivaApplication.config.getWidth() *750/1080;
        RelativeLayout topLL = (RelativeLayout) view.findViewById(R.id.fragment_recordset_menu_top_view);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) topLL.getLayoutParams();
        // Same width as the list so the top bar lines up with it.
        params3.width = VivaApplication.config.getWidth()*750/1080;
        leftTxt = (TextView)view.findViewById(R.id.fragment_recordset_menu_left_txt);
        rightTxt = (TextView)view.findViewById(R.id.fragment_recordset_menu_right_txt);
        ArrayList<RecordSeMenuBean> list = activity.getRecordSeMenuBeans();
        // The adapter copies the activity's list into its own ArrayList, so later changes to the
        // activity's list do not show here.
        adapter = new RecordSetMenuAdapter(getContext(),list,indexR);
        listView.setAdapter(adapter);
        // Scrolls so the marked row is in view when the menu opens.
        listView.setSelection(indexR);
        if (list != null){
            // The counter shows index+1 as the current page, e.g. index 2 shows "3/". On the back
            // cover it shows the total instead, e.g. 12 entries gives "12/12".
            if (!isBackCover){
                leftTxt.setText((index+1)+"/");
            }else {
                leftTxt.setText(String.valueOf(list.size())+"/");
            }

            rightTxt.setText(String.valueOf(list.size()));
        }
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (activity != null && adapter != null){
                    // The second argument is true only for the final row, e.g. with 10 rows only
                    // position 9 passes true.
                    activity.loadCurrentItem(position,position==adapter.getCount()-1);
                }
                // The page is loaded first, then the menu fragment is popped off the back stack.
                AppUtil.back(activity.getSupportFragmentManager());
            }
        });

        // The root view covers the area beside the list, so a tap there dismisses the menu without
        // changing page.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.back(activity.getSupportFragmentManager());
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null){
            // Clears the adapter's copy and context before the activity reference is dropped.
            adapter.destory();
            adapter = null;
        }
        activity = null;
    }

    /**
     * Static, so it holds no reference to the fragment; it works only on its own copy of the list
     * and the context it was given.
     */
    private static class RecordSetMenuAdapter extends BaseAdapter{

        private ArrayList<RecordSeMenuBean> arrayList;
        private Context context;
        private int indexR;

        private class ViewHolder{
            TextView index,title;
            ImageView rView,video;
        }

        public RecordSetMenuAdapter(Context c, ArrayList<RecordSeMenuBean> list,int indexR){
            context = c;
            arrayList = new ArrayList<>();
            if (list != null){
                arrayList.addAll(list);
            }
            this.indexR = indexR;
        }

        @Override
        public int getCount() {
            return arrayList == null?0:arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList == null?null:arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_recordset_menu_listitem,null,false);
                viewHolder = new ViewHolder();
                viewHolder.index = convertView.findViewById(R.id.fragment_recordset_menu_index);
                viewHolder.title = convertView.findViewById(R.id.fragment_recordset_menu_txt);
                viewHolder.rView = convertView.findViewById(R.id.fragment_recordset_menu_top_img);
                viewHolder.video = convertView.findViewById(R.id.fragment_recordset_menu_img);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Row numbers are one-based and padded to two digits: position 0 shows "01", position
            // 8 shows "09", position 9 shows "10".
            if (position+1< 10){
                viewHolder.index.setText("0"+(position+1));
            }else {
                viewHolder.index.setText(String.valueOf(position+1));
            }

            RecordSeMenuBean seMenuBean = arrayList.get(position);
            if (seMenuBean != null){
                if (seMenuBean.isVideo){
                    viewHolder.video.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.video.setVisibility(View.GONE);
                }
            }else {
                viewHolder.video.setVisibility(View.GONE);
            }
            // Only the row equal to indexR shows the marker, so -1 hides it on every row.
            if (position == indexR){
                viewHolder.rView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.rView.setVisibility(View.GONE);
            }
            // A null seMenuBean, allowed by the branch above, shows an empty title.
            viewHolder.title.setText(seMenuBean == null ? "" : seMenuBean.title);
            return convertView;
        }

        /**
         * Drops the context and empties the copy; notifying makes the list redraw with zero rows.
         */
        public void destory(){
            context = null;
            if (arrayList != null){
                arrayList.clear();
                notifyDataSetChanged();
            }
        }
    }

    /**
     *
     * @param index 当前图右上方图标的位置,-1为不显示
     * @param position 当前图片的位置
     * @param isBackCoover 是否为封底
     */
    public static RecordSetMenuFragment invoke(int index,int position,boolean isBackCoover){
        RecordSetMenuFragment fragment = new RecordSetMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("indexR",index);
        bundle.putInt("index",position);
        bundle.putBoolean("isBackCover",isBackCoover);
        fragment.setArguments(bundle);
        return fragment;
    }

}
