/*
 * Turns one entry of a topic list into its row view: a template type number and a data object (a
 * TopicBlock, a TopicItem, or a String[] title row) go into getView, which picks a builder method
 * for that type. Each builder inflates a layout only when no reusable view is passed in, then
 * fills it through TopicFragmentData or BaseTemplateView getData calls. Most builders pass the
 * same instance-wide Bundle and topic id, and after a block or item row is built, setAngleMark
 * sets its corner marker. Rows 216 and 217 also remember a horizontal scroll position per
 * instance, which resetTimeLinePosition clears. Only the constructors that take a Context set the
 * inflater, so creating any new row requires one of them.
 */
package viva.reader.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.MagListItemAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.message.TimeLineViewController;
import viva.reader.home.TabHome;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.widget.Template10011ItemView;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.Template235View;
import viva.reader.template_view.Template241View;
import viva.reader.widget.Template152View;
import viva.reader.widget.Template217View;
import viva.reader.widget.topic.TopicFragmentContentLineLayout;

public class GetViewTypeUtil {
	/**
	 * Set only by the constructors that take a Context. Every builder that inflates a fresh row
	 * uses it, except getTopicFragmentContent, which gets its own inflater from mContext.
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * A single Bundle per instance, handed to most row views. getBlockTitleView writes its title,
	 * template, id, url and type keys into it, and those values stay there for every later call
	 * that passes the same bundle.
	 */
	private Bundle bundle;
	private Context mContext;
	/**
	 * Passed to most getData calls and to Template152View. The three-argument constructor also
	 * parses it into tagId, and nothing reassigns it afterwards, so the two stay in step.
	 */
	private String mTopicInfoId;
	int mLayoutMargin;
	int mCloHeight;
	int mCloWidth;
	/**
	 * First visible position of the inner RecyclerView in rows 216 and 217. Each value is recorded
	 * when scrolling stops and restored each time such a row is bound; one value is shared by all
	 * rows of that type.
	 */
	private int mScrollPostion216,mScrollPostion217;
	/**
	 * Stays 0 unless the three-argument constructor runs. setAngleMark checks it for 143, and
	 * builders 257, 271 and 272 map it through CompeteConfig.getCompeteType.
	 */
	private int tagId;
	/**
	 * Optional. It stays null until setTimeLineViewController is called. It is handed to rows 213
	 * and 214, and setAngleMark reads it for items whose stypeid is 4 or 18.
	 */
	private TimeLineViewController controller;

	/**
	 * Only the bundle is created here. mContext and mLayoutInflater stay null, so every path that
	 * must inflate a new row needs one of the other constructors.
	 */
	public GetViewTypeUtil() {
		bundle = new Bundle();
	}

	/**
	 * With this constructor the topic id stays null and tagId stays 0, so setAngleMark never takes
	 * its tagId-143 branch.
	 */
	public GetViewTypeUtil(Context context) {
		bundle = new Bundle();
		this.mContext = context;
		this.mLayoutInflater=LayoutInflater.from(mContext);
	}

	public GetViewTypeUtil(Context context, String topicId) {
		bundle = new Bundle();
		this.mContext = context;
		this.mTopicInfoId=topicId;
		this.mLayoutInflater=LayoutInflater.from(mContext);
		// tagId is computed once from the topic id given here.
		tagId = AndroidUtil.parseInt(mTopicInfoId);
	}

	/**
	 * Dispatches on the class of item first, then on type. A type that no case lists leaves
	 * convertView exactly as passed in, which may be a recycled row or null. The method always
	 * returns a non-null View except on the String[] path, which returns whatever
	 * getBlockTitleView gives.
	 */
	public View getView(View convertView, Object item, int type, int position,
			Context context) {
		// A recycled view whose id is -1 (View.NO_ID) is dropped so the builder inflates a new
		// row. Only views that carry an id are ever reused here.
		if (convertView != null && convertView.getId() == -1) {
			convertView = null;
		}
		if (item instanceof TopicBlock) {
			TopicBlock topicBlock = (TopicBlock) item;
			switch (type) {
			// Types 101 and 201 share the banner builder, which refills only when the block id
			// stored in the view's tag changes.
			case 101:
			case 201:
				convertView = getGalleryBannerView(position, convertView,
						topicBlock);
				break;
			case 10009:
				convertView = getTemplate10009View(convertView, topicBlock);
				break;
			case 225:
				convertView = getTemplateBlockView(position, convertView, topicBlock, R.layout.template_225_view_layout);
				break;
			case 227:
				convertView = getTemplateBlockView(position, convertView, topicBlock, R.layout.template_227_view_layout);
				break;
			case 232:
				convertView = getTemplateBlockView(position, convertView, topicBlock,R.layout.template_232_view_layout);
				break;
			case 238:
				convertView = getTemplateBlockView(position, convertView, topicBlock,
						R.layout.template_238_view_layout);
				break;
			case 239:
				convertView = getTemplateBlockView(position, convertView, topicBlock,
						R.layout.template_239_view_layout);
				break;
			case 240:
			// Types 240 and 263 go through the TopicBlock overload of getTemplateItemView. It
			// refills on every call, unlike getTemplateBlockView, which skips refilling when the
			// block is unchanged.
			case 263:

				convertView = getTemplateItemView(position, convertView, topicBlock,R.layout.template_240_view_layout);

				break;
			case 242:
				convertView = getTemplateBlockView(position, convertView, topicBlock,
						R.layout.template_242_view_layout);
				break;
			case 248:
				convertView = getTemplateBlockView(position, convertView, topicBlock,
						R.layout.template_248_view_layout);
				break;
			case 251:
				convertView = getTemplateBlockView(position, convertView, topicBlock,
						R.layout.template_251_view_layout);
				break;
			case 249:
			case 258:
			case 259:
				convertView = getTemplateBlockView(position, convertView, topicBlock,R.layout.template_249_view_layout);
				break;
			case 253:
				convertView = getTemplateBlockView(position, convertView, topicBlock,
						R.layout.template_253_view_layout);
				break;
			case 243:
				convertView = getTemplateBlockView(position, convertView, topicBlock,
						R.layout.template_243_view_layout);
				break;
			case 255:
				// Type 255 clears and refills the view on every call, with no tag check.
				convertView = getTemplateBlockPlayerMien(position, convertView, topicBlock,
						R.layout.template_acappella_player_mien_view_layout);
				break;
			case 257:
				// Type 257 takes the branch in getTemplateItemView that passes a compete type from
				// tagId instead of the bundle.
				convertView = getTemplateItemView(position, convertView, topicBlock,R.layout.acappella_rank_player);
				break;
			case 260:
			case 267:
				convertView = getTemplateItemView(position, convertView, topicBlock,R.layout.template_260_view_layout);
				break;
			case 264:
				convertView = getTemplateBlockView(position, convertView, topicBlock,
						R.layout.template_264_view_layout);
				break;
			case 266:
				convertView = getTemplateBlockView(position, convertView, topicBlock,
						R.layout.template_266_view_layout);
				break;
			case 273:
				convertView = getTemplateBlockView(position, convertView, topicBlock,
						R.layout.template_273_view_layout);
				break;
			case 271:
				convertView = getTemplate271View(position, convertView, topicBlock,
						R.layout.template_271_view_layout);
				break;
			case 274:
				convertView = getTemplateBlockView(position, convertView, topicBlock,R.layout.template_10011_view_layout);
				break;
			case 275:
				convertView = getTemplateBlockView(position, convertView, topicBlock,R.layout.template_275_view_layout);
				break;
			case 276:
				convertView = getTemplateBlockView(position, convertView, topicBlock,R.layout.template_276_view_layout);
				break;
			case 216:
				// Types 216 and 217 both inflate magazine_row_item but each keeps its own
				// remembered scroll position.
				convertView=getTemlpate216View(topicBlock,convertView,position);
				break;
			case 217:
				convertView=getTemplate217View(topicBlock,convertView,position);
				break;
			case 20005:
				convertView=getTemplate20005(topicBlock,convertView,position);
				break;
			case 208:
				convertView = getTemplate208View(position, convertView, topicBlock);
				break;
			case 713:
				convertView = getTempLate713View(position, convertView, topicBlock);
				break;
			}
			// The corner marker of a block row comes from the block's first item. Blocks with a
			// null or empty item list skip setAngleMark, so a recycled row keeps whatever marker
			// it already had.
			List<TopicItem> items = topicBlock.getTopicItems();
			if (items != null && items.size() > 0) {
				TopicItem firstItem = items.get(0);
				setAngleMark(convertView, firstItem, position);
			}
		} else if (item instanceof TopicItem) {
			TopicItem topicItem = (TopicItem) item;
			switch (type) {
			case 102:
				// stypeid 6 selects the jingcai layout and every other value selects template102.
				// Case 221 makes the same choice.
				if (topicItem.getStypeid() == 6) {
					convertView = getTempalteJCActivity(position, convertView,topicItem, 
							R.layout.template_jingcai);
				} else {
					convertView = getTemlpate102View(position, convertView,topicItem, R.layout.template102);
				}
				break;
			case 205:
				convertView = getTemlpate104View(position, convertView,topicItem);
				break;
			case 211:
				convertView = getTemplate115View(position, convertView,topicItem);
				break;
			case 160:
				convertView = getTemlpate116View(position, convertView,topicItem);
				break;
			case 202:
				convertView = getTemplate120View(position, convertView,
						topicItem);
				break;
			case 204:
				convertView = getTemlpate103View(position, convertView,topicItem,R.layout.template103);
				break;
			case 212:
				convertView = getTemlpate106View(position, convertView,topicItem);
				break;
			case 121:
			case 20001:
				convertView = getTemlpate121View(position, convertView,topicItem);
				break;
			case 119:
				convertView = getTemlpate119View(position, convertView,topicItem);
				break;
			case 147:
				convertView = getTemlpate147View(position, convertView,topicItem,R.layout.template147);
				break;
			case 148:
			case 153:
				convertView = getTemplate148View(position, convertView,topicItem);
				break;
			case 149:
				convertView = getTemplate149View(position, convertView,topicItem);
				break;
			case 203:
			case 136:
			case 141:
				convertView = getTemplatezixunThree(position, convertView,topicItem);
				break;
			case 152:
			case 236:
				convertView = getTemplate152(convertView, topicItem, position);
				break;
			case 154:
			case 218:
			case 219:
				convertView = getTemplate154View(convertView, topicItem,
						position);
				break;
			case 143:
			case 144:
			case 145:
			case 146:
				convertView = getTopicFragmentContent(convertView, topicItem, 1, position);
				break;
			case 210:
				convertView = getTemplate210View(position, convertView,topicItem);
				break;
			case 209:
				convertView = getTemplate209View(position, convertView,topicItem);
				break;
			case 206:
			case 207:
				convertView = getTemplate206View(position, convertView,topicItem);
				break;
			case 213:
				convertView = getTemplate213View(position, convertView,topicItem);
				// 无break，继续执行case 214
			case 214:
				// For type 213 this call receives the view returned by getTemplate213View, not a
				// new one. The 214 builder then inflates nothing more and runs its own getData
				// calls on that same view after the 213 calls.
				convertView = getTemplate214View(position, convertView,topicItem);
				break;
			case 220:
				convertView = getTemplate152(convertView, topicItem, position);
				break;
			case 222:
				convertView = getTemplateJCOverActivity(position, convertView,topicItem, R.layout.template_jingcai_over);
				break;
			case 224:
				convertView = getTemplateItemView(position, convertView,topicItem, R.layout.template_224_view_layout);
				break;
			case 223:
				convertView = getTemplateItemView(position, convertView,topicItem, R.layout.template_223_view_layout);
				break;
			case 268:
			case 262:
				convertView = getTemplateItemView(position, convertView,topicItem, R.layout.template_262_view_layout);
				break;
			case 269:
				convertView = getTemplateItemView(position, convertView,topicItem, R.layout.zhuanti_headerview);
				break;
			case 221:
				if (topicItem.getStypeid()==6) {
					convertView = getTempalteJCActivity(position, convertView,topicItem,R.layout.template_jingcai);
				}else {
					convertView = getTemlpate102View(position, convertView,topicItem, R.layout.template102);
				}
				break;
			case 270:
				convertView = getTemplateItemView(position, convertView,topicItem, R.layout.template_223_view_layout);
				break;
			case 231:
				convertView = getTemplateItemView(type, convertView, topicItem, R.layout.template_231_view_layout);
				break;
			case 230:
				convertView = getTemplateItemView(type, convertView, topicItem, R.layout.template_230_view_layout);
				break;
			case 229:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_229_view_layout);
				break;
			case 228:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_228_view_layout);
				break;
			case 226:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_226_view_layout);
				break;
			case 233:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_233_view_layout);
				break;
			case 247:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_247_view_layout);
				break;
			case 246:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_246_view_layout);
				break;
			case 245:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_245_view_layout);
				break;
			case 244:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_244_view_layout);
				break;
			case 234:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_234_view_layout);
				break;
			case 235:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_235_view_layout);
				break;
			case 237:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_237_view_layout);
				break;
			case 250:
				// The price picks the layout. For example, price 0 gives the 235 layout and price
				// 12 gives the 241 layout. Because inflation happens only when convertView is
				// null, a recycled view of the other class is refilled as it is, and the
				// instanceof check below then skips setImgMarginTop.
				if (topicItem.getPriceRMB()<=0) {
					convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_235_view_layout);
					if (convertView instanceof Template235View) {
						((Template235View)convertView).setImgMarginTop();
					}
				}else {
					convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_241_view_layout);
					if (convertView instanceof Template241View) {
						((Template241View)convertView).setImgMarginTop();
					}
				}
				break;
			case 241:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_241_view_layout);
				break;
			case 252:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_252_view_layout);
				break;
			case 277:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_277);
				break;
			case 254:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.akbl_video_list_item);
				break;
			case 265:
				convertView = getTemplateItemView(position, convertView, topicItem, R.layout.template_265_view_layout);
				break;
			case 272:
				convertView = getTemplate272View(position, convertView, topicItem, R.layout.template_272_view_layout);
				break;
			}
			// Every item row goes through setAngleMark, including unknown types where convertView
			// may still be null. setAngleMark checks for a null view itself.
			setAngleMark(convertView, topicItem, position);
		} else if (item instanceof String[]) {
			// Title rows return at once, so they get no corner marker and no blank-view fallback.
			return getBlockTitleView(type, position, convertView, (String[]) item);
		}
		// Reached only when no case produced a view and none was passed in. An empty View is
		// returned so the caller never receives null.
		if (convertView == null) {
			return new View(context);
		}
		return convertView;
	}
	/**
	 * Lays out two entries per list position from a flat list: position p shows book[2p] and
	 * book[2p+1]. With 5 entries, position 0 gets 0 and 1, position 2 gets 4 and null, and
	 * position 3 gets no setData call, so the view keeps its previous content.
	 */
	public View get10011View(View convertView,ArrayList<Object> book,int position,Context context){
		if (convertView != null && convertView.getId() == -1) {
			convertView = null;
		}
		if(null==convertView){
			// This inflate call requires the Context constructors. The no-arg constructor leaves
			// mLayoutInflater null.
			convertView = mLayoutInflater.inflate(R.layout.template_10011_view_layout, null,false);
		}
		if(convertView instanceof Template10011ItemView){
			// If the pair's second index is in range, both entries are set. Otherwise, if only the
			// first index is in range, just that entry is set.
			if(position*2+1<book.size()){
				((Template10011ItemView)convertView).setData(book.get(position*2), book.get(position*2+1), bundle, position,mTopicInfoId);
			}else if(position*2<book.size()){
				((Template10011ItemView)convertView).setData(book.get(position*2), null, bundle, position,mTopicInfoId);
			}
		}
		if (convertView == null) {
			return new View(context);
		}
		return convertView;
	}

	/**
	 * Fills the row first, then for a Template217View restores its inner list's scroll position. A
	 * new scroll listener replaces the old one on each bind, so only the listener from the latest
	 * bind updates the field. When scrolling stops, it casts the layout manager to
	 * LinearLayoutManager to read the first visible position.
	 */
	private View getTemlpate216View(TopicBlock item,View convertView, int position) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.magazine_row_item, null);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		if (convertView instanceof Template217View) {
			RecyclerView recyclerView = ((Template217View) convertView).getRecyclerView();
			if (recyclerView != null) {
				// 监听RecyclerView的滚动状态
				recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						// 这一段是取出滑动到桌面上显示的位置数据
						if (newState == RecyclerView.SCROLL_STATE_IDLE) {
							LinearLayoutManager layoutManager=(LinearLayoutManager)recyclerView.
									getLayoutManager();
							mScrollPostion216=layoutManager.findFirstVisibleItemPosition();
						}
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
					}
				});
				// Scrolls back to the stored position on every bind, so a recycled row shows where
				// the user left off. After resetTimeLinePosition, this is position 0.
				recyclerView.getLayoutManager().scrollToPosition(mScrollPostion216);
			}
			// The inner adapter is told to redraw after getData has refreshed the row's data.
			MagListItemAdapter mMagListItemAdapter = ((Template217View) convertView).getmMagListItemAdapter();
			if (mMagListItemAdapter != null) {
				mMagListItemAdapter.notifyDataSetChanged();
			}
		}
		return convertView;
	}
	/**
	 * Same flow as the 216 builder, but the position it records and restores is mScrollPostion217,
	 * so the two row types never share a value.
	 */
	private View getTemplate217View(TopicBlock item,View convertView, int position) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.magazine_row_item, null);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		if (convertView instanceof Template217View) {
			RecyclerView recyclerView = ((Template217View) convertView).getRecyclerView();
			if (recyclerView != null) {
				// 监听RecyclerView的滚动状态
				recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						// 这一段是取出滑动到桌面上显示的位置数据
						if (newState == RecyclerView.SCROLL_STATE_IDLE) {
							LinearLayoutManager layoutManager=(LinearLayoutManager)recyclerView.
									getLayoutManager();
							mScrollPostion217=layoutManager.findFirstVisibleItemPosition();
						}
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
					}
				});
				recyclerView.getLayoutManager().scrollToPosition(mScrollPostion217);
			}
			MagListItemAdapter mMagListItemAdapter = ((Template217View) convertView).getmMagListItemAdapter();
			if (mMagListItemAdapter != null) {
				mMagListItemAdapter.notifyDataSetChanged();
			}
		}
		return convertView;
	}
	/**
	 * Sets both remembered positions back to 0, so the next bind of a 216 or 217 row scrolls its
	 * inner list to the first item.
	 */
	public void resetTimeLinePosition(){
		mScrollPostion216=0;
		mScrollPostion217=0;
	}
	/**
	 * The common builder pattern: inflate only when no view is passed in, then fill through
	 * TopicFragmentData with the shared bundle and topic id. A view that doesn't implement the
	 * interface is returned unfilled.
	 */
	private View getTemplate149View(int position,View convertView,TopicItem item){
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template149, null,false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
	/**
	 * Stores the controller used by rows 213 and 214 and by setAngleMark. Passing null restores
	 * the behaviour from before any controller was set.
	 */
	public void setTimeLineViewController(TimeLineViewController timeLine){
		controller = timeLine;
	}
	private View getTemplate148View(int position,View convertView,TopicItem item){
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template148, null,false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
	/**
	 * Of the TopicItem builders, this is the only one that also passes the inflater to getData.
	 */
	private View getTemlpate147View(int position,View convertView,TopicItem item,int res){
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(res, null,false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, mLayoutInflater, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Builds the tap handler for the "more" icon. Each tap inflates a new popup holding share and
	 * delete icons and places it next to the tapped view. Only the share icon receives a click
	 * listener.
	 */
	private View.OnClickListener setImgOnClickListener(final TopicItem item,final int coner) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
					View popuWindowView = mLayoutInflater.inflate(R.layout.mine_feed_popuwindow, null, false);
					final LinearLayout mine_feed_popu_layout = (LinearLayout) popuWindowView.findViewById(R.id.mine_feed_popu_layout);
					ImageView share = (ImageView) popuWindowView.findViewById(R.id.mine_feed_share_img);
					ImageView delete = (ImageView) popuWindowView.findViewById(R.id.mine_feed_delete_img);
					View empty_view = (View) popuWindowView.findViewById(R.id.mine_feed_empty_view);
					// A coner of 102 hides the delete icon. The spacer view is hidden together
					// with whichever icon is hidden.
					if (coner == 102) {
						delete.setVisibility(View.GONE);
						empty_view.setVisibility(View.GONE);
					} else {
						delete.setVisibility(View.VISIBLE);
					}

					// For templates 152, 154, 218, 219 and 220 the share icon is hidden.
					if (item.getTemplate() == 154 || item.getTemplate() == 152
							|| item.getTemplate() == 219
							|| item.getTemplate() == 218
							|| item.getTemplate() == 220) {
						share.setVisibility(View.GONE);
						empty_view.setVisibility(View.GONE);
					} else {
						share.setVisibility(View.VISIBLE);
					}
					// The popup is focusable and touchable outside, and a background drawable is
					// set, so touches outside can dismiss it.
					final PopupWindow popuWindow = new PopupWindow(popuWindowView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popuWindow.setFocusable(true);
					popuWindow.setOutsideTouchable(true);
					popuWindow.setBackgroundDrawable(new BitmapDrawable());
					// location[1] is the view's top edge in screen coordinates. For example, with
					// a screen height of 1920 the threshold is 480: a view at y=600 gets the popup
					// above it, and a view at y=300 gets it below.
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					if (location[1]>VivaApplication.config.getHeight()/4)//该item位于屏幕上方四分之一以下，popuwindow显示在其item上方
					{
						// When only one icon remains, the short background is used and the icon is
						// centred.
						if (share.getVisibility()==View.GONE||delete.getVisibility()==View.GONE) {
							mine_feed_popu_layout.setGravity(Gravity.CENTER);
							mine_feed_popu_layout.setBackgroundResource(R.drawable.mine_feed_popuwindow_background_short);
						}
						// measure(0, 0) measures with UNSPECIFIED specs. This gives the content's
						// natural size before the popup is shown, and the position arithmetic
						// below needs those values.
						mine_feed_popu_layout.measure(0, 0);
						if (item.getTemplate() == 154 || item.getTemplate() == 152
								|| item.getTemplate() == 219
								|| item.getTemplate() == 218
								|| item.getTemplate() == 220) {
							// x = left edge minus popup width, so the popup's right edge meets the
							// view's left edge. y = top minus popup height, so the popup sits
							// above the view.
							popuWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
									- mine_feed_popu_layout.getMeasuredWidth(), location[1]
									- mine_feed_popu_layout.getMeasuredHeight());
						}else {
							popuWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
									- mine_feed_popu_layout.getMeasuredWidth(), location[1]
									- mine_feed_popu_layout.getMeasuredHeight());
						}
					} else {//该item位于屏幕上方四分之一以内，popuwindow显示在其item下方
						// Below the view, both icons visible use the "up" background. One icon
						// uses the short "up" background and centres the content.
						if (share.getVisibility()!=View.GONE&&delete.getVisibility()!=View.GONE) {
							mine_feed_popu_layout.setBackgroundResource(R.drawable.mine_feed_popuwindow_background_up);
						}else {
							mine_feed_popu_layout.setBackgroundResource(R.drawable.mine_feed_popuwindow_background_up_short);
							mine_feed_popu_layout.setGravity(Gravity.CENTER);
						}
						mine_feed_popu_layout.measure(0, 0);
						if (item.getTemplate() == 154 || item.getTemplate() == 152
								|| item.getTemplate() == 219
								|| item.getTemplate() == 218
								|| item.getTemplate() == 220) {
							// Here y = top plus half the popup height, which places the popup
							// partly over the view and below its top edge.
							popuWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
									- mine_feed_popu_layout.getMeasuredWidth(), location[1]
									+ mine_feed_popu_layout.getMeasuredHeight() / 2);
						} else {
							popuWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
									- mine_feed_popu_layout.getMeasuredWidth(), location[1]
									+ mine_feed_popu_layout.getMeasuredHeight() / 2);
						}
					}
					share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The popup is dismissed before sharing starts.
							if (null != popuWindow && popuWindow.isShowing()) {
								popuWindow.dismiss();
							}
							moreShare(item);
						}
					});
			}
		};
		return listener;
	}
	/**
	 * Hides the tab bar and builds a ShareModel from the item. The link format depends on
	 * item.getAction(): 112, 6, or any other value. item.getUrl() must be non-null because it is
	 * trimmed.
	 */
	private void moreShare(TopicItem item) {
		TabHome.hide();
		String installVersion = VivaApplication.sVersion;
		int styleId = item.getStypeid();
		String link = item.getFileurl();

		ShareModel model = new ShareModel(1);

		model.setId(item.getUrl().trim());
		model.setType(String.valueOf(styleId));
		model.title = (item.getTitle() == null) ? "" : item.getTitle();
		model.imageUrl = item.getImg();
		model.setContent(item.getDesc());
		int action = item.getAction();

		if(action == 112){
			// With action 112 and an empty file URL, the tab bar is shown again and the method
			// returns, so the bar is not left hidden.
			if(TextUtils.isEmpty(item.getFileurl())){
				TabHome.show();
				return;
			}
			// Example: for a file URL F, the link becomes
			// F?uid=<login>&topicid=<url>&action=112&type=1&installversion=<v>&fstyle=<font
			// size>&mstyle=changeWhite&background=<color>, and then "&share=true" is appended.
			link = item.getFileurl() + "?uid=" + Login.getLoginId(mContext);
			link += "&topicid=" + item.getUrl().trim();
			link = link + "&action=" + 112 + "&type=" + 1 + "&installversion="
					+ installVersion + "&fstyle="
					+ VivaApplication.config.getDefaultFontSize() + "&mstyle="
					+ "changeWhite" + "&background="
					+ CommonUtils.getArticleThemeBackGroundColor(mContext);

			model.link = link + "&share=true";
			model.picPath = "";


		}else {

			if(action == 6){

				model.setType("6");
				// For action 6, an empty title is replaced with a fixed Chinese prompt, and the
				// link carries action=104 and type=6.
				model.title = model.title.equals("") ? "请戳这个链接--来自畅读" : model.title;
				model.link = item.getFileurl() + "?uid=" + Login.getLoginId(mContext) +"&id=" + item.getUrl() + "&action=104&type=6" + "&platform=android&installversion=" + installVersion + "&share=true";
			}
			else{
				// For other actions, parameters are appended with "&" straight after the file URL,
				// together with the item's stypeid as the type.
				model.link = item.getFileurl() + "&share=true&installversion="
						+ installVersion + "&type=" + styleId + "&action=101&share=true";
				model.picPath = "";
			}
		}
	}
	/**
	 * Picks the corner-marker ImageView and sets its drawable from item.getConer(). With tagId 143
	 * it also shows the top icon and hot-count views. Otherwise it chooses between two marker ids
	 * based on stypeid and the controller.
	 */
	private void setAngleMark(View convertView, TopicItem item, int position) {
		boolean isMineTag=false;
		if (tagId==143) {
			isMineTag=true;
		}
		if (null != convertView) {
			ImageView show_mark=null;
			if (isMineTag) {
				int coner = item.getConer();
				ImageView mine_feed_top = (ImageView) convertView.findViewById(R.id.template_mine_icon);
				show_mark = mine_feed_top;
				if (mine_feed_top!=null) {
					// In the tagId-143 branch, coner 102 shows the top icon and any other value
					// hides it.
					if (coner == 102) {
						mine_feed_top.setImageResource(R.drawable.mine_feed_top);
						mine_feed_top.setVisibility(View.VISIBLE);
					} else {
						mine_feed_top.setVisibility(View.GONE);
					}
				}

				TextView coner_num = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
				ImageView coner_num_img = (ImageView) convertView.findViewById(R.id.template_hot_count_textViewString);
				if (coner_num_img!=null&&coner_num!=null) {
					// The hot count and its image are hidden only when coner is 102 and the action
					// is 104 or 6. Otherwise both are shown.
					if (coner == 102 && (item.getAction() == 104 || item
							.getAction() == 6)) {
						coner_num.setVisibility(View.GONE);
						coner_num_img.setVisibility(View.GONE);
					} else {
						coner_num.setVisibility(View.VISIBLE);
						coner_num_img.setVisibility(View.VISIBLE);
					}
				}
				ImageView more = (ImageView) convertView.findViewById(R.id.template_jiaobiao_more);

			} else {
				// Items with stypeid 4 or 18 use template154_corner_icon when there is no
				// controller or the controller's getFromWhere() is 0. Every other case uses
				// template_jiaobiao_icon.
				if (item.getStypeid() != 4 && item.getStypeid() != 18) {
					show_mark = (ImageView) convertView
							.findViewById(R.id.template_jiaobiao_icon);
				} else {
					if(controller == null){
						show_mark = (ImageView) convertView
								.findViewById(R.id.template154_corner_icon);
					}else if(controller.getFromWhere() == 0){
						show_mark = (ImageView) convertView
								.findViewById(R.id.template154_corner_icon);
					}else {
						show_mark = (ImageView) convertView
								.findViewById(R.id.template_jiaobiao_icon);
					}					
				}
			}
			if (show_mark != null) {
				if (item == null) {
					return;
				}
				// Outside the tagId-143 branch, the marker is hidden first. A recycled row
				// therefore never keeps an earlier item's marker when the new coner matches none
				// of the values below.
				if(!isMineTag) {
					show_mark.setVisibility(View.GONE);
				}
				// A position of -10086 stops here, after the marker has been hidden, so no marker
				// is drawn for it.
				if (position == -10086) {
					return;
				}
				// Each recognised coner shows the marker with its own drawable, and coner 4 and 18
				// share the video drawable. For example, coner 15 shows feed_comic_anglemarker.
				// Any other value leaves the visibility as set above.
				int coner = item.getConer();
				if (coner == 2) {
					show_mark.setVisibility(View.VISIBLE);
					show_mark.setImageResource(R.drawable.feed_magazine_anglemarker);
				} else if (coner == 5) {
					show_mark.setVisibility(View.VISIBLE);
					show_mark.setImageResource(R.drawable.feed_zhuanti_anglemarker);
				} else if (coner == 18 || coner == 4) {
					show_mark.setVisibility(View.VISIBLE);
					show_mark.setImageResource(R.drawable.feed_video_anglemarker);
				} else if (coner == 15) {
					show_mark.setVisibility(View.VISIBLE);
					show_mark.setImageResource(R.drawable.feed_comic_anglemarker);
				} else if (coner == 3) {
					show_mark.setVisibility(View.VISIBLE);
					show_mark.setImageResource(R.drawable.feed_picture_anglemarker);
				} else if (coner == 101) {
					show_mark.setVisibility(View.VISIBLE);
					show_mark.setImageResource(R.drawable.feed_recommend_anglemarker);
				}
			}
		}

	}

	/**
	 * Expects at least four strings: title, template, id and url. An optional fifth is parsed and
	 * mapped through CompeteConfig.getCompeteType into "type". A shorter or null array returns the
	 * view unfilled. The type number itself is passed to getData as the data argument.
	 */
	private View getBlockTitleView(int type, int position, View convertView,
			String[] item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template107, null);
		}
		if (null != item && item.length >= 4) {
			if (convertView instanceof TopicFragmentData) {
				bundle.putString("title", item[0]);
				bundle.putString("template", item[1]);
				bundle.putString("id", item[2]);
				bundle.putString("url", item[3]);
				// A four-element row doesn't overwrite "type", so the value from an earlier
				// five-element row stays in the shared bundle.
				if(item.length >= 5){
					bundle.putInt("type", CompeteConfig.getCompeteType(AndroidUtil.parseInt(item[4])));
				}
				((TopicFragmentData) convertView).getData(type, bundle, null, mTopicInfoId);
			}
		}
		return convertView;
	}

	/**
	 * The view's tag holds the block id as a string. Refilling happens only on first inflation or
	 * when a different block id arrives, so rebinding the same block leaves the gallery as it is.
	 * The view is cast without an instanceof check, so template101 must implement
	 * TopicFragmentData.
	 */
	private View getGalleryBannerView(int position, View convertView,
			TopicBlock item) {
		if (null == convertView) {
			VivaLog.d("TopicInfoListAdapter", "TipGallery is created !!!");
			convertView = mLayoutInflater.inflate(R.layout.template101, null);
			convertView.setTag(String.valueOf(item.getId()));
			((TopicFragmentData) convertView).getData(item, bundle, mLayoutInflater, mTopicInfoId);
		}
		if (!String.valueOf(item.getId()).equals(convertView.getTag())) {
			convertView.setTag(String.valueOf(item.getId()));
			((TopicFragmentData) convertView).getData(item, bundle, mLayoutInflater, mTopicInfoId);
		}
		// Sets the shared isTrade flag to false on every banner bind, whether or not the view was
		// refilled.
		VivaApplication.config.isTrade = false;

		return convertView;
	}

	/**
	 * Refills on every call. Template 257 gets the compete type and position, and all other
	 * templates get the bundle and topic id.
	 */
	private View getTemplateItemView(int position, View convertView,
									 TopicBlock item, int res) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(res, null,false);
		}
		if (convertView instanceof BaseTemplateView) {
			BaseTemplateView baseTemplateView = (BaseTemplateView) convertView;
			if(item.getTemplate() == 257){
				baseTemplateView.getData(item, CompeteConfig.getCompeteType(tagId), position);
			}else {
				baseTemplateView.getData(item, bundle, null,mTopicInfoId);
			}
		}
		return convertView;
	}
	/**
	 * Refills on every call with the shared bundle and topic id. Views that aren't
	 * BaseTemplateView are returned unfilled.
	 */
	private View getTemplateItemView(int position, View convertView,TopicItem item, int res) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(res, null,false);
		}
		if (convertView instanceof BaseTemplateView) {
			BaseTemplateView baseTemplateView = (BaseTemplateView) convertView;
			baseTemplateView.getData(item, bundle, null,mTopicInfoId);
		}
		return convertView;
	}
	/**
	 * When the compete type for tagId equals XGZ_TYPE, the topic id is passed alone first. The
	 * block, compete type and position are passed in every case.
	 */
	private View getTemplate271View(int position, View convertView,
			TopicBlock item, int res) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(res, null,false);
		}
		if (convertView instanceof TopicFragmentData) {
			if(CompeteConfig.getCompeteType(tagId)==CompeteConfig.XGZ_TYPE){
				((TopicFragmentData) convertView).getData(null, null, null, mTopicInfoId);
			}
			((TopicFragmentData) convertView).getData(item, CompeteConfig.
					getCompeteType(tagId), position);
		}
		return convertView;
	}

	private View getTemplate272View(int position, View convertView,
			TopicItem item, int res) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(res, null,false);
		}
		if (convertView instanceof BaseTemplateView) {
			BaseTemplateView baseTemplateView = (BaseTemplateView) convertView;
			baseTemplateView.getData(item, CompeteConfig.
					getCompeteType(tagId), position);
		}
		return convertView;
	}

	/**
	 * Caches the fill with a key stored on the block and as the view's tag. The key is the current
	 * millis followed by the position, so time T at position 3 gives T then "3".
	 */
	private View getTemplateBlockView(int position, View convertView, TopicBlock item, int res) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(res, null,false);
			item.setOnly(System.currentTimeMillis()+""+position);
			convertView.setTag(item.getOnly());
			if (convertView instanceof BaseTemplateView) {
				BaseTemplateView baseTemplateView = (BaseTemplateView) convertView;
				baseTemplateView.getData(item, bundle, null,mTopicInfoId);
			}
		}
		// After a fresh inflation the key and tag match, so the view is not filled twice. A
		// different block on this view, or a recycled view, gets a new key, is cleared through
		// getData(null, -1, position), and is then refilled.
		if (!item.getOnly().equals(convertView.getTag())) {
			item.setOnly(System.currentTimeMillis() + "" + position);
			convertView.setTag(item.getOnly());
			if (convertView instanceof BaseTemplateView) {
				BaseTemplateView baseTemplateView = (BaseTemplateView) convertView;
				baseTemplateView.getData(null, -1, position);
				baseTemplateView.getData(item, bundle, null,mTopicInfoId);
			}
		}

		return convertView;
	}
	/**
	 * Clears and refills on every call, with no tag cache.
	 */
	private View getTemplateBlockPlayerMien(int position, View convertView, TopicBlock item, int res) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(res, null,false);
		}
		if (convertView instanceof BaseTemplateView) {
			BaseTemplateView baseTemplateView = (BaseTemplateView) convertView;
			baseTemplateView.getData(null, -1, position);
			baseTemplateView.getData(item, bundle, null,mTopicInfoId);
		}
		return convertView;
	}

	private View getTemlpate102View(int position, View convertView,
			TopicItem item, int res) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(res, null,false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
	private View getTemplateJCOverActivity(int position, View convertView,
			TopicItem item, int res) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(res, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
	private View getTempalteJCActivity(int position, View convertView,
			TopicItem item, int res) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(res, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemlpate104View(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template104, null,false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Rows 103 and 106 get only the item: no bundle, no topic id.
	 */
	private View getTemlpate103View(int position, View convertView,
			TopicItem item,int res) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(res, null, false	);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, null, null, null);
		}
		return convertView;
	}

	private View getTemlpate106View(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template106, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, null, null, null);
		}
		return convertView;
	}

	private View getTemplate115View(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template115, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Row 116 gets the bundle but no topic id.
	 */
	private View getTemlpate116View(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template116, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, null);
		}
		return convertView;
	}

	private View getTemplatezixunThree(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template_zixunthree,
					null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Passes the item's content model with the from value and position first, then the topic id in
	 * a separate call. It then shows the "more" icon and attaches the popup handler keyed by the
	 * item's coner. The view must be a TopicFragmentContentLineLayout for the cast.
	 */
	private View getTopicFragmentContent(View convertView, TopicItem item,
			int from, int position) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_contentlinelayout, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item.getContentModel(), from, position);
			topicFragmentData.getData(null, null, null, mTopicInfoId);
			ImageView mine_feed_more_img = ((TopicFragmentContentLineLayout) convertView).getMine_feed_more_img();
			if (mine_feed_more_img!=null) {
				mine_feed_more_img.setVisibility(View.VISIBLE);
				mine_feed_more_img.setOnClickListener(setImgOnClickListener(item, item.getConer()));
			}
		}
		return convertView;
	}

	private View getTemplate154View(View convertView, TopicItem item,
			int position) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template154, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Fills with -1 and the position, then sets the topic id on the view. The cast is outside the
	 * instanceof check, so any view reaching here for types 152, 236 or 220 must be a
	 * Template152View.
	 */
	private View getTemplate152(View convertView, TopicItem item, int position) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template152, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, -1, position);
		}
		((Template152View) convertView).setmTopicInfoId(mTopicInfoId);
		return convertView;
	}

	/**
	 * Follows the common pattern, using the template10002 layout.
	 */
	private View getTemplate10002(View convertView, TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template10002, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Follows the common pattern, using the template10003 layout.
	 */
	private View getTemplate10003(View convertView, TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template10003, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Follows the common pattern, using the template10001 layout.
	 */
	private View getTemplate10001(View convertView, TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template10001, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemlpate119View(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template119, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemplate120View(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template120, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemlpate121View(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template121, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Writes the topic id into the block's link URL before filling, so the TopicBlock passed in is
	 * changed by this call.
	 */
	private View getTemplate20005(TopicBlock item, View convertView, int position) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template20005, null,
					false);
		}
		item.setLinkUrl(mTopicInfoId);
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, -1, position);
		}
		return convertView;
	}
	private View getTemplate206View(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template206, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
	/**
	 * Fills with the block and bundle, then makes a second call with null, 0 and the position.
	 */
	private View getTemplate208View(int position,View convertView, TopicBlock block) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template208, null,false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(block, bundle, null, mTopicInfoId);
			topicFragmentData.getData(null,0,position);
		}

		return convertView;
	}
	/**
	 * The view is cast without an instanceof check and filled with -1 for both extra arguments, so
	 * the ad layout must implement TopicFragmentData.
	 */
	private View getTemplate10009View(View convertView, TopicBlock item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template_adbase_view,null,false);
		}
		((TopicFragmentData)convertView).getData(item, -1, -1);
		return convertView;
	}

	/**
	 * Only the position is handed to the view, with null data and 0.
	 */
	public View getTempLate713View(int position,View convertView, TopicBlock block) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template_713_view_layout, null,false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(null,0,position);
		}

		return convertView;
	}
	private View getTemplate209View(int position, View convertView,TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template209, null,false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
	private View getTemplate210View(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template210, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
	/**
	 * The controller goes in first with -1 and the position, then the item with the bundle and
	 * topic id.
	 */
	private View getTemplate213View(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template213, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(controller, -1,
					position);
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
	/**
	 * The controller goes in with the position as the second argument and 0 as the third, the
	 * reverse of the 213 builder, then the item is filled.
	 */
	private View getTemplate214View(int position, View convertView,
			TopicItem item) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.template214, null,
					false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(controller, position,
					0);
			topicFragmentData.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
}
