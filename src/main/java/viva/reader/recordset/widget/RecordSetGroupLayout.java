/*
 * Lays out a row of up to three RecordSetItemLayout covers and fills them from either a
 * RecordSetGroup or the first three AlbumSets of a TopicBlock. onFinishInflate sets the row's side
 * margins by the type of the hosting activity context. It then sizes every cover to a third of the
 * remaining width at a 216:288 ratio and spaces the middle cover from its neighbours. Both setData
 * methods hide any slot with no data and pass edit mode, listener and typeface on to each cover
 * they show.
 */
package viva.reader.recordset.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.mine.activity.AccountActivity;
import viva.reader.mine.activity.CollectionActivity;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.recordset.activity.UserCreateAlbumListActivity;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.RecordSetGroup;

public class RecordSetGroupLayout extends LinearLayout{
	
	private Context mContext = null;
	
    public RecordSetGroupLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }
    
    public RecordSetGroupLayout(Context context) {
        super(context);
        mContext = context;
    }

    public RecordSetGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    private RecordSetItemLayout mLeftItemLayout;
    private RecordSetItemLayout mMiddleItemLayout;
    private RecordSetItemLayout mRightItemLayout;
    
    /**
     * Relies on the inflated children, so it runs from onFinishInflate. The margin must be set
     * before the width is calculated, because the calculation reads it back from parentLP.
     */
    private void initViews(){
    	// 动态计算左右外边距
        LinearLayout layoutContainer = (LinearLayout)findViewById(R.id.ll_layout_record_set_group);
        LayoutParams parentLP = (LayoutParams)layoutContainer.getLayoutParams();
        int margin = 0;
        // The context is matched against the activity classes in this order, and a context that is
        // none of them gets no side margin.
        margin = (mContext instanceof UserCreateAlbumListActivity) ? getResources().getDimensionPixelSize(R.dimen.record_set_list_activity_left_and_right_margin)   // 个人创建杂志列表界面
                :((mContext instanceof PersonalHomePageActivity) || (mContext instanceof AccountActivity)) ? getResources().getDimensionPixelSize(R.dimen.record_set_tab_left_and_right_margin)									// 个人首页界面
                :(mContext instanceof CollectionActivity) ? getResources().getDimensionPixelSize(R.dimen.dimen_10)	// 个人我的收藏界面
                : 0;
        parentLP.leftMargin = margin;
        parentLP.rightMargin = margin;
        layoutContainer.setLayoutParams(parentLP);
    	
        mLeftItemLayout = (RecordSetItemLayout)findViewById(R.id.layout_item_left);
        mMiddleItemLayout = (RecordSetItemLayout)findViewById(R.id.layout_item_middle);
        mRightItemLayout = (RecordSetItemLayout)findViewById(R.id.layout_item_right);
        // 动态计算封面大小
        int screenWidth = VivaApplication.config.getWidth();
        int widthMid = getResources().getDimensionPixelSize(R.dimen.record_set_margin_between_margins);
        // parentPadding * 2 + widthMid * 2 为总间距,除以3则得到封面X轴方向大小值
        int layoutWidth = (screenWidth - parentLP.leftMargin * 2 - widthMid * 2) / 3;	// 封面宽度
        // Keeps a 216:288 ratio, e.g. 330 * 288 / 216 = 440 px; multiplying before dividing limits
        // the rounding loss.
        int layoutHeight = layoutWidth * 288 / 216;	// 封面高度
        // 左边封面
        mLeftItemLayout.setItemWidthAndHeight(layoutWidth, layoutHeight);
        // 中间封面
        mMiddleItemLayout.setItemWidthAndHeight(layoutWidth, layoutHeight);
        // 右边封面
        mRightItemLayout.setItemWidthAndHeight(layoutWidth, layoutHeight);
        
        LayoutParams lp = (LayoutParams)mMiddleItemLayout.getLayoutParams();
        // Only the middle cover gets the gap, on both sides, which yields the two gaps counted in
        // the width formula.
        lp.leftMargin = widthMid;
        lp.rightMargin = widthMid;
        mMiddleItemLayout.setLayoutParams(lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        initViews();
    }

    /**
     * 设置用户数据
     * @param mode 杂志集模型
     * @param listener 操作监听回调接口
     */
    public void setData(RecordSetGroup mode, boolean isEditModel, RecordSetItemLayout.OnOperateRecordListener listener, Typeface typeface){
    	// A null group returns without touching the slots, so a reused row keeps its previous
    	// covers.
    	if(mode == null){
    		return;
    	}
    	if(mode.getLeftSet() != null){
    		mLeftItemLayout.setVisibility(View.VISIBLE);
    		mLeftItemLayout.setData(mode.getLeftSet(), isEditModel, listener, typeface);
    	}else{
    		mLeftItemLayout.setVisibility(View.GONE);
    	}
    	
    	if(mode.getMiddleSet() != null){
    		mMiddleItemLayout.setVisibility(View.VISIBLE);
    		mMiddleItemLayout.setData(mode.getMiddleSet(), isEditModel, listener, typeface);
    	}else{
    		mMiddleItemLayout.setVisibility(View.GONE);
    	}
    	
    	if(mode.getRightSet() != null){
    		mRightItemLayout.setVisibility(View.VISIBLE);
    		mRightItemLayout.setData(mode.getRightSet(), isEditModel, listener, typeface);
    	}else{
    		mRightItemLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * 设置widget数据
     * @param recordSetBlock 杂志集模型
     * @param listener 操作监听回调接口
     */
    public void setData(TopicBlock recordSetBlock, boolean isEditModel, RecordSetItemLayout.OnOperateRecordListener listener, Typeface typeface){
    	if(recordSetBlock == null){
    		return;
    	}
    	// Entries past index 2 are ignored, and a null entry hides just its own slot.
    	List<AlbumSet> albumSets = recordSetBlock.getAlbumSetList();
    	// A null or empty list also leaves the previous covers in place.
    	if(albumSets == null || albumSets.size() == 0){
    		return;
    	}
    	
    	AlbumSet leftSet = albumSets.get(0);
    	if(leftSet == null){
    		mLeftItemLayout.setVisibility(View.GONE);
    	}else{
    		mLeftItemLayout.setVisibility(View.VISIBLE);
    		mLeftItemLayout.setData(leftSet, isEditModel, listener, typeface);
    	}
    	
    	// Shorter lists hide the slots they cannot fill and return, so get is never called past
    	// the end of the list.
    	if(albumSets.size() == 1){
    		mMiddleItemLayout.setVisibility(View.GONE);
    		mRightItemLayout.setVisibility(View.GONE);
    		return;
    	}
    	
    	AlbumSet middleSet = albumSets.get(1);
    	if(middleSet == null){
    		mMiddleItemLayout.setVisibility(View.GONE);
    	}else{
    		mMiddleItemLayout.setVisibility(View.VISIBLE);
    		mMiddleItemLayout.setData(middleSet, isEditModel, listener, typeface);
    	}
    	
    	if(albumSets.size() == 2){
    		mRightItemLayout.setVisibility(View.GONE);
    		return;
    	}
    	AlbumSet rightSet = albumSets.get(2);
    	if(rightSet == null){
    		mRightItemLayout.setVisibility(View.GONE);
    	}else{
    		mRightItemLayout.setVisibility(View.VISIBLE);
    		mRightItemLayout.setData(rightSet, isEditModel, listener, typeface);
    	}
    }
    
}
