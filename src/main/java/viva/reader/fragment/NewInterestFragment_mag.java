/*
 * Shows the user's subscribed channels of one page type (interest, magazine or self-media) as a
 * draggable flow layout in the header of an expandable list, with tag groups of other channels
 * listed below it. onCreate takes the subscription list from the arguments, onCreateView builds
 * the views, resets per-session state and wires the adapters, and setAllTagModel or
 * rebuildTagModels copy the tag groups while moving already-subscribed items out of them. Turning
 * edit mode off calls exit(), which hands unsubscribeList to the user object and saves the
 * filtered list under the user id and page type. onResume's refreshShow reconciles the local list
 * with the user's current subscriptions. The static InterestConfig flags isEdited and isMove, plus
 * InterestConfig.mHandler, are shared with code outside this class and change what several
 * handlers do.
 */
package viva.reader.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.InterestManagerActivity;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.OtherInterestItemExpandableAdapter;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.MagazineActivity;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.OtherTagModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.IListener.IGotFocusListener;
import viva.reader.widget.IListener.IHeightChangeListener;
import viva.reader.widget.MyFragmentStatePagerAdapter;
import viva.reader.widget.flowlayout.DragFlowLayout;
import viva.reader.widget.flowlayout.FlowItemAdapter;

/**
 * 首页 订阅频道
 *
 */
public class NewInterestFragment_mag extends BaseFragment implements View.OnClickListener, IGotFocusListener,IHeightChangeListener{
	
    /**
     * Assigned from getActivity() in onCreate; resetState, filterValidSubscriptions, syncSubs,
     * exit and collectTypedSubscriptions all read it, so they need onCreate to have run first.
     */
    Context context;
    /**
     * Message code sent to the handler when the page is left, by the switch icon in onClick and by
     * the back key in onKeyDown.
     */
    public static final int BACK = 4;
    /**
     * Argument key whose value onCreate reads back as an ArrayList of Subscription.
     */
    public static final String KEY_INTEREST_DATA = "intrest_data_key";
    public static final String KEY_INTEREST_TAG = "intrest_tag_key";
    
    /**
     * Inflated apart from rootView and added in initAdapters as the expandable list's header, so
     * the flow layout scrolls together with the tag groups.
     */
    private View subscribedTagView; //showed tag area
    private RelativeLayout rootView;
    DragFlowLayout dragFlowLayout; //the single flow layout
    LinearLayout titleLayout; //title layout
    private ImageView switchIcon; //the icon to switch interest
    private ImageView editIcon; //edit icon
    private RelativeLayout interestView; 
    private LinearLayout searchLayout; //search layout
    
    OnGridItemMagazineClickListener magazineClickListener;
    

    FlowItemAdapter flowAdapter;
    OtherInterestItemExpandableAdapter expandableAdapter;
    private View loadingView;
    private TextView takeTitleText; //title tip
    
    
    ExpandableListView expandableListView;

    
    /**
     * The page type picks the fixed-slot count, the title text, the SharedPreferences key, and the
     * subscription type that syncSubs and collectTypedSubscriptions keep.
     */
    public static final int MANAGE_TYPE_INTEREST = 0x65;
    public static final int MANAGE_TYPE_MAG = 0x66;
    public static final int MANAGE_TYPE_SELFMEDIA = 0x67;
    public static final String TAG = NewInterestFragment_mag.class.getSimpleName();

    //用于分组显示订阅标签
    List<OtherTagModel> expandedTagModels = new ArrayList<OtherTagModel>();

    /**
     * Read in resetState and used by exit as the storage key for the saved list.
     */
    private int userId; //current userid
    List<OtherTagModel> allTagModels; //tags list
    //two list to cache the subscription data
    ArrayList<Subscription> subscriptions ; //current user's subs 
    /**
     * Recreated empty by every resetState; exit and saveSubscrition pass it to the user's
     * unSubscribeList and clear it only when that reports success.
     */
    ArrayList<Subscription> unsubscribeList; //subscriptions waiting to be unsubscribed
    /**
     * The one list object that filterValidSubscriptions returns, so each call clears the result of
     * the call before it.
     */
    private ArrayList<Subscription> filteredList; //filtered valid subscription items
    /**
     * Count of leading channels that can't be swapped. initViews sets it from the per-type
     * defaults and clamps it to at least 0, and sortSpecialSubscriptions can overwrite it later.
     */
    public int noSwapCount;             // 固定不可交换位置的个数 
    /**
     * Set true only when the switch icon pops the back stack; every onClick clears it first.
     */
    public boolean isPopback = false;  //判断fragmnet 是否回退
    /**
     * onCreate also stores this in InterestConfig.mHandler, which onKeyDown uses to send BACK.
     */
    Handler handler = new InterestHandler(this);

    
    private MyFragmentStatePagerAdapter pagerAdapter;
    /**计算长度**/
    int topLayoutHeight,previousPosition;
    RelativeLayout topLayout;
    int pageType;
    /**
     * With this constructor pageType stays 0, which matches no MANAGE_TYPE constant, so
     * noSwapCount stays 0, no title text is set, and syncSubs returns at once.
     */
    public NewInterestFragment_mag(){}
	/**
	 * pagerAdapter may be null; refreshAdapters checks for that before notifying it.
	 */
	public NewInterestFragment_mag(int pageType,MyFragmentStatePagerAdapter pagerAdapter){
    	this.pageType = pageType;
    	this.pagerAdapter = pagerAdapter;
    	
    }
    
    /**
     * Ignores null or empty input. allTagModels is only set if it was still null, so a later list
     * does not replace an earlier one here. expandedTagModels is cleared and refilled with fresh
     * copies, and group 0 is expanded, which needs expandableListView from initViews.
     */
    public void setAllTagModel(List<OtherTagModel> list){
    	if(list!=null&&list.size()>0){
    		expandedTagModels.clear();
    		if(allTagModels==null){
    			allTagModels = list;
    		}
    		rebuildTagModels(true);
    		if(expandableAdapter!=null){
    			expandableAdapter.setData(expandedTagModels);
    		}
    		expandableListView.expandGroup(0);
    	}
    }
    
    /**
     * Builds the rename dialog with the old name already in the field and fully selected. Its
     * save, cancel and clear buttons each get a listener holding this fragment, and the dialog is
     * stretched to the configured screen width minus 10.
     */
    private void showRenameDialog(final String oldName){
		 renameDialog = new Dialog(getActivity(), R.style.person_info_dialog);
		 renameDialog.setContentView(R.layout.me_person_modify_name);
		 renameDialog.setCanceledOnTouchOutside(false);
		 nicknameEdit = (EditText)renameDialog.findViewById(R.id.me_nickname_ed);
		 TextView title_tv = (TextView)renameDialog.findViewById(R.id.me_person_name_title);
		 title_tv.setText("修改频道名");
		 TextView cancel = (TextView)renameDialog.findViewById(R.id.me_nickname_cancel);
		 cancel.setText("取消");
		 final TextView save = (TextView)renameDialog.findViewById(R.id.me_nickname_save);
		 save.setText("确定");
		 nicknameEdit.requestFocus();
		 nicknameEdit.setText(oldName);
		 nicknameEdit.setSelection(oldName.length());
		 nicknameEdit.selectAll();
		 nicknameEdit.addTextChangedListener(new NicknameTextWatcher(this, save));
		 ImageView cancelImg = (ImageView)renameDialog.findViewById(R.id.me_nickname_input_cancel);
		 cancelImg.setOnClickListener(new ClearInputClickListener(this));
		 Window window = renameDialog.getWindow();
		 WindowManager.LayoutParams layoutParams = window.getAttributes();
		 layoutParams.width = VivaApplication.config.getWidth()-10;
		 window.setAttributes(layoutParams);
		 cancel.setOnClickListener(new CancelClickListener(this));
		 
		 save.setOnClickListener(new SaveClickListener(this));
		 renameDialog.show();
		//自动弹出输入法
		new Handler().postDelayed(new ShowKeyboardRunnable(this), 200);
    }
    
    /**
     * Builds the URL as base, then public params, then "&tagname=" with the name URL-encoded as
     * UTF-8, so "a b" is sent as "a+b". If the encoding throws, the tagname parameter is left out
     * and the request is still sent.
     */
    private void requestChangeTagName(final String tagName){
    	StringBuilder builder = new StringBuilder();
    	builder.append(HttpHelper.URL_CHANGE_MINE_CHANNELNAME);
    	builder.append(HttpReq.buildPublicParams(getActivity(), null, false));
		try {
			builder.append("&tagname="+URLEncoder.encode(tagName, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	String url = builder.toString();
    	VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
    	request.setOnHttpResponse(new ChangeTagNameResponse(this,tagName));
    	VivaGeneralUtil.sendHttpRequest(getActivity(), request);
    }
    
    /**
     * 向这个Handler传递修改后的频道名字
     */
    private void postTagName(final String tagName){
    	// Message code 10086 carries the new channel name as obj to InterestHandler.
    	Message msg = Message.obtain();
    	msg.what = 10086; 
    	msg.obj = tagName;
    	handler.sendMessage(msg);
    }
    
    Dialog renameDialog;
    EditText nicknameEdit;
    /**
     * Redraws the flow layout, and the pager's pages when a pager adapter was given.
     */
    final void refreshAdapters(){
    	flowAdapter.notifyDataChanged();
    	if(pagerAdapter !=null)
    	pagerAdapter.notifyDataSetChanged();
    }
    
    /**
     * onCreate assumes the arguments bundle exists and holds an ArrayList under KEY_INTEREST_DATA;
     * a null value would fail later wherever subscriptions is iterated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	getActivity().setTheme(R.style.AppTheme);
    	context = getActivity();
    	// Static and shared: the most recently created fragment's handler replaces any earlier
    	// one.
    	InterestConfig.mHandler = handler;
    	
    	filteredList = new ArrayList<Subscription>();
    	subscriptions = (ArrayList<Subscription>) getArguments().getSerializable(KEY_INTEREST_DATA);
    	// Special-index channels are moved to the front only when the host is
    	// InterestPageFragmentActivity.
    	if(getActivity() instanceof InterestPageFragmentActivity){
    		reorderTagList(subscriptions);
    	}
    }
    
   
    
    /**
     * Unlike setAllTagModel, this always replaces allTagModels with a new copy of the given list.
     */
    public void setAllTagList(ArrayList<OtherTagModel> list){
    	if(list != null){
    		allTagModels = new ArrayList<OtherTagModel>();
    		allTagModels.addAll(list);
    	}
    }
    
    /**
     * The order matters: initViews finds the views that resetState and initAdapters use, and tag
     * models supplied before the view existed are applied last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Edit and move flags are reset on every view creation, so a new page never starts in a
        // moved or edited state.
        InterestConfig.isEdited = false;
        InterestConfig.isMove = false;
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_new_interest, container, false);
        subscribedTagView = LayoutInflater.from(getActivity()).inflate(R.layout.subscribed_tag_view, null);
        //init all views
        initViews();
        
        // true makes resetState send message 10 to the handler. onActivityResult passes false
        // instead.
        resetState(true);
        
        //init the adapters
        initAdapters();
        
        // The brightness value is only logged.
        int screenBrightness = getScreenBrightness(getActivity());
        Log.d(TAG, "screenBrightness == " + screenBrightness);
        TabHome.hide();
        TabHome.tabHomeInstance.hideTitle();
       
        if(allTagModels!=null){
        	setAllTagModel(allTagModels);
        }
        return rootView;
    }

	/**
	 * Only these three host activities trigger refreshShow; other hosts keep the list they were
	 * created with.
	 */
	@Override
	public void onResume(){
    	super.onResume();
    	FragmentActivity activity = getActivity();
    	if(activity instanceof InterestPageFragmentActivity||
    			activity instanceof MagazineActivity ||
    			activity instanceof InterestManagerActivity){
    		refreshShow();
    	} 
    	
    }

    /**
     * Runs only after an edit and with an adapter set. Collapsing and then re-expanding group 0
     * makes the list rebuild that group's children.
     */
    public void refreshSubAdapter(){
		if(InterestConfig.isEdited&&expandableAdapter !=null){
	    	int groupCount = expandableAdapter.getGroupCount();
	    	if(groupCount>0){
	    		expandableListView.collapseGroup(0);
				expandableListView.expandGroup(0);
	    	}
			 
		}
	}
    
    //整理合并数据
    private void rebuildTagModels(boolean needAnsyc) {
	// When needAnsyc is true, every group from allTagModels is copied with a new subscription
	// list, so the removals below change only expandedTagModels and leave allTagModels' lists as
	// they were. When it is false, the groups already in expandedTagModels are reused.
	// subscriptions must not be null.
	if(needAnsyc && allTagModels!=null){
    	for (OtherTagModel model : allTagModels) {
			OtherTagModel otherTagModel = new OtherTagModel();
			otherTagModel.setDesc(model.getDesc());
			otherTagModel.setId(model.getId());
			otherTagModel.setName(model.getName());
			otherTagModel.setIcon1(model.getIcon1());
			otherTagModel.setIcon2(model.getIcon2());
			List<Subscription> subs = new ArrayList<Subscription>();
			otherTagModel.setSubscriptionList(subs);
			subs.addAll(model.getSubscriptionList());
			expandedTagModels.add(otherTagModel);
		}
	  }
		for (OtherTagModel model : expandedTagModels) {
			List<Subscription> subscriptionList = model.getSubscriptionList();
			if (subscriptionList != null) {
				// Any item whose id matches one of the user's subscriptions is taken out of the
				// group; its corner and the group id are copied onto the user's item. i-- makes up
				// for the shift: with [A(5), B(7)] and a subscription of id 5, A is removed and B,
				// now at index 0, is checked next.
				for (int i = 0; i < subscriptionList.size(); i++) {
					Subscription sub = subscriptionList.get(i);
					for (Subscription originalSub : subscriptions) {
						if (originalSub.getId() == sub.getId()) {
							originalSub.setCorner(sub.getCorner());
							subscriptionList.remove(sub);
							i--;
							originalSub.setTagId(model.getId());
							break;
						}
					}
				}
			}
		}
		
		// The tag refresh is posted to the main looper, so it runs after this method returns even
		// when called from the main thread.
		new Handler(Looper.getMainLooper()).post(new RefreshTagsRunnable(this));
	}

    //目前使用的频道添加
    protected void subscribe(Subscription subscription) {
       // Only a return of 1 counts the follow task and starts FollowTaskRunnable. The pingback is
       // sent whatever the result, with e51 set to "1", unlike sendFollowPingback.
       int flag= VivaApplication.getUser(getActivity()).subscribe(subscription, getActivity(), getFragmentManager());
       
        if(flag==1){
        	CommonUtils.getCommonInstance().countTask(getActivity(), CommonUtils.TaskType.task_follow);
        	AppUtil.startUnImportTask(new FollowTaskRunnable(this, subscription));
        }
        PingBackBean pb = new PingBackBean("00021008", "", "", "");
        PingBackExtra pe = new PingBackExtra();
        pe.setMap("e44", subscription.getName());
        pe.setMap("e61", "0");
        pe.setMap("e51", "1");
        pe.setMap("e48", subscription.getId()+"");
        pb.setJsonBeanExtra(pe);
        PingBackUtil.JsonToString(pb,getActivity());
    }

    /**
     * magazineClickListener stays null unless the host activity implements the interface, and
     * notifySelectedItem then sends no callback.
     */
    @Override
    public void onAttach(Activity activity) {
    	if(activity instanceof OnGridItemMagazineClickListener){
    		magazineClickListener = (OnGridItemMagazineClickListener)activity;
    	}
    	TabHome.hide();
    	TabHome.tabHomeInstance.hideTitle();
    	super.onAttach(activity);
    }
    
    
    public static interface OnGridItemMagazineClickListener{
    	void onGridItemMagazineClick(Subscription subscription, int position);
    	void onOrderCloseMagazineClick();
    }
    
    /**
     * The flow layout and title come from subscribedTagView, and the list, icons and search bar
     * come from rootView, so both must be inflated before this runs.
     */
    private void initViews(){
        topLayout = (RelativeLayout)rootView.findViewById(R.id.ll_top);
        
        // The per-type defaults are field initialisers, so they already hold 0, 1 and 1 by the
        // time onCreateView calls this.
        if(pageType ==MANAGE_TYPE_INTEREST){
        	noSwapCount = interestNoSwap;
        }else if(pageType ==MANAGE_TYPE_MAG ){
        	noSwapCount = magNoSwap;
        }else if(pageType ==MANAGE_TYPE_SELFMEDIA ){
        	noSwapCount = selfNoSwap;
        }
       
        if(noSwapCount<0){
        	noSwapCount = 0;
        }
        
        dragFlowLayout = (DragFlowLayout)subscribedTagView.findViewById(R.id.fl_interest);
        titleLayout = (LinearLayout) subscribedTagView.findViewById(R.id.rl_title);
        
        takeTitleText = (TextView)subscribedTagView.findViewById(R.id.tv_take);
        editIcon = (ImageView)subscribedTagView.findViewById(R.id.mag_book_eidt_iv);
         
        if(pageType ==MANAGE_TYPE_INTEREST){
        	takeTitleText.setText(R.string.homepate_interest);
        }else if(pageType ==MANAGE_TYPE_MAG ){
        	takeTitleText.setText(R.string.homepage_magazine_take);
        }else if(pageType ==MANAGE_TYPE_SELFMEDIA ){
        	takeTitleText.setText(R.string.homepate_wemedia);
        }
       
        expandableListView = (ExpandableListView)rootView.findViewById(R.id.lv_interest_list_layout);
        switchIcon = (ImageView)rootView.findViewById(R.id.iv_interest_switch);
        interestView = (RelativeLayout)rootView.findViewById(R.id.ll_interest_view);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_layout);
        loadingView = rootView.findViewById(R.id.ll_loading_view);
        
        switchIcon.setOnClickListener(this);
        interestView.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }
    
     //reset the parames
    private void resetState(boolean isSendHandler){
        // Besides clearing per-session lists, this reads topLayout's height, which is 0 if the
        // layout hasn't been measured yet, and resets previousPosition to -100.
        if(filteredList.size() > 0)
            filteredList.clear();
        userId = VivaApplication.getUser(context).getUid();
        unsubscribeList = new ArrayList<Subscription>();
        previousPosition = -100;
        topLayoutHeight = topLayout.getHeight();
        dragFlowLayout.setClickable(true);
        dragFlowLayout.setFocusable(true);
        if(isSendHandler)
        handler.sendEmptyMessage(10);
    }
    
    
    /**
     * Defaults for the fixed-slot count per page type: none for interest, one for magazine and
     * self-media.
     */
    public int interestNoSwap = 0;
    public int magNoSwap = 1;
    public int selfNoSwap = 1;
   
    /**
     * flowlayout adapter
     */
    private void initAdapters(){
    	// The flow adapter gets the subscriptions list object itself, so in-place edits such as
    	// those in syncSubs show up on notify. If refreshShow replaces that list,
    	// flowAdapter.setData is needed.
    	flowAdapter = new FlowItemAdapter(getActivity(),subscriptions);
    	flowAdapter.setInitData(pageType,noSwapCount);
    	dragFlowLayout.setAdapter(flowAdapter);
    	dragFlowLayout.setNoSwapNum(noSwapCount);
        // onActivityResult runs this method again, and this check keeps the header from being
        // added twice.
        if(expandableListView.getHeaderViewsCount()==0)
        expandableListView.addHeaderView(subscribedTagView);
    	// A new expandable adapter is created on each call, with the handler and no data;
    	// setAllTagModel or refreshShow fill it later.
    	expandableAdapter = new OtherInterestItemExpandableAdapter(getActivity(),handler);
    	expandableListView.setAdapter(expandableAdapter);
    	expandableListView.setOnGroupClickListener(new GroupClickListener(this));
    	bindListeners();
    }
    
   
    
    /**
    * all the listeners here
    */
   final void bindListeners(){
       // Focus changes from the flow layout come back through OnGotFocusListener as handler
       // messages 0 to 2.
       dragFlowLayout.setFocusListener(this);
       dragFlowLayout.setOnItemClickListener(new FlowItemClickListener(this));
       switchIcon.setOnClickListener(this);
       titleLayout.setOnClickListener(this);
   }
	
	/**
	 * Drops items with an empty name and the placeholder whose name equals the interest_more
	 * string. The result is filteredList itself, not a new list.
	 */
	private ArrayList<Subscription> filterValidSubscriptions(ArrayList<Subscription> subscriptions){
	   if(filteredList != null){
	       filteredList.clear();
	   }
	   for (Subscription sub : subscriptions) {
           String name = sub.getName();
           if (!TextUtils.isEmpty(name) 
        		   && !name.equals(context.getResources().getString(R.string.interest_more))) {
           	filteredList.add(sub);
            }
        }
	   return filteredList;
	}
	
	

    
	 /**
	  * Each branch does nothing while InterestConfig.isMove is set, so a drag in progress can't be
	  * interrupted by leaving, toggling edit mode or searching.
	  */
	 @Override
	 public void onClick(View v) {
	    isPopback = false; 
	   switch (v.getId()) {
	   case R.id.iv_interest_switch:	
		   if(!InterestConfig.isMove){
				   // BACK is sent before the activity finishes or the back stack is popped. Only
				   // the pop path marks isPopback and shows the title again.
				   handler.sendEmptyMessage(BACK);
				   TabHome.show();
				   if(getActivity() instanceof InterestManagerActivity){
					   getActivity().finish();
				   }else{
					   isPopback = true;
					   getActivity().getSupportFragmentManager().popBackStack();
					   TabHome.tabHomeInstance.showTitle();
				   }
		   }
		   break;
	        
	   case R.id.mag_book_eidt_iv:
				if(!InterestConfig.isMove && flowAdapter!=null){
						if (flowAdapter.getEditable()) {
							setEditMode(false);	
						} else {
							setEditMode(true);	
						}
				}
			break;
	   case R.id.ll_search_layout:
		  if(!InterestConfig.isMove){
			   // The self-media search is opened without a page type, and the others pass
			   // pageType.
			   if(pageType==MANAGE_TYPE_SELFMEDIA){
				   MediaSearchActivity.invoke(getActivity(), null);
			   }else{
				   MediaSearchActivity.invoke(getActivity(), null,pageType);
			   }
		   } 

		break;
	   default:
		    break;
	  }
	}

	/**
	 * Entering edit mode sets the group count to 0 so only the header flow layout stays visible.
	 * Leaving it restores one group per expandedTagModels entry, calls exit() to save, and expands
	 * the first group if there is one.
	 */
	private void setEditMode(boolean isEditable){
		if(isEditable){
			flowAdapter.setEditable(true);
			dragFlowLayout.isEdite = true;
			editIcon.setImageResource(R.drawable.ic_channel_edit_editable);
			searchLayout.setVisibility(View.INVISIBLE);
			expandableAdapter.setGroupCount(0);					
		}else{
			flowAdapter.setEditable(false);
			dragFlowLayout.isEdite = false;
			editIcon.setImageResource(R.drawable.ic_channel_edit_uneditable);
			searchLayout.setVisibility(View.VISIBLE);  
			expandableAdapter.setGroupCount(expandedTagModels.size());
			exit();
			if(expandableAdapter.getGroupCount()>0){
				expandableListView.expandGroup(0);
			}
		}
		expandableAdapter.notifyDataSetChanged();
		flowAdapter.notifyDataChanged();
	}
		 
	

	/**
	 * Only result code 102 rebuilds state and adapters. resetState(false) skips message 10, and
	 * bindListeners runs again after initAdapters has already called it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(102 == resultCode){
			resetState(false);
			initAdapters();
			bindListeners();
		}
	}
	
	/**
     * 1、add new subscription
     * 2、remove selected subscription
     */
    public void syncSubs() {
    	// Uses type 1 for interest and 2 for magazine, and returns at once for self-media. Example
    	// with everything of type 2: local [A,B] and user [B,C] gives local [B,C], with C added
    	// and A deleted, and isEdited set true.
    	ArrayList<Subscription> afterSubs = VivaApplication.getUser(context).getmSubScription();
    	ArrayList<Subscription> deleteSubs = new ArrayList<Subscription>();
    	int type=-1;
    	if(pageType==MANAGE_TYPE_INTEREST){
    		type = 1;
    	}else if(pageType==MANAGE_TYPE_MAG){
    		type = 2;
    	}
    	if(type==-1) return;
    	for(Subscription sub : afterSubs){
    		if(sub.getType() == type && !subscriptions.contains(sub)){
				subscriptions.add(sub);
				InterestConfig.isEdited=true;
			}
			// Each of the user's subscriptions, of any type, is removed from the first tag group
			// that contains it, so subscribed channels don't also appear in the lists below.
			for(OtherTagModel model : expandedTagModels){
        		List<Subscription> subList = model.getSubscriptionList();
        		if(subList != null && subList.contains(sub)){
        			subList.remove(sub);
        			InterestConfig.isEdited = true;
        			break;
        		}
        	}
		}
    	for(Subscription sub : subscriptions){
    		if(sub.getType() == type){
    			if(!afterSubs.contains(sub)){
            		deleteSubs.add(sub);
            	}
    		}
    	}
    	subscriptions.removeAll(deleteSubs);
    	if (deleteSubs.size() > 0) {
    		InterestConfig.isEdited = true;
		}
    	deleteSubs.clear();
	}


	/**
	 * Only positions 0, 1 and 2 are forwarded, as message codes of the same value; any other
	 * position is ignored.
	 */
	@Override
	public void OnGotFocusListener(int position) {
		switch(position){
		case 0:handler.sendEmptyMessage(0);break;
		case 1:handler.sendEmptyMessage(1);break;
		case 2:handler.sendEmptyMessage(2);break;
		}
		
	}
	
	final void refreshPage(){
	    reserved();
	}
    
    /**
     * Order: hand off pending unsubscriptions (pingback 0 on success), filter out invalid names,
     * save by page type, then commit. When edited, interest and magazine also call UpLoadMessage
     * with 1 or 2, and pingback 1 follows. When not edited, self-media is not saved and pingback 2
     * follows.
     */
    public void exit(){
        Log.d(TAG, "mDeleteList 里有" + unsubscribeList.size() +" ,个");
        if(unsubscribeList!=null && unsubscribeList.size()>0){
	        boolean isSuccess = VivaApplication.getUser(getActivity()).unSubscribeList(unsubscribeList, VivaApplication.getAppContext());
	        if(isSuccess){
	        	unsubscribeList.clear();
	        	setPingbackStatus(0);
	        }
        }
        ArrayList<Subscription> list = filterValidSubscriptions(subscriptions);
        if(InterestConfig.isEdited){
            if(pageType==MANAGE_TYPE_INTEREST){
            	SharedPreferencesUtil.saveInterestListKey(context, userId, list);
            	CommonUtils.UpLoadMessage(1);
            }else if(pageType ==MANAGE_TYPE_MAG){
            	SharedPreferencesUtil.saveMagListKey(context, userId, list);
            	CommonUtils.UpLoadMessage(2);
            }else if(pageType ==MANAGE_TYPE_SELFMEDIA){
        			SharedPreferencesUtil.saveSelfMediaListKey(context, userId, list);
            }
            setPingbackStatus(1);
        }else{
        	if(pageType ==MANAGE_TYPE_INTEREST){
            	SharedPreferencesUtil.saveInterestListKey(context, userId, list);
            }else if(pageType ==MANAGE_TYPE_MAG){
            	SharedPreferencesUtil.saveMagListKey(context, userId, list);
            }
        	setPingbackStatus(2);
        }
        
        try {
        	// Any exception from the commit is printed and swallowed, so exit always returns
        	// normally.
        	Login.commitUserSubWithTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Pingback status codes reach the host only when it is an InterestPageFragmentActivity.
	 */
	private void setPingbackStatus(int type) {
		if(getActivity()!=null && getActivity() instanceof InterestPageFragmentActivity){
			((InterestPageFragmentActivity) getActivity()).setPingack(type, null);
		}	    	
	}
	
	private void reserved(){
	}
	
	
	/**
	 * The tab bar is always shown again. Only with InterestPageFragmentActivity as host are
	 * pingback 3 sent, isMove cleared and the title restored.
	 */
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    TabHome.show();
    	if(getActivity() instanceof InterestPageFragmentActivity){
    		setPingbackStatus(3);
    		InterestConfig.isMove = false;
    		TabHome.tabHomeInstance.showTitle();
    	}
	}
	
	/**
	 * Drops the tag data and pager reference. expandedTagModels is final in practice, so it is
	 * cleared rather than nulled.
	 */
	@Override
	public void onDestroy() { 
	    super.onDestroy();
	    allTagModels = null;
	    expandedTagModels.clear();
	    pagerAdapter = null;
	}
	
   
	/**
	 * Back while editing leaves edit mode and returns false. Unlike setEditMode(false), this path
	 * does not call exit(), so nothing is saved here. Otherwise BACK goes to the shared
	 * InterestConfig.mHandler and true is returned; the InterestManagerActivity host is also
	 * finished.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(flowAdapter != null && flowAdapter.getEditable()){
				flowAdapter.setEditable(false);
				dragFlowLayout.isEdite = false;
				editIcon.setImageResource(R.drawable.ic_channel_edit_uneditable);
				searchLayout.setVisibility(View.VISIBLE);  
				expandableAdapter.setGroupCount(expandedTagModels.size());
        		flowAdapter.notifyDataChanged();
        		expandableAdapter.notifyDataSetChanged();
        		if(expandableAdapter.getGroupCount()>0){
        			expandableListView.expandGroup(0);
        		}
        		return false;
			}else{
				InterestConfig.mHandler.sendEmptyMessage(BACK);
				if(getActivity() instanceof InterestManagerActivity){
	                getActivity().finish();
				}
				return true;
			}
		}
		return true;
	}

	/**
	 * With InterestPageFragmentActivity as host, the start index is its currTagIndex, and it is
	 * looked up by name only when it is past the fixed slots. Example: [X,Y,Z], 1 fixed slot,
	 * currTagIndex 2 and tagModel "Y" gives position 1 and Y. An index out of range falls back to
	 * item 0, or to null if the list is empty.
	 */
	final void notifySelectedItem(){
		flowAdapter.getChannelList();
		List<Subscription> list = flowAdapter.getChannelList();
		int position = 0;
		if(getActivity() instanceof InterestPageFragmentActivity){
			InterestPageFragmentActivity ac = (InterestPageFragmentActivity)getActivity();
			position = ac.currTagIndex;
			if(ac.currTagIndex >= flowAdapter.getNoSwapCount()){
				position = findTagIndex(position, list);
			}
		}else{
			if(position <list.size())
			position = findTagIndex(position, list);
		}
		Subscription sub = null;
		if(position <list.size()){
			sub = list.get(position);
		}
		if(sub == null) 
			if(!list.isEmpty()) sub=list.get(0);
		
		if(magazineClickListener != null){
			magazineClickListener.onGridItemMagazineClick(sub,position);
		}
	}


	/**
	 * Keeps the last index whose name equals VivaApplication's tagModel; if none matches, the
	 * position passed in is returned unchanged.
	 */
	private int findTagIndex(int position, List<Subscription> list) {
		for(int i = 0;i < list.size() ;i++){
			String name = list.get(i).getName();
			if(name!=null&&name.equals(VivaApplication.getInstance().tagModel)){
				position = i;
			}
		}
		return position;
	}

    /**
     * Above 30 the background becomes transparent. Nothing here sets it back when the height drops
     * again.
     */
    @Override
    public void OnHeightChange(int height) {
        if(height > 30){
            interestView.setBackgroundResource(android.R.color.transparent);
        }
    }
    
    /**
     * Returns 0 when the brightness setting can't be found.
     */
    public static int getScreenBrightness(Activity activity){
        int value = 0;
        ContentResolver cr = activity.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            
        }
        return value;
    }
    
    
    
    /**
     * Returns an empty list if the result, its data or its SubDataNew is null. The ct and uid
     * parameters are not read.
     */
    private ArrayList<SubNew> loadSubNewList(Context ct, int uid){
    	Result<Sub_Model> result= new HttpHelper().getSubModel();
    	ArrayList<SubNew> subNewList = new ArrayList<SubNew>();
		if(result!=null){
			Sub_Model subModel = result.getData();
			if(subModel!=null){
				SubDataNew subDataNew = subModel.getSubDataNew();
				if(subDataNew!=null){
					List<SubNew> list = subDataNew.getNewList();  
					subNewList.addAll(list);
				}
			}
		}
		return subNewList;
    }

	/**
	 * Same handoff of unsubscribeList as the start of exit, but without a pingback, saving or
	 * commit.
	 */
	public void saveSubscrition() {
		if(unsubscribeList!=null && unsubscribeList.size()>0){
	        boolean isSuccess = VivaApplication.getUser(getActivity()).unSubscribeList(unsubscribeList, VivaApplication.getAppContext());
	        if(isSuccess){
	        	unsubscribeList.clear();
	        }
        }
	}
	
	/**
	 * Follow pingback sent with e51 "0", where subscribe sends "1".
	 */
	private void sendFollowPingback(Subscription sub){
        PingBackBean pb = new PingBackBean("00021008", "", "", "");
        PingBackExtra pe = new PingBackExtra();
        pe.setMap("e44", sub.getName());
        pe.setMap("e61", "0");
        pe.setMap("e51", "0");
        pe.setMap("e48", sub.getId()+"");
        pb.setJsonBeanExtra(pe);
        PingBackUtil.JsonToString(pb,getActivity());
	}
	
	/**
	 * Delete pingback, sent under a different event code and with e83 in place of e61.
	 */
	private void sendDeletePingback(Subscription sub){
        PingBackBean pb = new PingBackBean("00021017", "", "", "");
        PingBackExtra pe = new PingBackExtra();
        pe.setMap("e44", sub.getName());
        pe.setMap("e83", "4");
        pe.setMap("e51", "0");
        pe.setMap("e48", sub.getId()+"");
        pb.setJsonBeanExtra(pe);
        PingBackUtil.JsonToString(pb,getActivity());
	}
	
	/**
	 * Skips the work only when there are more than two items and the first two already have
	 * special index 1 and 2. Otherwise special index 1 moves to position 0, then special index 2
	 * to position 1. Example: [A, B(2), C(1)] becomes [C, A, B] and then [C, B, A].
	 */
	public static void reorderTagList(ArrayList<Subscription> list) {
       if(list.size()>2){
    	   Subscription firstSub = list.get(0);
           Subscription secondSub = list.get(1);
    	   if(firstSub.getSpecialIndex()==1&& secondSub.getSpecialIndex()==2){
    		   return;
    	   }
        }
       for(int i=0; i < list.size(); i++){
           Subscription sub = list.get(i);
           if(sub.getSpecialIndex() == 1){
           	if(list.remove(sub)){
           		list.add(0, sub);
           	}
           }
       }
       for(int i=0; i < list.size(); i++){
           Subscription sub = list.get(i);
           if(sub.getSpecialIndex() == 2){
           	if(list.remove(sub)){
           		list.add(1, sub);
           	}
           }
       }
    	
	} 
	//syncs the subscribed list with the user's current subscriptions of this page type
	public void refreshShow(){
		// Compares counts only. For magazines the local list also holds two leading fixed entries,
		// so it subtracts 2. When the counts are equal nothing changes, even if the items differ.
		// Self-media always gets an empty typed list and 0, so nothing happens for it.
		ArrayList<Subscription> localTypedSubs = collectTypedSubscriptions();
		if(localTypedSubs==null||subscriptions==null) return;
		int updated = localTypedSubs.size();
		int after = 0;
		if(pageType==MANAGE_TYPE_INTEREST){
			after = subscriptions.size();
		}else if(pageType==MANAGE_TYPE_MAG){
			after = subscriptions.size()-2;
		}
		// More on the user side: for magazines the two local leading entries are kept in front,
		// the list is replaced and re-sorted, the groups are re-filtered in place, and the flow
		// adapter is pointed at the new list.
		if(after<updated){
			if(pageType==MANAGE_TYPE_MAG){
				localTypedSubs.add(0,subscriptions.get(0));
				localTypedSubs.add(1,subscriptions.get(1));
			}
			subscriptions = localTypedSubs;
			sortSpecialSubscriptions(subscriptions);
			rebuildTagModels(false);
    		expandableAdapter.notifyDataSetChanged();
    		expandableListView.expandGroup(0);
			flowAdapter.setData(subscriptions);
		}else if(after>updated){
			List<Subscription> outTagList = new ArrayList<Subscription>(2);
	    	for(Subscription tag:subscriptions){
	    		Subscription delete = null;
	    		for(Subscription sub : localTypedSubs){
	    			if(tag.getId()==sub.getId()){
	    				delete = tag;
	    				break;
	    			}
	    		}
	   
	    		if(delete==null&&tag.getId()!=-2&&tag.getId()!=-6){
	    			outTagList.add(tag);
	    		}
	    	}	
	    	if(outTagList.size()>0){
	    		subscriptions.removeAll(outTagList);
	    		outTagList.clear();
	    		refreshAdapters();
	    	}
	    	expandedTagModels.clear();
			rebuildTagModels(true);
			if(expandableAdapter!=null){
				expandableAdapter.setData(expandedTagModels);
			}
    		expandableListView.expandGroup(0);
		}
	}

	/**
	 * Interest keeps everything except types 2, 4 and 10 and ids -2 and -6. Magazine keeps only
	 * type 2. Any other page type gets an empty list.
	 */
	private ArrayList<Subscription> collectTypedSubscriptions() {
		ArrayList<Subscription> remoteList = VivaApplication.getUser(context).getmSubScription();
		ArrayList<Subscription> localUpdatedList = new ArrayList<Subscription>();
		if (pageType == MANAGE_TYPE_INTEREST) {
			for (Subscription sub : remoteList) {
				if (sub.getType() != 2 && sub.getType() != 10 && sub.getId() != -6
						&& sub.getType() != 4 && sub.getId() != -2)
					localUpdatedList.add(sub);
			}
		} else if (pageType == MANAGE_TYPE_MAG) {
			for (Subscription sub : remoteList) {
				if (sub.getType() == 2) { // 表示杂志 type为2
					localUpdatedList.add(sub);
				}
			}
		}
		return localUpdatedList;
	}
	
	/**
	 * Items whose special index is within 1 to the list size are pulled out, sorted by
	 * VivaApplication.config.sort, and put back at index minus 1. noSwapCount becomes their count
	 * minus 1, but the flow adapter and layout keep the count set in initAdapters.
	 */
	private void sortSpecialSubscriptions(ArrayList<Subscription> localUpdatedList) {
		ArrayList<Subscription> specialSubs = new ArrayList<Subscription>();
		if(localUpdatedList!=null&&localUpdatedList.size()>0){
			for(int i=0,count=localUpdatedList.size();i<count;i++){
				Subscription sub = localUpdatedList.get(i);
				int index = sub.getSpecialIndex();
				if(index>0&&index<=localUpdatedList.size()){
					specialSubs.add(sub);
				}
			}
			//数据重排
			if(specialSubs.size()>0){
				localUpdatedList.removeAll(specialSubs);
				noSwapCount = specialSubs.size()-1;
			}
			
			if(specialSubs.size()>1){
				VivaApplication.config.sort(specialSubs);
			}
			
			for(int i=0;i<specialSubs.size();i++){
				Subscription sub = specialSubs.get(i);
				int index = sub.getSpecialIndex();
				if(index>0){
					index = index - 1;
				}
				// Example: [A, B(1), C, D(2)] leaves [A, C] with specials [B, D]. If the sort
				// keeps B before D, B goes to index 0 giving [B, A, C], then D to index 1 giving
				// [B, D, A, C].
				localUpdatedList.add(index, sub);
			}
			specialSubs.clear();
		}
	} 
}
