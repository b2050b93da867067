/*
 * Shows the current user's downloaded magazines and the toolbar and menus around them. onCreate
 * starts LoadDataTask, which rewrites magazine rows in the content provider off the main thread
 * and then reapplies the saved sort order. It also attaches DownloadContentFragment and registers
 * RefreshReceiver. Toolbar buttons open popups and a sort dialog whose choices call into the
 * fragment. Broadcasts received by RefreshReceiver update the toolbar and the selectedCount,
 * totalCount and hasDownloads fields, and the popups read those fields each time they are built.
 * interceptBack decides whether a back key-up finishes the activity or goes to the default
 * handling.
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.download.BackgroundSettingFragment;
import viva.reader.fragment.download.DownloadContentFragment;
import viva.reader.meta.Login;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.OrderBigHelper;
import viva.reader.util.SharedPreferencesUtil;

/**
 * Acts as the fragment's CallBack, so the fragment can call setDeleteTextColor and closeEdit
 * directly besides sending broadcasts.
 */
public class DownloadActivity extends BaseFragmentActivity implements DownloadContentFragment.CallBack {
	public static final String TAG="DownloadActivity";
	 /**
	  * Created in onCreate before initViews, because every click listener wired there and the
	  * receiver call into it without a null check.
	  */
	 DownloadContentFragment contentFragment=null;
	 LinearLayout settingLayout=null,downloadLayout=null;
	 ImageButton findButton=null,settingButton=null,deleteButton=null,selectButton=null;
	 RelativeLayout deleteNumLayout=null;
	 ImageView deleteNumCancel=null;
	 TextView deleteNumText=null;
	 Button backButton=null;
	 /**
	  * Mirrors the selected state last given to deleteButton through setDeleteTextColor.
	  */
	 boolean deleteSelected=false;
	 private RefreshReceiver refreshReceiver=null;
	 private Boolean pending = false;
	 Dialog orderDialog;
	 RadioButton orderTimeRadio;
	 RadioButton orderTypeRadio;
     TextView orderTimeText;
     TextView orderTypeText;
     /**
      * Decides whether the edit popup enables its sort and delete entries. It is set from a row
      * count in onCreate and changed by "asd" broadcasts.
      */
     Boolean hasDownloads = true;
     /**
      * While true, a back key-up finishes the activity. changeBac and the "asss" broadcast can
      * clear it, and onKeyUp sets it back to true after passing one key-up through.
      */
     boolean interceptBack = true;
     /**
      * Number of the user's rows whose type is not "22", refreshed on each "asd" broadcast. It
      * stays 0 until the first one arrives.
      */
     int totalCount = 0;
	 /**
	  * Starts this activity from any context with an explicit intent and no extras.
	  */
	 public static void invoke(Context context ){
			Intent intent = new Intent();
			intent.setClass(context, DownloadActivity.class);
			context.startActivity(intent);
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Passing 0 for both animations turns off the transition; finish does the same on the way
        // out.
        overridePendingTransition(0, 0);
		// This global flag stays true from here until finish clears it.
		VivaApplication.config.isDownloaderPage=true;
		// onPostExecute runs on the main thread only after onCreate has returned, so
		// contentFragment, assigned on the next line, is set by the time refreshOrder uses it.
		new LoadDataTask(this).execute();
		contentFragment=new DownloadContentFragment();
		setContentView(R.layout.activity_download);
		initViews();	
        // The login id is turned into a string by concatenation so it can be a selection argument.
        String uid = Login.getLoginId(VivaApplication.getAppContext())+"";
        Cursor cr;
        cr = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, "user_id =?", new String[]{uid}, null);
        
        // Any row at all for this user, of any type, counts as having downloads.
        if (cr.getCount() <= 0) {
        	hasDownloads = false;
        }else {
        	hasDownloads = true;
        }
        cr.close();
       //注册广播 
        IntentFilter intentFilter = new IntentFilter("refence"); 
        intentFilter.addAction("asd");
        intentFilter.addAction("asss");
        intentFilter.addAction("deleteee");
        intentFilter.addAction("background");
        refreshReceiver = new RefreshReceiver(); 
        // Registered on the activity, so it must be unregistered before the activity goes away.
        // finish and onDestroy both try, and nulling the field stops the second call.
        registerReceiver(refreshReceiver, intentFilter); 
        AppUtil.showBlackBackground(this);
	}

	/**
	 * Must run after setContentView, since it looks views up by id. It wires every toolbar button
	 * and adds the fragment last.
	 */
	private void initViews() {
		settingLayout=(LinearLayout) findViewById(R.id.activity_download_shezhi_linear);
		downloadLayout=(LinearLayout) findViewById(R.id.activity_download_linear);
		deleteNumLayout=(RelativeLayout) findViewById(R.id.delete_num);
		deleteNumCancel=(ImageView) findViewById(R.id.delete_num_cancel);
		deleteNumText=(TextView) findViewById(R.id.delete_num_num);
		// Leaves multi-select: the fragment drops its selection and hides its checkboxes, and the
		// toolbar goes back to the download bar with the back button.
		deleteNumCancel.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	contentFragment.cancelMultSelect();
                settingLayout.setVisibility(View.GONE);
                deleteNumLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                contentFragment.setVisibilityItemCheckBox(View.GONE);
                backButton.setVisibility(View.VISIBLE);
            }  
        });  
		// The select popup offers delete-selected and select-all, gated by selectedCount and
		// totalCount.
		selectButton=(ImageButton) findViewById(R.id.activity_download_shezhi_shezhi);
		selectButton.setOnClickListener(new OnClickListener() {
			@Override  
			public void onClick(View v1) { 
				openPop();
			}
		});
		
		deleteButton=(ImageButton) findViewById(R.id.activity_download_shezhi_delete);
		deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((DownloadContentFragment)contentFragment).deleteMagazine();
			}
		});
		// The edit popup offers sort, delete mode and background change.
		settingButton=(ImageButton) findViewById(R.id.activity_download_shezhi);
		settingButton.setOnClickListener(new OnClickListener() {
			  
            @Override  
            public void onClick(View v) { 
        		openEditMode();
            }  
        }); 
		findButton=(ImageButton) findViewById(R.id.activity_download_find);
		findButton.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) { 
            	tofind();
            }  
        }); 
		
		// The back button finishes directly and does not look at interceptBack.
		backButton=(Button) findViewById(R.id.activity_download_back_textView);
		backButton.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {
            	finish();
            }  
        }); 
		addContentFragment();
	}
	/**
	 * Unregisters the receiver and clears the global page flag before the superclass finishes.
	 * Back-button and back-key exits both come through here.
	 */
	@Override
	public void finish() {
		if(refreshReceiver!=null){
			  unregisterReceiver(refreshReceiver);
			  refreshReceiver = null;
			  }
		VivaApplication.config.isDownloaderPage=false;
		super.finish();
        overridePendingTransition(0, 0);
	}
	
	/**
	 * Covers destruction without finish, such as a system-initiated teardown; the null check skips
	 * the receiver if finish already removed it.
	 */
	@Override  
    protected void onDestroy() { 
		if(refreshReceiver!=null){ 
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
			}
        super.onDestroy();  
}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	return super.onKeyDown(keyCode, event);  
	}  	  


	/**
	 * With interceptBack true, a back key-up calls finish and any other key is swallowed; both
	 * return false. With it false, one key-up goes to the superclass and the flag is restored. For
	 * example, after changeBac only the next key-up reaches super.onKeyUp, and the following one
	 * finishes the activity.
	 */
	@Override  
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if(interceptBack){
		switch (keyCode) {  
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
				
			default:  
			break;  
		}  
		return ret;  
		}else{
			 interceptBack = true;
			return super.onKeyUp(keyCode, event);
		}
	
	}
	public void openEditMode(){
		showEditPopup(this,settingButton);
		
	}
	
   /**
    * Set from the "a" extra of an "asd" broadcast. 0 disables delete, -1 clears hasDownloads, and
    * otherwise it is compared with totalCount.
    */
   int selectedCount;
   /**
    * Set from the "b" extra of an "asd" broadcast. 0 and -2 both close edit mode and differ only
    * in the hasDownloads value they leave.
    */
   int actionState;
   
	public void openPop(){
		showSelectPopup(this,selectButton);
	}
	/**
	 * selectButton is passed along as parent, but showOrderDialog shows a dialog and does not
	 * place it relative to that view.
	 */
	public void openOrder() {
		showOrderDialog(this,selectButton);
	}

	
	/**
	 * Runnable posted by tofind that opens MagazineStoreSelectFragmentActivity from the stored
	 * activity.
	 */
	class EmptyImageClickListener implements Runnable{
		private Activity activity;
		public EmptyImageClickListener(Activity activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void run() {
			MagazineStoreSelectFragmentActivity.invoke((Activity) activity);
		}
	}
	/**
	 * The Handler is bound to the calling thread's looper, so the store opens on the main thread
	 * about 200 ms after the tap.
	 */
	public void tofind() {
		Handler handler=new Handler();
		handler.postDelayed(new EmptyImageClickListener(this), 200);
	}
	/**
	 * Full exit from delete mode. Unlike closeEdit, it also hides the count bar, shows the back
	 * button and has the fragment cancel its selection through clickButtonCancel.
	 */
	public void  closeEditMode(){
		setDeleteTextColor(false);
		settingLayout.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.VISIBLE);
		deleteNumLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
	    contentFragment.setVisibilityItemCheckBox(View.GONE);
	    contentFragment.clickButtonCancel();
	    
	}
	/**
	 * Builds a fresh popup on each call. A background drawable together with focusable and
	 * outside-touchable lets a touch outside dismiss it.
	 */
	private void showEditPopup(Context context, View parent) {
		  
	    LayoutInflater layoutInflater = (LayoutInflater)context  
	    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
	   View view = layoutInflater.inflate(R.layout.mypopwindow,null,false);  
	    final PopupWindow pop = new PopupWindow(view);  	
	    pop.setWidth(LayoutParams.WRAP_CONTENT);
	    pop.setHeight(LayoutParams.WRAP_CONTENT);
	    pop.setFocusable(true);
	    pop.setBackgroundDrawable(new BitmapDrawable());
	    pop.setOutsideTouchable(true);
	    TextView orderButton=(TextView) view.findViewById(R.id.activity_download_order);
	    TextView deleteButton=(TextView) view.findViewById(R.id.activity_download_delete);
	    TextView changeButton=(TextView) view.findViewById(R.id.activity_download_change);
        // The sort and delete entries get listeners only when the user has downloads; otherwise
        // they are greyed and made unclickable, while the background entry works either way.
        if (hasDownloads) {
	    orderButton.setClickable(true);
	    deleteButton.setClickable(true);
        // The sort entry is handled by TrackListConsumer, which receives this activity and the
        // popup.
        orderButton.setOnClickListener(new TrackListConsumer(this, pop));
	    deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    deleteClick();
				pop.dismiss();
			}
		});
		
        }else {
        	orderButton.setTextColor(Color.parseColor("#6E6E6E"));
    	    deleteButton.setTextColor(Color.parseColor("#6E6E6E"));
    	    orderButton.setClickable(false);
    	    deleteButton.setClickable(false);
		
        }
        changeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeBac();
				pop.dismiss();
			}
		});
	    int[] location = new int[2];  
	    parent.getLocationOnScreen(location);
	    // x is the parent's right edge. pop.getHeight() returns the WRAP_CONTENT value set above,
	    // which is -2, so y is two pixels below the parent's top. For example, a parent at (600,
	    // 40) that is 80 wide puts the popup at (680, 42).
	    pop.showAtLocation(parent, Gravity.NO_GRAVITY, location[0]+parent.getWidth(), location[1]-pop.getHeight());  
	     	
	}
   /**
    * Called by the fragment and by both close paths; deleteButton is the toolbar ImageButton
    * field, not the popup's TextView.
    */
   @Override
   public void setDeleteTextColor(boolean selected){
	   deleteSelected=selected;
	   deleteButton.setSelected(selected);
   }
  /**
   * Enters delete mode: the count bar and setting bar replace the download bar and back button.
   * Checkboxes are set INVISIBLE, so they keep their space until the fragment shows them.
   */
  public void deleteClick(){
		settingLayout.setVisibility(View.VISIBLE);
		deleteNumLayout.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		contentFragment.setVisibilityItemCheckBox(View.INVISIBLE);
	     	
	}
  /**
   * Same as deleteClick but goes through setVisibilityItemCheckBox2; it is reached from the
   * "deleteee" broadcast.
   */
  public void deleteClick2(){
	  settingLayout.setVisibility(View.VISIBLE);
	  deleteNumLayout.setVisibility(View.VISIBLE);
	  backButton.setVisibility(View.GONE);
	  downloadLayout.setVisibility(View.GONE);
	  contentFragment.setVisibilityItemCheckBox2(View.INVISIBLE);
  }
  /**
   * Clears interceptBack first, so the next back key-up reaches the default handling while the
   * background panel is up.
   */
  public void changeBac(){
	  interceptBack = false;
	  BackgroundSettingFragment.showSettingPanel(true, getSupportFragmentManager(), this,"DownloadActivity");
  }
	/**
	 * A new dialog is built on every call; its width is the configured screen width minus 10
	 * pixels.
	 */
	private void showOrderDialog(Context context, View parent) {
		orderDialog=new Dialog(this, R.style.person_info_dialog);
		orderDialog.setContentView(R.layout.activity_download_order);
		WindowManager.LayoutParams attributes = orderDialog.getWindow().getAttributes();
		attributes.width=VivaApplication.config.getWidth()-10;
		orderDialog.getWindow().setAttributes(attributes);
		
		orderTimeRadio=(RadioButton) orderDialog.findViewById(R.id.activity_download_order_time_radio);
		orderTypeRadio=(RadioButton) orderDialog.findViewById(R.id.activity_download_order_leixing_radio);
		orderTimeText=(TextView) orderDialog.findViewById(R.id.activity_download_order_time_text);
		orderTypeText=(TextView) orderDialog.findViewById(R.id.activity_download_order_leixing_text);
	
		// 1 means time order and 2 means type order. Any other stored value leaves both radios as
		// the layout defines them.
		int type = SharedPreferencesUtil.getOrder(context);
		if(type == 1){
			orderTimeRadio.setChecked(true);
			orderTypeRadio.setChecked(false);
		}else 
			if (type == 2) {
				orderTimeRadio.setChecked(false);
				orderTypeRadio.setChecked(true);
			}
		// All four controls do the same three steps: sort the fragment, move the radio check, and
		// store the choice so refreshOrder can reapply it next time.
		orderTimeText.setOnClickListener(new OnClickListener() {
			   
		        @Override  
		        public void onClick(View v) {
		        	contentFragment.aaTime();
		        	orderTimeRadio.setChecked(true);
					orderTypeRadio.setChecked(false);
					SharedPreferencesUtil.setOrder(DownloadActivity.this,1);
		            }  
		        }); 
		orderTypeText.setOnClickListener(new OnClickListener() {
			   
		        @Override  
		        public void onClick(View v) { 
		        	contentFragment.aaType();
		        	orderTimeRadio.setChecked(false);
					orderTypeRadio.setChecked(true);
					SharedPreferencesUtil.setOrder(DownloadActivity.this,2);
		            }  
		        }); 
		orderTimeRadio.setOnClickListener(new OnClickListener() {
			   
	        @Override  
	        public void onClick(View v) { 
	        	contentFragment.aaTime();
	        	orderTimeRadio.setChecked(true);
				orderTypeRadio.setChecked(false);
				SharedPreferencesUtil.setOrder(DownloadActivity.this,1);
	            }  
	        }); 
		orderTypeRadio.setOnClickListener(new OnClickListener() {
		   
	        @Override  
	        public void onClick(View v) { 
	        	contentFragment.aaType();
	        	orderTimeRadio.setChecked(false);
				orderTypeRadio.setChecked(true);
				SharedPreferencesUtil.setOrder(DownloadActivity.this,2);
	            }  
	        }); 
	   orderDialog.show();
	}
	/**
	 * Built fresh on each call from the counts last broadcast. Before any "asd" broadcast both
	 * counts are 0, so both entries start disabled.
	 */
	private void showSelectPopup(Context context, View parent) {
		  
	    LayoutInflater layoutInflater = (LayoutInflater)context  
	    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
	   View view = layoutInflater.inflate(R.layout.myselectpopwindow,null,false);  
	    final PopupWindow pop = new PopupWindow(view);  	
	    pop.setWidth(LayoutParams.WRAP_CONTENT);
	    pop.setHeight(LayoutParams.WRAP_CONTENT);
	    pop.setFocusable(true);
	    pop.setBackgroundDrawable(new BitmapDrawable());
	    pop.setOutsideTouchable(true);
	    TextView selectAllButton=(TextView) view.findViewById(R.id.activity_download_select_all);
	    TextView selectButton=(TextView) view.findViewById(R.id.activity_download_select);
	    // Delete-selected is live only when something is selected; with a count of 0 it is greyed
	    // and gets no listener.
	    if(selectedCount==0){
	    	selectButton.setClickable(false);
	    	selectButton.setTextColor(Color.parseColor("#6E6E6E"));
	    }else {
	    	selectButton.setClickable(true);
	    	selectButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					contentFragment.deleteMagazine();
					pop.dismiss();
				}
			});
	  }
	    // Select-all is disabled once every counted row is selected, for example with "a" = 3 and
	    // totalCount = 3.
	    if(selectedCount ==totalCount){
	    	selectAllButton.setClickable(false);
	    	selectAllButton.setTextColor(Color.parseColor("#6E6E6E"));
	    }else {
	    	selectAllButton.setClickable(true);
	    	selectAllButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 contentFragment.selectAll();
					pop.dismiss();
				}
			});
	  }
	    int[] location = new int[2];  
	    parent.getLocationOnScreen(location);
	    pop.showAtLocation(parent, Gravity.NO_GRAVITY, location[0]+parent.getWidth(), location[1]-pop.getHeight());  
	     	
	}
	/**
	 * Adds the fragment under DownloadContentFragment.TAG into the activity_download_content
	 * container.
	 */
	private void addContentFragment(){
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.add(R.id.activity_download_content, contentFragment,DownloadContentFragment.TAG);
		tx.commit();
	}
	/**
	 * Lighter close used by the fragment: it resets the delete icon and bars but leaves the count
	 * bar and back button as they are.
	 */
	@Override
	public void closeEdit() {
		setDeleteTextColor(false);
		settingLayout.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.VISIBLE);
	    contentFragment.setVisibilityItemCheckBox(View.GONE);
	    
	}
	/**
	 * The fragment sees the result before the superclass does, since it was added directly and may
	 * not be reached otherwise.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		contentFragment.onActivityResult(requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
   /**
    * Runs on the main thread, so it can touch views directly. Each action is checked separately
    * rather than with else-if, but one intent carries only one action.
    */
   public class RefreshReceiver extends BroadcastReceiver { 
		   
        @Override 
        public void onReceive(Context context, Intent intent) { 
                String action = intent.getAction(); 
                if (TextUtils.isEmpty(action))
                        return; 
                if (action.equals("asd")) { 
                	// When the extra is missing, 111 is used, which falls into the "enable delete"
                	// branch below.
                	selectedCount = intent.getIntExtra("a", 111);
                	actionState = intent.getIntExtra("b", 111);
                	String uid = Login.getLoginId(VivaApplication.getAppContext())+"";     
                	// Rows with type "22" are left out of the total, so the denominator can be
                	// smaller than the onCreate count.
                	Cursor	cur = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, "user_id =? AND type !=?", new String[]{uid,"22"}, null);
                	totalCount = cur.getCount();
                	if (cur != null) {
                		cur.close();
                	}
                	// Shows the selection as a fraction, for example "2/5" for two of five rows.
                	deleteNumText.setText(selectedCount+"/"+totalCount);
                    // A count of -1 only clears hasDownloads and leaves the delete button's state
                    // and icon untouched.
                    if(selectedCount==0){
                    	deleteButton.setClickable(false);
                    	deleteButton.setImageResource(R.drawable.download_delete_2);
        	        }else if (selectedCount == -1) {
        	        	hasDownloads = false;
        	        }else {
        	        	deleteButton.setClickable(true);
                    	deleteButton.setImageResource(R.drawable.download_delete_1);
        	        }
                    // Both states close edit mode first. State 0 also marks the list empty and
                    // calls the fragment's nno, while -2 marks it non-empty.
                    if (actionState == 0) {
                    	closeEditMode();
                    	hasDownloads = false;
                    	contentFragment.nno();
                    }else if (actionState == -2) {
                    	closeEditMode();
                    	hasDownloads = true;
					}
                } 
                if (action.equals("asss")){
           	     // A missing "ass" extra turns interception back on.
           	     interceptBack = intent.getBooleanExtra("ass", true);
           } 
                if (action.equals("deleteee")) {
                	deleteClick2();
				}
                if (action.equals("background")) {
           	     // The background index defaults to 1 and is passed straight to the fragment.
           	     int backgrounds = intent.getIntExtra("ba", 1);
           	     contentFragment.changeBackground(backgrounds);
				}
                }  
        }  
	/**
	 * Runs three database passes in a fixed order: nno writes the placeholder row, referenceDB
	 * seeds and renames categories and fills derived columns, and referenceNode recomputes node
	 * ids. It then reapplies the sort on the main thread.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, Integer> {
		private Context context;

		LoadDataTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Void... paramArrayOfParams) {
		    nno();//清理杂志记录
			referenceDB();//判空，赋值位置
		    referenceNode();//类型赋值
			// The result is always null, so refreshOrder's argument carries no information.
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			refreshOrder(result);
		}
		
		/**
		 * Reapplies the stored order only when the user has at least one row; with none, the
		 * fragment is left unsorted.
		 */
		protected void refreshOrder(Integer result) {
			super.onPostExecute(result);

			String uid = Login.getLoginId(VivaApplication.getAppContext())+"";
			Cursor cr;
			cr = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, "user_id =?", new String[]{uid}, null);
			if (cr.getCount() != 0) {
				int type = SharedPreferencesUtil.getOrder(DownloadActivity.this);
				if (type == 1) {
					contentFragment.aaTime();
				}else if(type == 2){
					contentFragment.aaType();
				}
			}
			cr.close();
		}

	}
	/**
	 * Removes rows stored under user_id "0", then inserts one row whose every column is zero or
	 * empty, with user_id 0.
	 */
	public void nno(){
		VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.MAGAZINE_URI, "user_id =?", new String[]{"0"});
		ContentValues values = new ContentValues();
		values.put("brand_id", 0);
		values.put("brand_name", "");
		values.put("brand_period", 0);
		values.put("caption", "");
		values.put("desc",  0);
		values.put("download_time",  0);
		values.put("download_size", 0);
		values.put("download_status", 0);
		values.put("down_type",  0);
		values.put("file_size",  0);//文件信息
		values.put("file_uri",  0);
		values.put("file_url",  0);
		values.put("finish_time",  0);
		values.put("group_name",  0);
		values.put("id",0);
		values.put("img_uri",  0);
		values.put("img_url",  0);
		values.put("lastread_time",  0);
		values.put("mag_time",  0);
		values.put("node_id",  0);
		values.put("node_name",  0);
		values.put("page_count",  0);
		values.put("page_last_num ",  0);
		values.put("pv",  0);
		values.put("real_size",  0);
		values.put("size", 0);
		values.put("type", 0);
		values.put("user_id", 0);
		values.put("vmag_type",  0);
		VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.MAGAZINE_URI, values);		
	}
	/**
	 * On the first run (getFO false), seeds OrderBigHelper with thirteen name/id pairs, 1 through
	 * 13. Then, for each of the user's rows, it maps node_name onto the seeded names, stores the
	 * matching node_id, fills brand_id and real_size, and finally marks the seeding done with
	 * setFO.
	 */
	public void referenceDB() {
		if (!SharedPreferencesUtil.getFO(getApplicationContext())) {		
			new OrderBigHelper(this).insert(1, "时尚");
			new OrderBigHelper(this).insert(2, "新闻");
			new OrderBigHelper(this).insert(3, "娱乐");
			new OrderBigHelper(this).insert(4, "财经");
			new OrderBigHelper(this).insert(5, "生活");
			new OrderBigHelper(this).insert(6, "汽车");
			new OrderBigHelper(this).insert(7, "科技");
			new OrderBigHelper(this).insert(8, "旅游");
			new OrderBigHelper(this).insert(9, "摄影");
			new OrderBigHelper(this).insert(10, "悦读");
			new OrderBigHelper(this).insert(11, "体育");
			new OrderBigHelper(this).insert(12, "艺术");
			new OrderBigHelper(this).insert(13, "其他");
		}
        // Holds the first twelve seeded names. The thirteenth is the value written for any
        // node_name outside this list.
        List<String> s = new ArrayList<String>();
        s.add("时尚");
        s.add("新闻");
        s.add("娱乐");
        s.add("财经");
        s.add("生活");
        s.add("汽车");
        s.add("科技");
        s.add("旅游");
        s.add("摄影");
        s.add("悦读");
        s.add("体育");
        s.add("艺术");
		Cursor cr;
        String uid = Login.getLoginId(VivaApplication.getAppContext())+"";
        // Every update below writes through the provider while this cursor is still open and being
        // walked.
        cr = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, "user_id =?", new String[]{uid}, null);
        if (cr != null) {
            while (cr.moveToNext()) {
                if(cr.getString(cr.getColumnIndex("node_name")) !=null 
                		&& cr.getString(cr.getColumnIndex("node_name")).equals("互联网") ){  
                    //杂志类型从互联网改为科技
                        ContentValues  values = new ContentValues();                            
                         values.put("node_name", "科技");
                        String[] whereArgs = { String.valueOf("互联网") };
                        // These renames match on node_name alone, so they change rows of every
                        // user, not only uid.
                        VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name=?", whereArgs);
                }
                if(cr.getString(cr.getColumnIndex("node_name")) !=null 
                		&& cr.getString(cr.getColumnIndex("node_name")).equals("数码")){  
                    //杂志类型从数码改为科技
                         ContentValues  values = new ContentValues();                            
                         values.put("node_name", "科技");
                         String[] whereArgs = { String.valueOf("数码") };
                         VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name=?", whereArgs);
                }
                if(cr.getString(cr.getColumnIndex("node_name")) !=null 
                		&& cr.getString(cr.getColumnIndex("node_name")).equals("游戏") ){  
                     //杂志类型从游戏改为其他
                         ContentValues  values = new ContentValues();                            
                         values.put("node_name", "其他");
                         String[] whereArgs = { String.valueOf("游戏") };
                         VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name=?", whereArgs);
                }
                if(cr.getString(cr.getColumnIndex("node_name")) !=null
                		&& cr.getString(cr.getColumnIndex("node_name")).equals("特刊") ){  
                    //杂志类型从特刊改为其他
                        ContentValues  values = new ContentValues();                            
                        values.put("node_name", "其他");
                        String[] whereArgs = { String.valueOf("特刊") };
                        VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name=?", whereArgs);
                }
                if(cr.getString(cr.getColumnIndex("node_name")) !=null
                		&& !s.contains(cr.getString(cr.getColumnIndex("node_name")))){  
                    //不在列表中的杂志类型改为其他
                        ContentValues  values = new ContentValues();                            
                        values.put("node_name", "其他");
                        // Rows already holding the thirteenth name also match here and are
                        // rewritten to the same value.
                        String[] whereArgs = { String.valueOf(cr.getString(cr.getColumnIndex("node_name"))) };
                        VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name=?", whereArgs);
                }
                if(cr.getString(cr.getColumnIndex("node_name")) !=null){
                    String name = cr.getString(cr.getColumnIndex("node_name"));
                    // node_id comes from OrderBigHelper's lookup of the name, and the update is
                    // limited to this user's rows with that name.
                    int nodeId = new OrderBigHelper(getApplicationContext()).select(name);
                    ContentValues  values = new ContentValues();
                    values.put("node_id", nodeId);
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name =? AND user_id =?", new String[]{String.valueOf(name),uid});
                }
                   
                //赋值brand_id
                if(cr.getString(cr.getColumnIndex("brand_name")) != null){
                    PinyinConverter pinying = new PinyinConverter();
                    String brandName = cr.getString(cr.getColumnIndex("brand_name"));
                    // Han characters become toneless pinyin and everything is lowercased, so a
                    // brand name made only of Latin letters ends up as its lowercase form.
                    String english = pinying.toPinyin(brandName).toLowerCase(); 
                    ContentValues  values = new ContentValues();
                    values.put("brand_id", english);
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "brand_name =?", new String[]{brandName});
                }
                if (cr.getString(cr.getColumnIndex("id")) != null) {
					String id = cr.getString(cr.getColumnIndex("id"));
					ContentValues values = new ContentValues();
					// The id text is parsed as an int; an id that is not numeric throws
					// NumberFormatException on the background thread.
					values.put("real_size", Integer.parseInt(id));
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "id =? AND user_id =?", new String[]{id,uid});
				}
            }
        }
        cr.close();
        // Set only after the whole pass, so the seeding block runs again on the next load if this
        // pass throws first.
        SharedPreferencesUtil.setFO(getApplicationContext());
		}
	/**
	 * Second pass over the user's rows that recomputes node_id from node_name, after referenceDB
	 * has finished its renames.
	 */
	public void referenceNode() {
		Cursor cr;
        String uid = Login.getLoginId(VivaApplication.getAppContext())+"";
        cr = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, "user_id =?", new String[]{uid}, null);//执行查询所有列的表
        if (cr != null) {
            while (cr.moveToNext()) {
                if(cr.getString(cr.getColumnIndex("node_name")) !=null){
                    String name = cr.getString(cr.getColumnIndex("node_name"));
                    int nodeId = new OrderBigHelper(getApplicationContext()).select(name);
                    ContentValues  values = new ContentValues();
                    values.put("node_id", nodeId);
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name =? AND user_id =?", new String[]{String.valueOf(name),uid});
                }
            }
        cr.close();
        }
		}
	/**
	 * Converts Han characters to pinyin with pinyin4j, keeping only the first reading of each
	 * character.
	 */
	class PinyinConverter {  
		 
	    /** 
	     * 输出格式
	     */  
	    private HanyuPinyinOutputFormat format = null;  
	 
	    private String[] pinyinArray;  
	 
	    /**
	     * Built once per converter; only the tone type is changed from the library defaults.
	     */
	    public PinyinConverter() {  
	        format = new HanyuPinyinOutputFormat();
	      format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//设置无音
	        pinyinArray = null;  
	    }  
	    /** 
	     * 获得汉字的拼音的第一种读音，例如：重
	     *
	     * @return 返回拼音字符串或null（如果提供的字符不是汉字）
	     */  
	    public String pinyinOf(char c) {  
	        // pinyin4j returns null for a character it has no reading for, and this method passes
	        // that null on.
	        pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, format);  
	        return pinyinArray == null ? null : pinyinArray[0];  
	    }  
	    /** 
	     * 将字符串中的所有汉字转换为拼音，其他字符保持不变
	     */  
	    public String toPinyin(String str) {  
	        StringBuilder sb = new StringBuilder();  
	        String tempPinYin;  
	        // Each char is converted independently, so characters outside the basic plane, stored
	        // as two chars, are copied through unchanged, and mixed text keeps its non-Han
	        // characters in place.
	        for (int i = 0; i < str.length(); i++) {  
	            tempPinYin = pinyinOf(str.charAt(i));  
	            if (tempPinYin == null) {  
	                sb.append(str.charAt(i));  
	            } else {  
	                sb.append(tempPinYin);  
	            }  
	        }  
	        return  sb.toString();  
	    }
	}

}
