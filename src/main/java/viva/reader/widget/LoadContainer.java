/*
 * Shows a loading spinner, a network-error panel, an empty-data panel and a coupon input row, all
 * declared as children of this container in the layout, and callers switch them with the show and
 * hide methods. onFinishInflate looks up each child once, so every setter depends on those views
 * having been inflated inside this container. Taps on the error panel's text or image go to
 * OnReloadListener. The coupon submit button passes the trimmed input to CouponsEditInputListener.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class LoadContainer extends RelativeLayout implements View.OnClickListener
{ 
	private Context mContext;
	private OnReloadListener onReloadListener;
	
    private LinearLayout mConnectionFailedLayout;
    private RelativeLayout mProgressLayout;
    private LinearLayout noDataLayout;
    private TextView tvErrorTip;
    private TextView noDataText;
    private TextView networkErrorFlushBtn;
    private ImageView networkErrorImage;
    
    /**
     * The coupon input row, shown or hidden as a whole by setIsShowCouponsEditView.
     */
    private View pay_sale_edit;
    private TextView submit;
    private EditText editText;
    private CouponsEditInputListener couponsEditInputListener;
	public LoadContainer(Context context) {
		super(context);
		mContext = context;
	}
	public LoadContainer(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
	}

	public LoadContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		/**只在非InEditMode时加载布局**/
		if(isInEditMode()){
			return;
		}
		bindView();
	}

	/**
	 * Each lookup must find its id among this container's children, or the next call on that view
	 * throws NullPointerException. The error tip text is set here, so any text given in the layout
	 * XML is replaced.
	 */
	private void bindView() {
		
		pay_sale_edit = findViewById(R.id.pay_sale_edit);
		submit = (TextView) findViewById(R.id.pay_sale_top_edit_submit);
		editText = (EditText) findViewById(R.id.pay_sale_top_edit_edit);
		
	    mProgressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
	    mConnectionFailedLayout = (LinearLayout) findViewById(R.id.layout_connection_failed);
	        
	    networkErrorFlushBtn = (TextView) findViewById(R.id.discover_net_error_flush_text);
	    tvErrorTip = (TextView) findViewById(R.id.discover_net_error_network_text);
	    tvErrorTip.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
	    networkErrorImage = (ImageView) findViewById(R.id.discover_net_error_image);
        
	    noDataLayout = (LinearLayout) findViewById(R.id.no_data_empty);
	    noDataText = (TextView) findViewById(R.id.no_data_text);
	    	    
	    // The refresh text and the error image share this class as their listener, so onClick
	    // sends both to the same reload callback.
	    networkErrorFlushBtn.setOnClickListener(this);
	    networkErrorImage.setOnClickListener(this);
	    submit.setOnClickListener(this);
	}
	
	public void setIsShowCouponsEditView(boolean isShowCouponsEditView){
		if(isShowCouponsEditView){
			pay_sale_edit.setVisibility(View.VISIBLE);
		}else{
			pay_sale_edit.setVisibility(View.GONE);
		}
	}
	
	public void setNoDataText(int text) {
		noDataText.setText(getResources().getString(text));
	}
	
	public void setNoDataText(String text) {
		noDataText.setText(text);
	}

	public void showLoading()
	{
	    mProgressLayout.setVisibility(View.VISIBLE);
	}
	
	public void hiddenLoading()
	{
	    mProgressLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The empty panel and the connection-failed panel are kept mutually exclusive. The loading
	 * layout is left as it is, so callers hide it separately with hiddenLoading.
	 */
	public void showNoDataLayout()
	{
	    noDataLayout.setVisibility(View.VISIBLE);
	    mConnectionFailedLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Each call adds the child again, so two calls put two views in the panel, and a child that
	 * already has a parent makes addView throw IllegalStateException. The child is centred
	 * horizontally, with a 10 dp top margin converted to pixels by AndroidUtil.dip2px.
	 */
	public void showNoDataLayout(View child) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = AndroidUtil.dip2px(getContext(), 10.0F);
		noDataLayout.addView(child, params);
		noDataLayout.setVisibility(View.VISIBLE);
		mConnectionFailedLayout.setVisibility(View.GONE);
	}
	
	public void showConnectionFailedLayout()
	{
	    mConnectionFailedLayout.setVisibility(View.VISIBLE);
	    noDataLayout.setVisibility(View.GONE);
	}
	
	public void hiddenNoDataAndConnectionFailedLayout()
	{
	    mConnectionFailedLayout.setVisibility(View.GONE);
	    noDataLayout.setVisibility(View.GONE);
	}

	
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 	case R.id.discover_net_error_flush_text:
		 	case R.id.discover_net_error_image:
			   // With no listener set, the tap does nothing.
			   if(onReloadListener != null)
			    	onReloadListener.onReload();
			break;
		 	case R.id.pay_sale_top_edit_submit:
		 		// Input such as "  ABC  " reaches the listener as "ABC". Text that
		 		// StringUtil.isEmpty rejects after trimming is dropped without a callback.
		 		String name = editText.getText().toString().trim();
				if(!StringUtil.isEmpty(name)){
					if(couponsEditInputListener != null){
						couponsEditInputListener.getEditInputText(name);
					}
				}
		 		break;
		 }
	}

	public static interface OnReloadListener{
		public void onReload();
	}

	public OnReloadListener getOnReloadListener() {
		return onReloadListener;
	}

	public void setOnReloadListener(OnReloadListener onReloadListener) {
		this.onReloadListener = onReloadListener;
	}
	
	public  interface CouponsEditInputListener{
		public void getEditInputText(String input);
	}
	
	public CouponsEditInputListener getCouponsEditInputListener() {
		return couponsEditInputListener;
	}
	public void setCouponsEditInputListener(
			CouponsEditInputListener couponsEditInputListener) {
		this.couponsEditInputListener = couponsEditInputListener;
	}
}
