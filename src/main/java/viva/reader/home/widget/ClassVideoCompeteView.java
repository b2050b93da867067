/*
 * Shows a horizontal strip of competition cards. initView inflates a titled template and attaches
 * a RecyclerView with a horizontal LinearLayoutManager and an adapter that holds no data. setData
 * hands a new list to that inner adapter and reveals the title. Each card shows a rounded image
 * and the name from a ClassStudentCompetetionBean, and tapping it opens CompetitionActivity with
 * the bean's rallyId.
 */
package viva.reader.home.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.bean.ClassStudentCompetetionBean;
import viva.reader.home.phb.activity.CompetitionActivity;
import viva.reader.util.DataTools;

/**
 * Keeps the title, list and adapter so that setData can update them after construction.
 */
public class ClassVideoCompeteView extends LinearLayout {

    private RecyclerView recyclerView;
    private TextView textView;
    private MyRecyclerViewAdapter adapter;

    public ClassVideoCompeteView(Context context) {
        super(context);
        initView();
    }

    public ClassVideoCompeteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClassVideoCompeteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Every constructor calls this, so the adapter exists before setData and starts with a null
     * list, giving zero cards until a list arrives.
     */
    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.class_video_compete_template, null, false);
        textView = (TextView) view.findViewById(R.id.class_video_compete_title);

        recyclerView = (RecyclerView) view.findViewById(R.id.class_video_compete_recycle);
        adapter = new MyRecyclerViewAdapter(null);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        addView(view);
    }

    /**
     * Passing null or an empty list shows no cards, because getItemCount returns 0 for both. The
     * title is revealed on every call, even for an empty list.
     */
    public void setData(ArrayList<ClassStudentCompetetionBean> list){
        if(adapter == null){
            adapter = new MyRecyclerViewAdapter(list);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
        }else{
            // The adapter keeps a reference to the caller's list, so later changes to that list
            // appear on the next refresh.
            adapter.notifyData(list);
        }
        if(textView != null && textView.getVisibility() != View.VISIBLE){
            textView.setVisibility(VISIBLE);
        }
    }

    /**
     * A non-static inner class, so it can use the outer view's getContext when inflating and
     * loading images.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder>{

        private ArrayList<ClassStudentCompetetionBean> mListData =null;

        MyRecyclerViewAdapter(ArrayList<ClassStudentCompetetionBean> list){
            mListData =list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.class_video_compete_template_recycle_item, parent, false));
            ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
            // viewType equals the position, so only the first card takes this branch. Position 0
            // becomes 312 dp wide with a 14 dp left inset, while position 3, for example, becomes
            // 298 dp with no padding.
            if(viewType == 0){
                params.width = DataTools.dip2px(getContext(), 312);
                viewHolder.itemView.setPadding(DataTools.dip2px(getContext(), 14), 0, 0, 0);
            }else{
                params.width = DataTools.dip2px(getContext(), 298);
                viewHolder.itemView.setPadding(0, 0, 0, 0);
            }
            viewHolder.itemView.setLayoutParams(params);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // mListData is non-null whenever a position is bound, because getItemCount reports 0
            // for a null list.
            final ClassStudentCompetetionBean bean = mListData.get(position);
            Bundle bundle = new Bundle();
            // The target size is 288 by 172 scaled by the config density. For example, a density
            // of 3 requests 864 by 516 pixels.
            bundle.putInt("width", (int) (VivaApplication.config.getDensity() * 288));
            bundle.putInt("height", (int) (VivaApplication.config.getDensity() * 172));
            GlideUtil.loadRoundImage(getContext(), bean.getFeedlistImg(), holder.ivImg, bundle);
            bundle.clear();
            holder.tvTitle.setText(bean.getName());

            // A new listener is set on each bind, so a reused holder opens the competition for the
            // bean bound now.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CompetitionActivity.invoke(getContext(), bean.rallyId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mListData == null || mListData.isEmpty() ? 0 : mListData.size();
        }


        public void notifyData(ArrayList<ClassStudentCompetetionBean> list){
            this.mListData = list;
            // notifyDataSetChanged rebinds every item, because the old and new lists are not
            // compared.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each position its own view type, which lets
            // onCreateViewHolder size the first card differently. It also means holders are only
            // reused for the same position.
            return position;
        }

        class MyViewHolder extends RecyclerView.ViewHolder{

            private ImageView ivImg;
            private TextView tvTitle;

            MyViewHolder(View itemView) {
                super(itemView);
                ivImg = itemView.findViewById(R.id.class_video_recycle_item_img);
                tvTitle = itemView.findViewById(R.id.class_video_recycle_item_text);
            }
        }
    }
}
