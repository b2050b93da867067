/*
 * Shows the results of a vote as one list whose first row is a header with an image, title,
 * optional description and total count, followed by one row for each vote model, and each of those
 * rows holds its own nested list. The outer adapter sends position 0 to getThemeView and every
 * later position to getItemView, which reads the vote model at position minus one. Both row
 * builders rely on state that onCreateView sets up, namely the screen width and the per-row
 * adapter cache. They also rely on the voteTitleModel supplied through newInstance.
 */
package viva.reader.fragment.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import viva.reader.R;
import viva.reader.adapter.vote.VoteResultAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.vote.VoteModel;
import viva.reader.meta.vote.VoteTitleModel;
import viva.reader.widget.FixListViewUtil;

public class VoteResultFragment extends BaseFragment {
    private VoteTitleModel        voteTitleModel;

    private ListView              listView;
    private ResultAdapter         resultAdapter;
    /**
     * Screen width in pixels, read in onCreateView and used as the header image width.
     */
    private int                   viewWidth;

    /**
     * Keeps one VoteResultAdapter per outer list position, so a recycled row gets the same adapter
     * back instead of one rebuilt from the model.
     */
    private HashMap<Integer, VoteResultAdapter> voteResultAdapterHashMap;

    /**
     * The model is set on the field directly rather than through arguments, so it is not restored
     * if the fragment is recreated by the system; the list then shows no rows.
     */
    public static VoteResultFragment newInstance(VoteTitleModel voteTitleModel) {
        VoteResultFragment voteResultFragment = new VoteResultFragment();
        voteResultFragment.voteTitleModel = voteTitleModel;
        return voteResultFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote, null);
        viewWidth = this.getActivity().getResources().getDisplayMetrics().widthPixels;
        // The cache and adapter are created here, so the list cannot ask for rows before
        // onCreateView has run.
        voteResultAdapterHashMap = new HashMap<Integer, VoteResultAdapter>();
        listView = (ListView) view.findViewById(R.id.vote_list);
        resultAdapter = new ResultAdapter();
        listView.setAdapter(resultAdapter);
        return view;
    }

    private View getItemView(int position, View view) {
        ItemResult itemResult;
        // A convertView is reused only when its root id matches the result-row layout. The adapter
        // declares no separate view types, so a recycled header row fails this check and a fresh
        // result row is inflated instead.
        if (view != null&&view.getId()==R.id.vote_template_layout_listview) {
            itemResult = (ItemResult) view.getTag();
        }else {
            itemResult = new ItemResult();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template01_listview, null);
            itemResult.listView = (ListView) view.findViewById(R.id.vote_listview);
            itemResult.vote_title = (TextView) view.findViewById(R.id.vote_title);
            view.setTag(itemResult);
        }
        if (voteResultAdapterHashMap.get(position) == null) {
            // Outer position 1 maps to vote model 0, because position 0 is taken by the header.
            VoteResultAdapter voteResultAdapter = new VoteResultAdapter(getActivity(), (VoteModel) voteTitleModel.getVoteModels().get(position-1));
            voteResultAdapterHashMap.put(position, voteResultAdapter);
        }
        itemResult.vote_title.setText(((VoteModel) voteTitleModel.getVoteModels().get(position-1)).getTitle());
        itemResult.listView.setAdapter(voteResultAdapterHashMap.get(position));
        FixListViewUtil fixListViewUtil = new FixListViewUtil();
        // Called after setAdapter, so it works on this position's adapter rather than one left
        // over from a recycled row.
        fixListViewUtil.setListViewHeightBasedOnChildren(itemResult.listView);
        itemResult.listView.setClickable(false);
        return view;
    }

    private View getThemeView(View view) {
        ItemTheme itemTheme;
        if (view != null&&view.getId()==R.id.vote_theme_layout) {
            itemTheme = (ItemTheme) view.getTag();
        }else {
            itemTheme = new ItemTheme();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template04, null);
            itemTheme.vote_theme = (ImageView) view.findViewById(R.id.vote_theme);
            itemTheme.vote_theme_title = (TextView) view.findViewById(R.id.vote_theme_title);
            itemTheme.vote_theme_desc = (TextView) view.findViewById(R.id.vote_theme_desc);
            itemTheme.vote_count = (TextView) view.findViewById(R.id.vote_count);
            itemTheme.vote_count_desc = (TextView) view.findViewById(R.id.vote_count_desc);
            view.setTag(itemTheme);
        }
        ViewGroup.LayoutParams layoutParams = itemTheme.vote_theme.getLayoutParams();
        layoutParams.width = viewWidth;
        // Height keeps a 96:320 ratio to the screen width. For example, a 1080-pixel-wide screen
        // gives (int)(1080*96/320f) = 324 pixels.
        layoutParams.height = (int) (viewWidth *96/320f);
        itemTheme.vote_theme.setLayoutParams(layoutParams);
        itemTheme.vote_count.setVisibility(View.VISIBLE);
        itemTheme.vote_count_desc.setVisibility(View.VISIBLE);
        itemTheme. vote_count.setText(voteTitleModel.getCount() + "");
        GlideUtil.loadImage(this, voteTitleModel.getImage(),0.1f,0,itemTheme.vote_theme,null);
        itemTheme.vote_theme_title.setText(voteTitleModel.getTitle());
        // Only a null description hides the line. An empty string leaves it visible with no text.
        if (voteTitleModel.getDesc() != null) {
            itemTheme.vote_theme_desc.setVisibility(View.VISIBLE);
            itemTheme.vote_theme_desc.setText(voteTitleModel.getDesc());
        }else {
            itemTheme.vote_theme_desc.setVisibility(View.GONE);
        }
        return view;
    }

    class ItemResult {
        TextView    vote_title;
        ListView    listView;
    }

    class ItemTheme {
        ImageView     vote_theme;
        TextView      vote_theme_title;
        TextView      vote_theme_desc;
        TextView      vote_count;
        TextView      vote_count_desc;
    }

    class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One header row plus one row per vote model, e.g. 3 models give 4 rows; an empty list
            // still shows the header. Without a model there are no rows.
            return voteTitleModel == null ? 0 : voteTitleModel.getVoteModels().size()+1;
        }

        @Override
        public Object getItem(int i) {
            // The item is just its position; rows take their data from voteTitleModel, not from
            // getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (i == 0) {
                return getThemeView(view);
            }else {
                return getItemView(i, view);
            }
        }
    }

}
