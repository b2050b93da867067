/*
 * Binds a TopicItem to a card showing the author's round avatar and name, a follow toggle, a close
 * button, a hot count, and a title over three equal square images. initView looks up the child
 * views and sizes the images once. getData fills them for each item and registers the click
 * listeners on every bind. onDetached clears those listeners and drops mContext, which getData
 * restores from getContext. onClick opens the author, toggles following, or asks for less similar
 * content and removes the card; the close path needs getDataPosition to have supplied the list,
 * position and adapter first.
 */
package viva.reader.template_view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.widget.ToastUtils;

public class Template245View extends BaseTemplateView
{
	/**
	 * Set only by getDataPosition; while the list or adapter is null, or the position is past the
	 * list's end, the close button does nothing.
	 */
	private ArrayList<Object> mData;
	private TopicInfoListAdapter mAdapter;
	private int mPosition;

	protected ImageView mIvIsFollow;
	protected ImageView mIvHotImg;
	protected TextView mTvHotNum;

	protected ImageView mHeadImg;
	protected TextView mTvType, mTvTime, mTvName, mTvTitle;
	protected ImageView mRoundImgOne, mRoundImgTwo, mRoundImgThree;

	protected ImageView mIvFollow, mIvClose;

	private TopicItem mItem = null;

	/**
	 * Screen density, read once when the view is constructed and used to turn dp sizes into the
	 * pixel sizes given to the image loader.
	 */
	float density = VivaApplication.config.getDensity();

	/**
	 * Topic id sent to notLike on close; replaced on each getData.
	 */
	private String mTopicInfoId = "";

	public Template245View(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public Template245View(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Template245View(Context context)
	{
		super(context);
	}

	@Override
	public void initView()
	{
		mHeadImg = (ImageView) findViewById(R.id.temp_iv_head_img);

		mIvIsFollow = (ImageView) findViewById(R.id.temp_iv_head_follow);

		mTvName = (TextView) findViewById(R.id.temp_tv_user_name);
		mTvType = (TextView) findViewById(R.id.temp_tv_pl_type);
		mTvTime = (TextView) findViewById(R.id.temp_tv_pl_time);

		mIvFollow = (ImageView) findViewById(R.id.temp_iv_follow);
		mIvFollow.setVisibility(View.VISIBLE);

		mIvClose = (ImageView) findViewById(R.id.temp_iv_close);
		mIvClose.setVisibility(View.VISIBLE);

		mRoundImgOne = (ImageView) findViewById(R.id.temp_santu_img_one);
		mRoundImgTwo = (ImageView) findViewById(R.id.temp_santu_img_two);
		mRoundImgThree = (ImageView) findViewById(R.id.temp_santu_img_three);
		mTvTitle = (TextView) findViewById(R.id.temp_tv_santu_title);

		mTvHotNum = (TextView) findViewById(R.id.temp_tv_hot_num);
		mIvHotImg = (ImageView) findViewById(R.id.temp_iv_hot_img);
		// three square images share the remaining screen width
		imgW = (VivaApplication.config.getWidth() - TemplateUtils.getTempMargin(86.0F)) / 3;
		// Height equals width, so each image is square; integer division drops any remainder, so
		// 1000 px left over gives 333 px each.
		imgH = imgW;
		// setImgWh casts to RelativeLayout.LayoutParams, so these three images must sit directly
		// in a RelativeLayout.
		setImgWh(mRoundImgOne, imgW, imgH);
		setImgWh(mRoundImgTwo, imgW, imgH);
		setImgWh(mRoundImgThree, imgW, imgH);

		TemplateUtils.setTextSpan(mTvName);
	}

	/**
	 * No ad data: the card is built only from a TopicItem, and onCreateAd does nothing.
	 */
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
		// Stops this view from receiving clicks once detached; getData registers the listeners
		// again on the next bind.
		mHeadImg.setOnClickListener(null);
		mIvFollow.setOnClickListener(null);

		mIvFollow.setOnClickListener(null);
		mIvClose.setOnClickListener(null);

		// onClick ignores clicks while this is null, and getData recovers it from getContext.
		mContext = null;
	}

	@Override
	public int getTemplateType()
	{
		return 245;
	}

	@Override
	public void getData(Object o, Bundle mImgBundle, LayoutInflater inflater, String topicInfoId)
	{
		// Anything other than a TopicItem, null included, leaves the card showing its previous
		// content.
		if (!(o instanceof TopicItem))
		{
			return;
		}

		if (mContext == null)
		{
			mContext = getContext();
		}

		if (mContext == null)
		{
			return;
		}

		mTopicInfoId = topicInfoId;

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

		// 0 means not followed; any other value shows the followed state, which is what onClick's
		// callback writes back as 1.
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
		// The bundle comes from the caller and is reused, so it is emptied after each load to keep
		// the 34 dp size out of the next request.
		mImgBundle.clear();

		// Registered on every bind because onDetached removes them.
		mHeadImg.setOnClickListener(this);
		mTvName.setOnClickListener(this);
		mIvFollow.setOnClickListener(this);
		mIvClose.setOnClickListener(this);

		TemplateUtils.getName(mContext, mItem, mTvName);

		// INVISIBLE rather than GONE, so both still take their space in the layout.
		mTvType.setVisibility(View.INVISIBLE);
		mTvTime.setVisibility(View.INVISIBLE);

		// All three images are requested at the square size computed in initView.
		mImgBundle.putInt("width", imgW);
		mImgBundle.putInt("height", imgH);
		GlideUtil.loadRoundImage(mContext, mItem.getImg(), mRoundImgOne, mImgBundle);
		GlideUtil.loadRoundImage(mContext, mItem.getImage02(), mRoundImgTwo, mImgBundle);
		GlideUtil.loadRoundImage(mContext, mItem.getImage03(), mRoundImgThree, mImgBundle);
		mImgBundle.clear();
	}

	int imgW = 0, imgH = 0;

	@Override
	public void onClick(View v)
	{
		// Ignores clicks before the first successful bind and after onDetached.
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
			// Sends the current state. In the callback, status 0 marks the item followed (1) and
			// shows the filled icons, any other Integer marks it unfollowed, and a non-Integer
			// result changes nothing.
			TemplateUtils.subscribeOther(mContext, mItem.getSubscribed(), mItem.getUid(), new TemplateUtils.OnCustomListener()
			{
				@Override
				public void onSuccess(Object o)
				{
					if (o instanceof Integer)
					{
						int status = (Integer) o;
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
			// The bounds check runs at click time; the callback runs later, so it removes the card
			// captured here rather than whatever is at mPosition by then.
			if (mData == null || mPosition >= mData.size() || mAdapter == null)
			{
				return;
			}
			// Held in finals so the callback acts on this card even if the view is rebound to
			// another item before it runs.
			final TopicItem closedItem = mItem;
			final ArrayList<Object> closedData = mData;
			final TopicInfoListAdapter closedAdapter = mAdapter;
			// 不感兴趣
			TemplateUtils.notLike(mItem.getUrl(), mTopicInfoId, new TemplateUtils.OnCustomListener()
			{

				@Override
				public void onSuccess(Object o)
				{
					// Removes the card that was closed, wherever it now sits in the list.
					if (closedData.remove(closedItem))
					{
						// The adapter is refreshed only when the item was still in the list, but
						// the toast shows either way.
						closedAdapter.notifyDataSetChanged();
					}
					ToastUtils.instance().showTextToast("已减少类似内容推荐");
				}
			});
			break;
		default:
			break;
		}
	};

	/***
	 * 设置图片宽高
	 */
	protected void setImgWh(ImageView mImgView, int imgW, int imgH)
	{
		// Throws ClassCastException unless the view's layout params are RelativeLayout ones.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mImgView.getLayoutParams();
		rlp.width = imgW;
		rlp.height = imgH;
		mImgView.setLayoutParams(rlp);
	}

	/**
	 * Stores the list, this card's index in it and the adapter; without this call the close button
	 * has no effect.
	 */
	public void getDataPosition(ArrayList<Object> mList, int position, TopicInfoListAdapter adapter)
	{
		this.mPosition = position;
		this.mData = mList;
		mAdapter = adapter;
	}
}
