/*
 * Shows a vote's picture options, each with an image, a caption on a translucent background and a
 * choice marker. Every image is as wide as half the screen minus padding. Every image's height
 * comes from the first option's aspect ratio, so all rows are the same size. A row's selection
 * state is read from the vote's result list at the same position.
 */
package viva.reader.adapter.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.vote.VoteModel;
import viva.reader.meta.vote.VoteOptionModel;

public class VotePictureAdapter extends BaseAdapter{
	private Context mContext;
	private VoteModel voteModel;
	private LayoutInflater mLayoutInflater;
	private int viewWidth;
	private float imageWH;



	public VotePictureAdapter(Context context,VoteModel voteModel) {
		this.mContext=context;
		// Each column is half the screen width minus the padding dimension. For example, a 1080 px
		// screen with 20 px padding gives 540 - 20 = 520.
		viewWidth=(int)(this.mContext.getResources().getDisplayMetrics().widthPixels/2-mContext.getResources().getDimension(R.dimen.vote_adapter_picture_padding));
		mLayoutInflater=LayoutInflater.from(this.mContext);
		this.voteModel=voteModel;
		// This is the first option's height-to-width ratio, so the list must hold at least one
		// option. For example, a 400 x 600 image gives 400.5 / 600 = 0.6675.
		imageWH = (float)((voteModel.getVoteOptionModels().get(0).getiHeight()+0.5)/voteModel.getVoteOptionModels().get(0).getiWidth());

	}
	@Override
	public int getCount() {
		return voteModel.getVoteOptionModels().size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		// Any non-null convertView is reused, and its tag must hold an Item.
		if (convertView==null) {
			item=new Item();
			convertView=mLayoutInflater.inflate(R.layout.fragment_vote_picture_item, null);
			item.vote_item_text=(TextView)convertView.findViewById(R.id.vote_item_text);
			item.vote_item_picture=(ImageView)convertView.findViewById(R.id.vote_item_choice_picture);
			item.vote_item=(RelativeLayout)convertView.findViewById(R.id.vote_item);
			item.vote_item_picture_one=(Button)convertView.findViewById(R.id.vote_item_picture_one);
			item.vote_item_picture_more=(Button)convertView.findViewById(R.id.vote_item_picture_more);
			item.vote_text_background=(RelativeLayout)convertView.findViewById(R.id.vote_text_background);
			convertView.setTag(item);
		}else {
			item=(Item)convertView.getTag();
		}
		// An alpha of 200 out of 255 leaves the caption background partly see-through.
		item.vote_text_background.getBackground().setAlpha(200);
		item.vote_item_text.setFocusable(false);
		item.vote_item.setFocusable(false);
		item.vote_text_background.setFocusable(false);
		item.vote_item_picture_one.setFocusable(false);
		item.vote_item_picture_more.setFocusable(false);
		item.vote_item_picture.setFocusable(false);
		// The markers are neither focusable nor clickable, so a tap selects the whole list row.
		item.vote_item_picture_one.setClickable(false);
		item.vote_item_picture_more.setClickable(false);
		ViewGroup.LayoutParams layoutParams=item.vote_item_picture.getLayoutParams();
		layoutParams.width = viewWidth;
		// The height is the width times the ratio: 520 * 0.6675 gives 347. A ratio of 0 falls back
		// to 0.69.
		if (imageWH != 0) {
			layoutParams.height = (int)(viewWidth *imageWH );
		}else {
			layoutParams.height = (int)(viewWidth *0.69);
		}
		item.vote_item_picture.setLayoutParams(layoutParams);

		GlideUtil.loadImage(mContext, voteModel.getVoteOptionModels().get(position).getImage(), 0.1f, 0, item.vote_item_picture, null);
		item.vote_item_text.setText(voteModel.getVoteOptionModels().get(position).getContent());
		// Type 2 shows the single-choice marker. Every other type shows the multi-choice marker,
		// and the hidden marker is INVISIBLE, so it still takes up space.
		if (voteModel.getType()==2) {
			item.vote_item_picture_one.setVisibility(View.VISIBLE);
			item.vote_item_picture_more.setVisibility(View.INVISIBLE);
		}else {
			item.vote_item_picture_one.setVisibility(View.INVISIBLE);
			item.vote_item_picture_more.setVisibility(View.VISIBLE);
		}
		// Selection is applied to the single-choice marker and to the row container.
		if (voteModel.getResultList().get(position)) {
			item.vote_item_picture_one.setSelected(true);
			item.vote_item.setSelected(true);
		}else {
			item.vote_item_picture_one.setSelected(false);
			item.vote_item.setSelected(false);
		}
		return convertView;
	}
	class Item{
		TextView vote_item_text;
		ImageView vote_item_picture;
		RelativeLayout vote_item;
		Button vote_item_picture_one;
		Button vote_item_picture_more;
		RelativeLayout vote_text_background;
	}
}
