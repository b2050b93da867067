/*
 * Binds a TopicItem to a text-only card with no content images: the author's round avatar and
 * name, a follow toggle, a close button, a hot count and a title. initView looks up the views and
 * registers the click listeners once. getData fills in content for each item and does nothing
 * until mContext is set. onClick opens the author's page, toggles following, or asks for less
 * similar content and removes this card from the list handed over by getDataPosition.
 */
package viva.reader.template_view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.widget.ToastUtils;

public class Template247View extends BaseTemplateView
{
	/**
	 * Filled only by getDataPosition; with any of these missing, or the position past the list's
	 * end, closing has no effect.
	 */
	private ArrayList<Object> mData;
	private TopicInfoListAdapter mAdapter;
	private int mPosition;

	protected ImageView mIvIsFollow;
	protected ImageView mIvHotImg;
	protected TextView mTvHotNum;

	protected ImageView mHeadImg;
	protected TextView mTvType, mTvTime, mTvName;
	protected TextView mTvTitle;

	protected ImageView mIvFollow,mIvClose;

	private TopicItem mItem = null;

	/**
	 * Density read once at construction; it scales the 34 dp avatar to pixels.
	 */
	float density = VivaApplication.config.getDensity();
	
	/**
	 * Topic id sent to notLike; updated on each getData.
	 */
	private String mTopicInfoId="";

	public Template247View(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public Template247View(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Template247View(Context context)
	{
		super(context);
	}

	@Override
	public void initView()
	{
		mHeadImg = (ImageView) findViewById(R.id.temp_iv_head_img);
		// Click listeners are registered once here and kept for the life of the view.
		mHeadImg.setOnClickListener(this);

		mIvIsFollow = (ImageView) findViewById(R.id.temp_iv_head_follow);

		mTvName = (TextView) findViewById(R.id.temp_tv_user_name);
		mTvName.setOnClickListener(this);
		mTvType = (TextView) findViewById(R.id.temp_tv_pl_type);
		mTvTime = (TextView) findViewById(R.id.temp_tv_pl_time);

		mIvFollow = (ImageView) findViewById(R.id.temp_iv_follow);
		mIvFollow.setVisibility(View.VISIBLE);
		mIvFollow.setOnClickListener(this);

		mIvClose = (ImageView) findViewById(R.id.temp_iv_close);
		mIvClose.setVisibility(View.VISIBLE);
		mIvClose.setOnClickListener(this);
		
		mTvTitle = (TextView) findViewById(R.id.temp_tv_247_title);

		mTvHotNum = (TextView) findViewById(R.id.temp_tv_hot_num);
		mIvHotImg = (ImageView) findViewById(R.id.temp_iv_hot_img);

		TemplateUtils.setTextSpan(mTvName);
	}

	public AdData getAData()
	{
		return null;
	}

	@Override
	public void onCreateAd()
	{
	}

	@Override
	public void onDetached()
	{
	}

	@Override
	public int getTemplateType()
	{
		return 247;
	}

	@Override
	public void getData(Object o, Bundle mImgBundle, LayoutInflater inflater, String topicInfoId)
	{
		// A missing context or a non-TopicItem leaves the card unchanged.
		if (mContext == null || !(o instanceof TopicItem))
		{
			return;
		}
		
		mTopicInfoId =topicInfoId;

		mItem = (TopicItem) o;
		Resources res = mContext.getResources();

		if (mItem.getTitle().trim().isEmpty())
		{
			mTvTitle.setVisibility(View.GONE);
		} else
		{
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(mItem.getTitle());
		}

		TemplateUtils.setHot(mIvHotImg, mTvHotNum, mItem.getHot(), res);

		// 0 shows the unfollowed icons and hides the badge; any other value shows the followed
		// state.
		if (mItem.getSubscribed() == 0)
		{
			mIvIsFollow.setVisibility(View.GONE);
			mIvFollow.setImageResource(R.drawable.img_dongtai_follow_false);
		} else
		{
			mIvIsFollow.setVisibility(View.VISIBLE);
			mIvFollow.setImageResource(R.drawable.img_dongtai_follow_true);
		}

		// The cast applies to the product, so a density of 2.75 gives 2.75 * 34 = 93.
		int profileWH = (int) (density * 34);
		mImgBundle.putInt("width", profileWH);
		mImgBundle.putInt("height", profileWH);
		GlideUtil.loadCircleImage(mContext, mItem.getPortrait(), mHeadImg, mImgBundle);
		// Emptied so the avatar size does not carry into the caller's next request.
		mImgBundle.clear();

		TemplateUtils.getName(mContext, mItem, mTvName);

		// INVISIBLE, not GONE, so the header keeps its spacing.
		mTvType.setVisibility(View.INVISIBLE);
		mTvTime.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		// Ignores clicks until a bind has succeeded.
		if (mContext == null || mItem == null)
		{
			return;
		}

		switch (v.getId())
		{
		case R.id.temp_iv_head_img:
		case R.id.temp_tv_user_name:
			TemplateUtils.invoke(mContext, mItem.getUid(), mItem.getUserType());
			break;

		case R.id.temp_iv_follow:
			// Sends the current state. In the callback, status 0 means it is now followed and
			// stores 1, any other Integer stores 0, and a non-Integer result leaves the card as it
			// was.
			TemplateUtils.subscribeOther(mContext, mItem.getSubscribed(), mItem.getUid(), new TemplateUtils.OnCustomListener()
			{
				@Override
				public void onSuccess(Object o)
				{
					if (o instanceof Integer)
					{
						int status=(Integer) o;
						if (status == 0)
						{
							mItem.setSubscribed(1);
							mIvFollow.setImageResource(R.drawable.img_dongtai_follow_true);
							mIvIsFollow.setVisibility(View.VISIBLE);
						} else
						{
							mItem.setSubscribed(0);
							mIvFollow.setImageResource(R.drawable.img_dongtai_follow_false);
							mIvIsFollow.setVisibility(View.GONE);
						}
					}
				}
			});
			
			break;
		case R.id.temp_iv_close:
			// The bounds check runs at click time; the removal runs later in the callback and
			// removes the clicked card itself, since the list may have shrunk by then.
			if(mData==null || mPosition>=mData.size() || mAdapter==null)
			{
				return;
			}
			// Captured so the callback acts on this card even if the view is rebound before it
			// runs.
			final TopicItem closedItem = mItem;
			final ArrayList<Object> closedData = mData;
			final TopicInfoListAdapter closedAdapter = mAdapter;
			//不感兴趣
			TemplateUtils.notLike(mItem.getUrl(), mTopicInfoId, new TemplateUtils.OnCustomListener() {
				
				@Override
				public void onSuccess(Object o)
				{
					// Removes the card that was clicked, wherever it sits in the list now.
					if (closedData.remove(closedItem))
					{
						// Refreshes only if the item was found, so a card already gone triggers no
						// redraw, though the toast still shows.
						closedAdapter.notifyDataSetChanged();
					}
					ToastUtils.instance().showTextToast("已减少类似内容推荐");
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the list, this card's index and the adapter that the close button needs.
	 */
	public void getDataPosition(ArrayList<Object> mList, int position, TopicInfoListAdapter adapter)
	{
		this.mPosition =position;
		this.mData =mList;
		mAdapter =adapter;
	}
}
