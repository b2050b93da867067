/*
 * Shows a group header row made of a top view, a label icon and a title, inflated from
 * layout_record_set_group_header. setData picks the title color and the icon from the album count,
 * edit mode and open state. setTopViewVisibility changes only the top view.
 */
package viva.reader.recordset.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.util.StringUtil;

public class RecordSetGroupHeaderLayout extends LinearLayout{
    
    private Context mContext = null;
    private View mRootView = null;
    private View mTopView = null;
    private ImageView mGroupLabelIv = null;
    private TextView mGroupTitleTv = null;
    
    public RecordSetGroupHeaderLayout(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public RecordSetGroupHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }
    
    private void initViews(){
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.layout_record_set_group_header, null);
        mTopView = mRootView.findViewById(R.id.view_top);
        mGroupLabelIv = (ImageView)mRootView.findViewById(R.id.iv_group_label);
        mGroupTitleTv = (TextView)mRootView.findViewById(R.id.tv_group_title);
        addView(mRootView);
    }
    
    public void setTopViewVisibility(int visibility){
        mTopView.setVisibility(visibility);
    }
    
    /**
     * Sets the gray title and the open icon whatever the group's state; a later setData call
     * replaces both.
     */
    public void  setGroupHeaderLabelIv(){
        mGroupTitleTv.setTextColor(Color.parseColor("#999999"));
        mGroupLabelIv.setImageResource(R.drawable.ic_group_open_normal);
    }
    
    public void setData(int albumCount, String tabName, boolean isEditModel, boolean isOpened){
        
        // A name that StringUtil.isNullOrEmpty rejects keeps the title already shown, which
        // matters when the header is bound again.
        if(!StringUtil.isNullOrEmpty(tabName)){
            mGroupTitleTv.setText(tabName);
        }
        // Only a group with a positive count in edit mode gets the dark title and an open or
        // closed icon. A group outside edit mode, or with a count of zero or less, gets the
        // half-transparent gray (alpha 0x80) and the disabled closed icon.
        if(albumCount > 0){
            if(isEditModel){// 编辑模式
                mGroupTitleTv.setTextColor(getResources().getColor(R.color.color_333333));
                if(isOpened){
                    mGroupLabelIv.setImageResource(R.drawable.ic_group_open_normal);
                }else{
                    mGroupLabelIv.setImageResource(R.drawable.ic_group_close_normal);
                }
            }else{
                mGroupTitleTv.setTextColor(Color.parseColor("#80999999"));
                mGroupLabelIv.setImageResource(R.drawable.ic_group_close_disabled);
            }
        }else{// 数量为0
            mGroupTitleTv.setTextColor(Color.parseColor("#80999999"));
            mGroupLabelIv.setImageResource(R.drawable.ic_group_close_disabled);
        }
    }

}
