/*
 * Shows an empty-state panel: a tip text and an optional button inflated from
 * layout_empty_content, which forwards taps on the whole panel and on the button to one
 * OnEmptyLayoutClickListener. The views are built in the constructor, so setTip and setButtonTip
 * work right after construction. setListener may come before or after them, because the click
 * handlers read mListener only when a tap happens.
 */
package viva.reader.recordset.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.util.StringUtil;

public class EmptyLayout extends LinearLayout{
    
    private View mRootView = null;
    private Context mContext = null;
    private TextView mTipTv = null;
    private Button mTipBtn = null;
    private OnEmptyLayoutClickListener mListener = null;

    public EmptyLayout(Context context) {
        super(context);
        mContext = context;
        initViews();
    }
    
    public EmptyLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initViews();
    }
    
    private void initViews(){
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout_ attributes are not applied; addView
        // below gives it this LinearLayout's default parameters instead.
        mRootView = inflater.inflate(R.layout.layout_empty_content, null);
        mTipTv = (TextView)mRootView.findViewById(R.id.tv_tip);
        mTipBtn = (Button)mRootView.findViewById(R.id.btn_tip);
        
        mRootView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onEmptyClick();
                }
            }
            
        });
        
        addView(mRootView);
    }
    
    public void setListener(OnEmptyLayoutClickListener listener){
        mListener = listener;
    }
    
    public void setTip(String tip){
        // A tip that StringUtil.isEmpty rejects returns early and leaves the text view's
        // visibility and text as they were; a non-empty tip makes the view visible.
        if(!StringUtil.isEmpty(tip)){
            mTipTv.setVisibility(View.VISIBLE);
            mTipTv.setText(tip);
        }
    }
    
    public void setButtonTip(String btnTip){
        if(!StringUtil.isEmpty(btnTip)){
            mTipBtn.setVisibility(View.VISIBLE);
            mTipBtn.setText(btnTip);
            // The button listener is attached only here, so button taps reach onBtnClick only
            // after a non-empty button tip has been set.
            mTipBtn.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.onBtnClick();
                    }
                }
                
            });
        }
    }
    
   public interface OnEmptyLayoutClickListener{
       
       public void onEmptyClick();
       
       public void onBtnClick();
       
   }
}
