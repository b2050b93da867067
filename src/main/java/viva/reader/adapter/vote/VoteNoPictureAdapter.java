/*
 * Shows a vote's options as text rows, each with a choice marker. The vote type is read once, when
 * the adapter is built: type 2 shows the single-choice marker and type 1 shows the multi-choice
 * marker. Whether a marker is selected comes from the vote's result list at the same position.
 */
package viva.reader.adapter.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.meta.vote.VoteModel;
import viva.reader.meta.vote.VoteOptionModel;

public class VoteNoPictureAdapter extends BaseAdapter {

	private LayoutInflater mInflater; 
	private VoteModel voteModel;

	/**
	 * This is copied from voteModel in the constructor, so a later type change in the model is not
	 * seen.
	 */
	private int type = 0;
	public VoteNoPictureAdapter(Context c, VoteModel voteModel) {
		mInflater = LayoutInflater.from(c);
		this.voteModel = voteModel;
		this.type = voteModel.getType();
	}

	@Override
	public int getCount() {
		return this.voteModel.getVoteOptionModels().size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	/**
	 * The marker is made neither focusable nor clickable, so taps go to the list row. For a type
	 * other than 1 or 2, both markers keep whatever visibility and state the recycled view had.
	 */
	private void initView(Item item, int position){
		if (type == 2) {
			item.list_check_one.setVisibility(View.VISIBLE);
			item.list_check_more.setVisibility(View.GONE);
			item.list_check_one.setFocusable(false);
			item.list_check_one.setClickable(false);
			// getResultList must have an entry for every option position, because getView asks for
			// each one.
			if (this.voteModel.getResultList().get(position)) {
				item.list_check_one.setSelected(true);	
			}else {
				item.list_check_one.setSelected(false);	
			}
			
		}else if(type == 1){  
			item.list_check_one.setVisibility(View.GONE);
			item.list_check_more.setVisibility(View.VISIBLE);
			item.list_check_more.setFocusable(false);
			item.list_check_more.setClickable(false);
			if (this.voteModel.getResultList().get(position)) {
				item.list_check_more.setSelected(true);	
			}else {
				item.list_check_more.setSelected(false);	
			}
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		// Only a view with this layout's root id is reused; any other view gets a new inflate.
		if (convertView == null || convertView.getId() != R.id.vote_list_liner) {
			item = new Item();
			convertView = mInflater.inflate(R.layout.fragment_vote_no_picture_item,null);
			item.list_check_more = (Button)convertView.findViewById(R.id.list_check_more);
			item.list_vote_text = (TextView) convertView.findViewById(R.id.list_vote_text);
			item.list_check_one = (Button) convertView.findViewById(R.id.list_check_one);
			convertView.setTag(item);
		}else {
			item = (Item)convertView.getTag();
		}
		initView(item, position);
		// The text is made unfocusable so that it does not take focus from the list row.
		item.list_vote_text.setFocusable(false);
		item.list_vote_text.setText(voteModel.getVoteOptionModels().get(position).getContent());
		return convertView;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	class Item {
		TextView list_vote_text;
		Button list_check_more;
		Button list_check_one;
	}
}
