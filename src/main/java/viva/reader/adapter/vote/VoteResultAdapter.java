/*
 * Lists each vote option with its name, its share as a percentage label and a progress bar filled
 * to that share. The percentages list is read at the same position as the options list, so the two
 * lists must line up and be the same length.
 */
package viva.reader.adapter.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.meta.vote.VoteModel;
import viva.reader.meta.vote.VoteOptionModel;

public class VoteResultAdapter extends BaseAdapter{
	private Context context;

	private VoteModel voteModel;
	private LayoutInflater mInflater; 

	public VoteResultAdapter(Context context,VoteModel voteModel) {
		this.mInflater=LayoutInflater.from(context);
		this.voteModel=voteModel;
		this.context=context;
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
			convertView=mInflater.inflate(R.layout.fragment_vote_result_item, null);
			item.vote_choice_name=(TextView)convertView.findViewById(R.id.vote_item_result_text);
			item.vote_result_progress=(TextView)convertView.findViewById(R.id.vote_progress_text);
			item.vote_bar=(ProgressBar)convertView.findViewById(R.id.vote_bar);
			convertView.setTag(item);
		}else {
			item=(Item)convertView.getTag();
		}
		item.vote_choice_name.setText(voteModel.getVoteOptionModels().get(position).getContent());
		// The percentage is shown with a sign appended, so 35 becomes "35%".
		item.vote_result_progress.setText(voteModel.getPercentages().get(position)+"%");
		// The bar is set to the same percentage value as the label.
		item.vote_bar.setProgress(voteModel.getPercentages().get(position));
		return convertView;
	}
	class Item{
		TextView vote_choice_name;
		TextView vote_result_progress;
		ProgressBar vote_bar;
	}
}
