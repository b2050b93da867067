/*
 * Shows the user's contribution and heat counts for the day. On view creation it hides the tab
 * bar, fills the screen from the copy stored through ContributeDAO, then starts ContributeTask to
 * fetch a fresh model over HTTP. A successful fetch replaces the in-memory model, inserts or
 * updates the stored copy, and redraws through updateViews, so the cached and network paths share
 * contributeModel and the same view-filling code. bindViews must run before any updateViews call,
 * and the tab bar hidden here is shown again in onDestroyView.
 */
package viva.reader.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.TabHome;
import viva.reader.db.ContributeDAO;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;

public class ContributeFragment extends Fragment {

	private View rootView;
	private MyContributeModel contributeModel;

	public static ContributeFragment newInstance(){
		return new ContributeFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with TabHome.show() in onDestroyView, so the tab bar stays hidden only while this
		// view exists.
		TabHome.hide();
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_contribute, null);
		Button titleButton = (Button) getActivity().findViewById(R.id.me_title);
	    titleButton.setBackgroundResource(R.drawable.my_activity_left_btn);
	    titleButton.setText("贡献热度记录");
	    titleButton.setVisibility(View.VISIBLE);
	    // Views are bound before the local load below, because loadLocalContribute may call
	    // updateViews, which writes into these fields.
	    bindViews();
	    // The database helper is set up before the DAO is taken from DAOFactory and queried.
	    SqlLiteUtil.instance();
		contributeDAO=DAOFactory.getContributeDAO();
	    // Cached data is drawn first so the screen is filled before the network result arrives;
	    // with no stored model nothing is drawn yet.
	    loadLocalContribute();
	    AppUtil.startTask(new ContributeTask(), "");
		return rootView;
	}
	
	/**
	 * Returns without touching anything if the fragment is detached, since the DAO query needs the
	 * activity as its context.
	 */
	private void loadLocalContribute() {
		if (getActivity() == null) {
			return;
		}
		contributeModel = contributeDAO.getContributeModel(getActivity());
		if (contributeModel != null) {
			updateViews();
		}
	}
	
	@Override
	public void onDestroyView() {
		TabHome.show();
		super.onDestroyView();
	}
	
    private void bindViews() {
		readPromptText = (TextView) rootView.findViewById(R.id.me_today_contribute_read_prompt_tv);
		readCountText = (TextView) rootView.findViewById(R.id.me_today_contribute_read_count_tv);
		
		collectPromptText = (TextView) rootView.findViewById(R.id.me_today_contribute_collect_prompt_tv);
		collectCountText = (TextView) rootView.findViewById(R.id.me_today_contribute_collect_count_tv);
		
		sharePromptText = (TextView) rootView.findViewById(R.id.me_today_contribute_share_prompt_tv);
		shareCountText = (TextView) rootView.findViewById(R.id.me_today_contribute_share_count_tv);
		
		commentPromptText = (TextView) rootView.findViewById(R.id.me_today_contribute_comment_prompt_tv);
		commentCountText = (TextView) rootView.findViewById(R.id.me_today_contribute_comment_count_tv);
		
		heatPromptText = (TextView) rootView.findViewById(R.id.me_today_contribute_heat_prompt_tv);
		heatCountText = (TextView) rootView.findViewById(R.id.me_today_contribute_heat_count_tv);
		
		todayCountText = (TextView) rootView.findViewById(R.id.me_today_contribute_count_tv);
		totalContributeText = (TextView) rootView.findViewById(R.id.me_contribute_tote_tv);
		
	}
	/**
	 * Runs the network request off the main thread and hands the Result back to the fragment on
	 * the main thread.
	 */
	@SuppressWarnings("rawtypes")
	class ContributeTask extends AsyncTask<String, Void, Result<MyContributeModel>> {

		@Override
		protected Result<MyContributeModel> doInBackground(String... params) {
			return fetchContribute(params);
		}

		@Override
		protected void onPostExecute(Result<MyContributeModel> result) {
			handleResult(result);
		}

		protected Result<MyContributeModel> fetchContribute(String... params) {
			HttpHelper helper = new HttpHelper();
			return helper.getMyContribute();
		}

		protected void handleResult(Result<MyContributeModel> result) {
			// Any non-zero code is routed to fail(); only code 0 reaches success.
			if (result.getCode() != 0) {
				fail(result);
				return;
			}
			success(result);
		}
	}
	/**
	 * Assigned in onCreateView and shared by the cached load and by success to read and write the
	 * stored model.
	 */
	ContributeDAO contributeDAO;
	/**
	 * The model field is replaced even if the fragment has since detached, but storing and
	 * redrawing need the activity and are skipped in that case.
	 */
	public void success(Result<MyContributeModel> result) {
		contributeModel = result.getData();
		if (getActivity() == null) {
			return;
		}
		// Keeps one stored model: inserts when none exists yet, otherwise updates the existing
		// one.
		if (contributeDAO.getContributeModel(getActivity()) == null) {
			contributeDAO.addContribute(contributeModel, getActivity());
		} else {
			contributeDAO.updataContribute(contributeModel, getActivity());
		}
		
		updateViews();
		
	}
	
	public void fail(Result<MyContributeModel> result) {
		
	}

	private TextView readPromptText;
	private TextView readCountText;

	private TextView collectPromptText;
	private TextView collectCountText;

	private TextView sharePromptText;
	private TextView shareCountText;

	private TextView commentPromptText;
	private TextView commentCountText;

	private TextView heatPromptText;
	private TextView heatCountText;
	
	private TextView totalContributeText;
	private TextView todayCountText;
	
	/**
	 * Each row pairs a prompt holding a count with a "+" line holding the points earned; for
	 * example readCount 3 and readContr 6 give "阅读 3 篇" and "+6". The total is shown without a
	 * plus sign.
	 */
	private void updateViews() {
		readPromptText.setText("阅读 " + contributeModel.getReadCount() + " 篇");
		readPromptText.invalidate();
		readCountText.setText("+" + contributeModel.getReadContr());
		readCountText.invalidate();

		collectCountText.setText("+" + contributeModel.getCollectContr());
		collectPromptText.setText("收藏 " + contributeModel.getCollectCount()
				+ " 篇");

		shareCountText.setText("+" + contributeModel.getShareContr());
		sharePromptText.setText("分享 " + contributeModel.getShareCount() + " 篇");

		commentCountText.setText("+" + contributeModel.getCommentContr());
		commentPromptText.setText("评论 " + contributeModel.getCommentCount()
				+ " 条");

		heatCountText.setText("+" + contributeModel.getHeatContr());
		heatPromptText.setText("加热 " + contributeModel.getHeatCount() + " 篇");

		todayCountText.setText("+" + contributeModel.getTodayContr());
		totalContributeText.setText("" + contributeModel.getTotelContr());
		
	}

	

}
