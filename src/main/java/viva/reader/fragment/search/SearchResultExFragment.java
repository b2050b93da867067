/*
 * Shows a keyword search result as a grouped list whose groups stay expanded. Each group's type
 * comes from the model's result list, its child count from the result map keyed by that type, and
 * its rows from the matching model list. newInstance stores the model and keyword; onCreateView
 * then wires the adapter, expands every group and swaps in a no-result label when there are no
 * groups. Settling the scroll at the bottom while the last group is type 1 asks HttpTask for the
 * next page, which appends articles to the same shared model. Row, "more" and subscribe clicks go
 * to the article, picture or topic screens, or to the user object.
 */
package viva.reader.fragment.search;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.MoreSearchResultActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.article.ArticleModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.search.SearchResultModel;
import viva.reader.meta.search.SearchResultTwoModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.GetViewTypeUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.ToastUtils;

public class SearchResultExFragment extends BaseFragment implements AbsListView.OnScrollListener {

	/**
	 * Writes the model and keyword straight into the new instance and also copies the keyword into
	 * the global config. onCreateView reads both, so this must run before the view is built.
	 */
	public static SearchResultExFragment newInstance(SearchResultModel searchResultModel, String key) {
		SearchResultExFragment fragment = new SearchResultExFragment();
		fragment.searchResultModel = searchResultModel;
		fragment.key = key;
		VivaApplication.config.mSearchKeyWord = key;
        return fragment;
    }
	
	/**
	 * Type codes as they appear in the model's result list. Codes 0 and 1 both select article
	 * groups and share the article header and row code.
	 */
	private final static int ZERO_ARTICLE = 0;
	private final static int ARTICLE = 1;	
	private final static int GALLERY = 4;
	/**
	 * Computed in onCreateView as one fifth of the screen width in pixels, and used as both width
	 * and height of an article cover. Example: a 1080 px wide screen gives 216.0, which is stored
	 * as (int)(216.0 + 0.5) = 216.
	 */
	private float pictureWidth;
	private float density;
	private SearchResultModel searchResultModel;
	private TextView search_no_result;
	private ExpandableListView resultExpandableListView;
	private ResultAdapter resultAdapter;
	private View footView;
	/**
	 * Written by onScroll and compared with totcl in onScrollStateChanged to tell when the last
	 * row, the footer, is on screen.
	 */
	private int lastVisibleIndex;
	private String key;
	private int totcl;
	/**
	 * Cleared and restored around the load check in onScrollStateChanged.
	 */
	private boolean enableLoad = true;
	private GetViewTypeUtil mGetViewTypeUtile;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// The keyword box belongs to the host activity's layout, so the host must contain this id.
		// The keyword is written back only when it is non-empty.
		EditText edittext = (EditText) getActivity().findViewById(R.id.search_activity_inputkeyword);
		if (!TextUtils.isEmpty(key)) {
			edittext.setText(key);
		}
		
		View concreteView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_listview, null);
		
		mGetViewTypeUtile = new GetViewTypeUtil(getActivity());
		density = getActivity().getResources().getDisplayMetrics().density;
		pictureWidth = (float) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.2);
		
		resultExpandableListView = (ExpandableListView) concreteView.findViewById(R.id.search_result_list);
		search_no_result = (TextView) concreteView.findViewById(R.id.search_no_result);

		resultAdapter = new ResultAdapter();
		resultExpandableListView.setAdapter(resultAdapter);
		resultExpandableListView.setOnScrollListener(SearchResultExFragment.this);
		
		// Groups are expanded as soon as the adapter is set. Because the group click listener
		// below returns true and consumes the click, they cannot be collapsed.
		for(int i = 0 ; i < resultAdapter.getGroupCount() ; i++){
			resultExpandableListView.expandGroup(i);
		}
		
		// getGroupCount gives zero for a null model or a null result list as well as an empty one,
		// so all three cases show the no-result label.
		if (resultAdapter.getGroupCount() == 0) {
			resultExpandableListView.setVisibility(View.GONE);
			search_no_result.setVisibility(View.VISIBLE);
		}        
		resultExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		// The check keeps a second footer from being added. getFooterView returns one cached view,
		// which HttpTask later removes by that same reference.
		if (resultExpandableListView.getFooterViewsCount() <= 0) {
			resultExpandableListView.addFooterView(getFooterView());
		}
		
		return concreteView;
	}
	
	/**
	 * Rebinds every row on return, so read marks and subscription counts changed on other screens
	 * show up again.
	 */
	public void onResume(){
		super.onResume();
		if(resultAdapter != null){
			resultAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * MoreSearchResultActivity receives only the type and the keyword, so for type 4 the full live
	 * list is handed over through the global config before the launch.
	 */
	private View.OnClickListener getGroupMoreOnClickListener(final int type) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if(type == 4){
				   VivaApplication.config.mTopicSearchResultList = searchResultModel.getLivesSearchs();
				}
				MoreSearchResultActivity.invoke(getActivity(), type, key);
			}
		};
	}	
	/**
	 * Only group types 0 and 1 open content; any other type shows a toast. stype 3 opens the
	 * picture screen with the model URL. stype 4 builds a video from the model, using subCount as
	 * its duration. Every other stype opens a normal article, passing stype as the article type.
	 * Both article paths pass the same fromId string.
	 */
	private View.OnClickListener getOnClickListener(final int type, final int stype, final Subscription subscription, final SearchResultTwoModel model) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch(type){
				case ARTICLE:
				case ZERO_ARTICLE:
				{
					String fromId = "-505";
					if (stype == 3) {
						PictureActivity.invoke(getActivity(), model.getUrl(), String.valueOf(stype), true, "", null, false);
					} else if (stype == 4){
						VivaVideo vivaVideo = new VivaVideo();
						vivaVideo.videoSource = model.getExt();
						vivaVideo.videoCoverUrl = model.getImg();
						vivaVideo.videoDuration = model.getSubCount();
						vivaVideo.videoTitle = model.getTitle();

						ArticleModel article = ArticleModel.videoArticle(model.getUrl(), model.getStypeid(), "", fromId, model.getFileUrl(), vivaVideo,false,false);
						ArticleActivity.invoke(getActivity(), article, null);
					}else{
					   //文章
					   ArticleModel article = ArticleModel.normalArticle(model.getUrl(), stype,"",fromId,model.getFileUrl(),"");
					   ArticleActivity.invoke(getActivity(), article,null);
					}
					break;
				}
				default:
				{
					ToastUtils.instance().showTextToast(R.string.click_type_not_find);
				}
				}
			}
		};
	}
	/**
	 * Calls subscribe or unsubscribe on the user object depending on the current state. A result
	 * of 1 sets the button to the new state, queues a background follow request and moves the
	 * local count by one. Any other result restores the button. Example: a count of 10 and a
	 * successful subscribe shows 11 after the rebind.
	 */
	private View.OnClickListener getOnSubListener(final Subscription subscription, final TextView checkBox) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!subscription.isIssubscribed()) {
					int result = VivaApplication.getUser(getActivity()).subscribe(subscription, getActivity(), getFragmentManager());
					if (result == 1) {
						updateAddButton(checkBox, true);
						AppUtil.startUnImportTask(new Runnable() {
							public void run() {
								// The 0 or 1 flag is read from the subscription when the runnable
								// runs, not when it is queued.
								new HttpHelper().follow(subscription.isIssubscribed() ? 0 : 1, subscription.getId());
							}
						});
						subscription.setSubcount(subscription.getSubcount() + 1);                        
						if(resultAdapter != null)
						resultAdapter.notifyDataSetChanged();                        
					} else {
						updateAddButton(checkBox, false);
					}
				} else {
					int result = VivaApplication.getUser(getActivity()).unSubscribe(subscription, getActivity());
					if (result == 1) {
						updateAddButton(checkBox, false);
						AppUtil.startUnImportTask(new Runnable() {
							public void run() {
								new HttpHelper().follow(subscription.isIssubscribed() ? 0 : 1, subscription.getId());
							}
						});
						subscription.setSubcount(subscription.getSubcount() - 1);
					} else {
						updateAddButton(checkBox, true);
					}
				}
				// Always runs, so every row rebinds from the shared Subscription objects whatever
				// the outcome.
				resultAdapter.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Picks the group header by type. Types 2, 3 and 4 use the tag/topic header, 0 and 1 use the
	 * article header, and any other value gets an empty View.
	 */
	private View getTitleView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
		int type = searchResultModel.getResultList().get(groupPosition);
		
		switch (type) {
		case 4:
			convertView = getTagTopicTitleView(type, groupPosition, convertView);
			break;
		case 2:
			convertView = getTagTopicTitleView(type, groupPosition, convertView);			
			break;
		case 3:
			convertView = getTagTopicTitleView(type, groupPosition, convertView);			
			break;
		case ZERO_ARTICLE:
			convertView = getArticleTitleView(type, groupPosition, convertView);	
			break;
		case ARTICLE:
			convertView = getArticleTitleView(type, groupPosition, convertView);	
			break;
		default:
			convertView = new View(getActivity());
		}
		return convertView;
	}

	private View getArticleTitleView(int type,int groupPosition,View convertView){
		ItemArticleTitle itemTitle;
		// Headers of different layouts are recycled through the same convertView. The root id
		// check therefore inflates a fresh header whenever the recycled view is not this layout;
		// the holder rides in the view's tag.
		if (convertView == null || convertView.getId() != R.id.search_result_article_title) {
			itemTitle = new ItemArticleTitle();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_article_title, null);
			itemTitle.height15dp =  convertView.findViewById(R.id.search_result_article_title_15dp);
			convertView.setTag(itemTitle);
		} else {
			itemTitle = (ItemArticleTitle) convertView.getTag();
		}
		
		// For type 0 the spacer is always hidden. For type 1 it is hidden only when that group is
		// the sole group. Example: a result list of [0, 1] shows the spacer above the type 1
		// header.
		switch (type) {
		case ZERO_ARTICLE:
			itemTitle.height15dp.setVisibility(View.GONE);
			break;
		case ARTICLE:
			if(searchResultModel.getResultList().size() == 1){
				itemTitle.height15dp.setVisibility(View.GONE);
				return convertView;
			}else {
				itemTitle.height15dp.setVisibility(View.VISIBLE);
			}
			break;
		}
		return convertView;
	}
	
	private View getTagTopicTitleView(int type,int groupPosition, View convertView){
		ItemTagTopicTitle itemTitle;
		if (convertView == null || convertView.getId() != R.id.search_tagtopic_result_view) {
			itemTitle = new ItemTagTopicTitle();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_title, null);
			itemTitle.search_result_title = (TextView) convertView.findViewById(R.id.search_result_title);
			itemTitle.search_result_title_more = (TextView) convertView.findViewById(R.id.search_result_title_more);
			convertView.setTag(itemTitle);
		} else {
			itemTitle = (ItemTagTopicTitle) convertView.getTag();
		}
		
		// Resetting "more" to hidden on every bind stops a recycled header from keeping it. It is
		// shown again only for type 4 when there are more than 2 live items, and the heading text
		// is set only for type 4.
		itemTitle.search_result_title_more.setVisibility(View.GONE);
		convertView.setVisibility(View.VISIBLE);	
		
	   if (type == 4) {
		   if ((searchResultModel.getLivesSearchs()).size() > 2) {
			   itemTitle.search_result_title_more.setVisibility(View.VISIBLE);
		   }
		   itemTitle.search_result_title.setText("相关直播");
	   }
	  
		itemTitle.search_result_title_more.setOnClickListener(getGroupMoreOnClickListener(type));
		return convertView;
	}
	
	/**
	 * Swaps the model and refreshes, then expands every group again so the new groups open. It
	 * uses resultAdapter, so it needs onCreateView to have run first.
	 */
	public void nodifyData(SearchResultModel searchResultModel){
		this.searchResultModel = searchResultModel;
		resultAdapter.notifyDataSetChanged();
		for(int i = 0 ; i < resultAdapter.getGroupCount() ; i++){
			resultExpandableListView.expandGroup(i);
		}
	}
	/**
	 * Binds a subscription row from the channel list: the highlighted name, a follower count, a
	 * type label, the subscribe button state and its divider. When the item or its name is null,
	 * the row is returned without binding.
	 */
	private View getTagMagView(int childPosition, boolean isLastChild, View convertView, int type) {
		ItemView01 itemView;
		if (convertView == null || convertView.getId() != R.id.search_result_template_01) {
			itemView = new ItemView01();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_template_01, null);
			itemView.title = (TextView) convertView.findViewById(R.id.search_result_template_01_title);
			itemView.count = (TextView) convertView.findViewById(R.id.search_result_template_01_count);
			itemView.isAdd = (TextView) convertView.findViewById(R.id.search_result_template_01_isadd);
			itemView.line = (ImageView) convertView.findViewById(R.id.line);
			itemView.type = (TextView) convertView.findViewById(R.id.search_result_template_01_type);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView01) convertView.getTag();
		}

		Subscription item = searchResultModel.getChannelSearchs().get(childPosition);
		if (item == null) {
			return convertView;
		}
		String value = item.getName();
		if (value == null) {
			return convertView;
		}
		itemView.title.setText(setKeyRed(value, key));
		itemView.count.setText(item.getSubcount() + "人关注");
		
		// Only types 1, 2 and 10 set a label; any other type leaves the text the recycled view
		// already had.
		switch (item.getType()) {
		case 1:
			itemView.type.setText("(资讯)");
			break;
		case 2:
			itemView.type.setText("(杂志)");
			break;
		case 10:
			itemView.type.setText("(自媒体)");
			break;
		}

		updateAddButton(itemView.isAdd, item.isIssubscribed());
		itemView.isAdd.setOnClickListener(getOnSubListener(item, itemView.isAdd));

		if (isLastChild) {
			 itemView.line.setVisibility(View.GONE);
		}else {
			 itemView.line.setVisibility(View.VISIBLE);
		}
		// The row click passes stype 0 and no model, so getOnClickListener's type switch alone
		// decides the outcome.
		convertView.setOnClickListener(getOnClickListener(type, 0, item, null));
		return convertView;
	}
	private View getArticleView(int childPosition, boolean isLastChild, View convertView, int type) {
		ItemView02 itemView;
		if (convertView == null || convertView.getId() != R.id.search_result_template_02) {
			itemView = new ItemView02();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_template_02, null);
			itemView.title = (TextView) convertView.findViewById(R.id.search_result_template_02_title);
			itemView.count = (TextView) convertView.findViewById(R.id.search_result_template_02_count);
			itemView.source = (TextView) convertView.findViewById(R.id.search_result_template_02_source);
			itemView.cover = (ImageView) convertView .findViewById(R.id.search_result_template_02_imageview);
			itemView.line = (ImageView) convertView.findViewById(R.id.line);
			itemView.time = (TextView) convertView.findViewById(R.id.search_result_template_02_time);
			itemView.vedioContainer = (RelativeLayout) convertView.findViewById(R.id.search_result_vedio_container);
			itemView.vedioDuration = (TextView) convertView.findViewById(R.id.search_result_vedio_duration_tv);
			itemView.vedioPlayBtn = (ImageView) convertView.findViewById(R.id.search_result_play_btn);
			itemView.hotimg = (ImageView) convertView.findViewById(R.id.search_result_template_02_hotimg);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView02) convertView.getTag();
		}

		// The ZERO_ARTICLE list is checked against its size because the child count comes from the
		// result map, which can be larger than the list. The ARTICLE path has the same check.
		SearchResultTwoModel items = null;
		// Picks the list that matches the group type. Any other type leaves items null, and the
		// row becomes an empty View.
		if (type == ARTICLE) {
			if(childPosition >= searchResultModel.getArticlesSearchs().size()){
				return new View(getActivity());
			}
			items = searchResultModel.getArticlesSearchs().get(childPosition);
		}else if(type == ZERO_ARTICLE){
			if(childPosition >= searchResultModel.getThreeActiclesSearchs().size()){
				return new View(getActivity());
			}
			items = searchResultModel.getThreeActiclesSearchs().get(childPosition);
		}
		
		if (items == null) {
			return new View(getActivity());
		}
		itemView.title.setText(setKeyRed(items.getTitle(), key));
		itemView.time.setText(DateUtil.getDistanceTime(items.getTime()));
		// The source line is hidden when the source is empty. When hot is above zero, the source
		// is shown after the hot prefix string.
		if(TextUtils.isEmpty(items.getSource())){
			itemView.source.setVisibility(View.GONE);
	    }else {
			itemView.source.setVisibility(View.VISIBLE);
		}
		DataTools.getHotNum(itemView.count, itemView.hotimg,items.getHot(), getResources());
		if (items.getHot() > 0) {
			itemView.source.setText(getString(R.string.search_hot) + items.getSource());
		} else {
			itemView.source.setText(items.getSource());
		}
		// The cover and video container are shown only when there is an image URL. Video rows,
		// where stypeid is 4, load a video placeholder drawable; all other rows pass 0 for the
		// placeholder.
		if(TextUtils.isEmpty(items.getImg())){
			itemView.cover.setVisibility(View.GONE);
			itemView.vedioContainer.setVisibility(View.GONE);
		}else {
			itemView.cover.setVisibility(View.VISIBLE);
			itemView.vedioContainer.setVisibility(View.VISIBLE);
			ImageView mImageView = itemView.cover;
			ViewGroup.LayoutParams params = mImageView.getLayoutParams();
			params.width = (int) (pictureWidth + 0.5);
			params.height = (int) (pictureWidth + 0.5);
			itemView.cover.setLayoutParams(params);
		    if(items.getStypeid() == 4){
		    	GlideUtil.loadImage(this, items.getImg(), 0.1f, R.drawable.search_vedio_default_bg, itemView.cover, null);
		    }else{
		    	GlideUtil.loadImage(this, items.getImg(), 0.1f, 0, itemView.cover, null);
		    }
		}
		
		// The container shown above is hidden again for non-video rows, so the duration overlay
		// appears only on videos that have an image.
		int stype = items.getStypeid();
		if(stype == 4){//视频标签
			// subCount is read as a duration here, the same way the click handler fills
			// videoDuration.
			itemView.vedioDuration.setText(AndroidUtil.parserTimeLongToHMS(items.getSubCount()));
		} else {
			itemView.vedioContainer.setVisibility(View.GONE);
		}

		if (isLastChild) {
			 itemView.line.setVisibility(View.GONE);
		}else {
			 itemView.line.setVisibility(View.VISIBLE);
		}
		convertView.setOnClickListener(getOnClickListener(type, stype, null, items));
		return convertView;
	}
	
	/**
	 * Inflated once and cached, so addFooterView and removeFooterView both work on the same
	 * instance.
	 */
	private View getFooterView() {
		if (footView == null) {
			footView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_footer, null);
		}
		return footView;
	}
	/**
	 * Puts a colour span on each non-overlapping match as the matcher scans left to right.
	 * Example: value "abcab" with key "ab" colours [0,2) and [3,5). SPAN_EXCLUSIVE_EXCLUSIVE keeps
	 * text inserted at a span's edges uncoloured.
	 */
	private SpannableString setKeyRed(String value, String key) {
		SpannableString s = new SpannableString(value);
		// the keyword is matched literally, not as a regular expression
		Pattern p = Pattern.compile(Pattern.quote(key));
		Matcher m = p.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			s.setSpan(new ForegroundColorSpan(0xffff0000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}
	/**
	 * Reads the fragment's searchResultModel on every call, so replacing that field and calling
	 * notifyDataSetChanged is enough to show new data.
	 */
	class ResultAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			if (searchResultModel == null || searchResultModel.getResultList() == null) {
				return 0;
			}
			return searchResultModel.getResultList().size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The count comes from the result map keyed by the group's type code, not from the
			// size of any list. The article and live paths check positions against the real list
			// size for that reason.
			return searchResultModel.getResultMap().get(searchResultModel.getResultList().get(groupPosition));
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Both getGroup and getChild return null; headers and rows are built from positions
			// and the model directly.
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			convertView = getTitleView(groupPosition, isExpanded, convertView, parent);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Type 4 rows are built by GetViewTypeUtil from the topic item's template. Types 0 and
			// 1 go through getArticleView, and any other type falls through to an empty View.
			int type = 	searchResultModel.getResultList().get(groupPosition);
			View childView = null;
			switch(type){
			case 4:
				if(childPosition >= searchResultModel.getLivesSearchs().size())
				{
					return new View(getActivity());
				}
				TopicItem item = searchResultModel.getLivesSearchs().get(childPosition);	
				childView = mGetViewTypeUtile.getView(convertView, item, item.getTemplate(), childPosition, getActivity());
				childView.setOnClickListener(onClickListener(item, childPosition));
				break;
			case ZERO_ARTICLE:
			case ARTICLE:
				childView = getArticleView(childPosition, isLastChild, convertView, type);
				break;
			}
			if(childView == null)
				return new View(getActivity());
			return childView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Returns the raw group type code as the child view type. The framework needs each value
		 * to be below getChildTypeCount, and the codes used here, 0 to 4, all fit below 6.
		 */
		public int getChildType(int groupPosition, int childPosition) {
			return searchResultModel.getResultList().get(groupPosition);
		}
		
		public int getChildTypeCount() {
			return 6;
		}
	}
	
	/**
	 * Hands the click to the topic helper and then marks the item read, which shows on the next
	 * rebind, such as the one in onResume.
	 */
	private View.OnClickListener onClickListener(final TopicItem item, final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopicItemClickUtil.onFocusClick(item, getActivity(), position, false, "");
				if (item != null) {
					item.setIsread(true);
				}
			}
		};
	}
	
	/**
	 * Returning false leaves the long click unconsumed.
	 */
	private View.OnLongClickListener getOnItemLongClickListener(final TopicItem item,final int position) {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		};
	}

	/**
	 * Holder for the subscription row views, stored in the row's tag.
	 */
	class ItemView01 {
		TextView title;
		TextView count;
		TextView isAdd;
		ImageView line;
		TextView type;
	}
	
	/**
	 * Holder for the article row views, including the video overlay.
	 */
	class ItemView02 {
		TextView title;
		TextView count;
		TextView source;
		TextView time;
		ImageView cover;
		ImageView line;
		ImageView vedioPlayBtn;
		TextView vedioDuration;
		RelativeLayout vedioContainer;
		ImageView hotimg;
	}
	
	class ItemArticleTitle{
		View  height15dp;
	}
	
	class ItemTagTopicTitle {
		TextView search_result_title;
		TextView search_result_title_more;
	}

	/**
	 * When the last row is visible, firstVisibleItem + visibleItemCount equals totalItemCount.
	 * Example: first 10, visible 5 and total 15 make lastVisibleIndex 15, which equals totcl.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		totcl = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling settles with the last row in view. The last group must also be
		// type 1, and pageIndex must be below pageCount. Example: pageIndex 1 with pageCount 3
		// requests page 2. enableLoad is restored within this same call because search only starts
		// an asynchronous task.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totcl && enableLoad) {
			enableLoad = false;
			int lastGroup = resultAdapter.getGroupCount() - 1;
			if (((Integer) searchResultModel.getResultList().get(lastGroup)) == 1) {
				if (searchResultModel.getPageIndex() < searchResultModel.getPageCount()){
					search();
				}
			}
			enableLoad = true;
		}
	}

	private HttpTask httpTask;

	/**
	 * Needs network and a non-empty keyword, and shows a toast otherwise. A running task is
	 * cancelled first so only one page request is live. The page number sent is pageIndex + 1.
	 */
	private void search() {
		if (NetworkUtil.isNetConnected(getActivity())) {
			if (!TextUtils.isEmpty(key)) {
				if (httpTask != null) {
					httpTask.cancel(true);
				}
				httpTask = new HttpTask();
				AppUtil.startTask(httpTask, key, searchResultModel.getPageIndex() + 1);
			} else {
				ToastUtils.instance().showTextToast(getActivity(), R.string.error_search_edittext);
			}
		} else {
			ToastUtils.instance().showTextToast(getActivity(), R.string.error_net);
		}
	}

	/**
	 * Shows a progress dialog, fetches the page off the main thread and merges the result into the
	 * shared model. params[1] goes through String.valueOf, so it can be parsed whether it arrives
	 * as an Integer or as a String.
	 */
	class HttpTask extends AsyncTask<Object, Void, viva.reader.network.Result<SearchResultModel>> {

		@Override
		protected void onPreExecute() {
			VivaApplication.config.showDialogP(R.string.search_now,getActivity());
		}

		@Override
		protected viva.reader.network.Result<SearchResultModel> doInBackground(Object... params) {
			String key = (String) params[0];
			int type = Integer.parseInt(String.valueOf(params[1]));
			return new HttpHelper().getSearchResult(key, type, 3);
		}

		@Override
		protected void onPostExecute(viva.reader.network.Result<SearchResultModel> result) {
		     VivaApplication.config.dismissDialogP();
			// Code 0 is handled as success, and only then is pageIndex advanced. The article count
			// in the map grows by 20, capped at the real list size. Example: map 20 and list 35
			// give 35; map 20 and list 40 give 40. A page with no articles removes the footer
			// instead.
			if (result.getCode() == 0) {
				searchResultModel.setPageIndex(searchResultModel.getPageIndex() + 1);
				if (result.getData().getArticlesSearchs().size() > 0) {
					searchResultModel.getArticlesSearchs().addAll(result.getData().getArticlesSearchs());
					if (searchResultModel.getResultMap().get(ARTICLE) + 20 > searchResultModel.getArticlesSearchs().size()) {
						searchResultModel.getResultMap().put(ARTICLE, searchResultModel.getArticlesSearchs().size());
					} else {
						searchResultModel.getResultMap().put(ARTICLE, searchResultModel.getResultMap().get(ARTICLE) + 20);
					}
					resultAdapter.notifyDataSetChanged();
				} else {
					resultExpandableListView.removeFooterView(getFooterView());
				}
			} else {
				ToastUtils.instance().showTextToast(getActivity(),R.string.error_net);
			}
		}
	}

	/**
	 * Shows the subscribed text and colour when isAdded is true, and the subscribe text and colour
	 * otherwise.
	 */
	private void updateAddButton(TextView check, boolean isAdded) {
		if (isAdded) {
			check.setText(getResources().getString(R.string.order_success));
			check.setTextColor(Color.parseColor("#cccccc"));
		} else {
			check.setText(getResources().getString(R.string.order));
			check.setTextColor(Color.parseColor("#ff6c6c"));
		}
	}

}
