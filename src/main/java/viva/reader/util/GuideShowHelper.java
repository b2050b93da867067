/*
 * Shows a queue of full-screen tip views, one at a time, in a dialog that cannot be cancelled.
 * Callers queue pages with addPage, possibly building their views with inflate, and then call
 * show. show opens the dialog and displays the first queued page right away. Each click on the
 * root layout then moves to the next page or closes the dialog, depending on the current page's
 * flag.
 */
package viva.reader.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.LinkedList;

import viva.reader.R;

public class GuideShowHelper {

	private Dialog guideDialog;
	private RelativeLayout layout;
	private Context context;
	/**
	 * Pages waiting to be shown, in insertion order; startGuide removes one from the head each
	 * time it runs.
	 */
	private LinkedList<TipPage> tipPages = new LinkedList<TipPage>();

	public GuideShowHelper(Context context){
		this.context = context;
	}

	public void show(){
		guideDialog = new Dialog(context,android.R.style.Theme_DeviceDefault_Light_DialogWhenLarge_NoActionBar);
		guideDialog.setCancelable(false);
		guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.day_label_guide_background)));

		layout = new RelativeLayout(context);
		guideDialog.setContentView(layout);

		guideDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		guideDialog.show();

		// At least one page must be queued before show, because the first one is polled and added
		// to the layout immediately.
		startGuide();
	}

	private void startGuide(){
		final TipPage tipPage = tipPages.poll();

		RelativeLayout.LayoutParams View_lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Each page is added on top of the earlier ones, which stay in the layout underneath it.
		layout.addView(tipPage.tipData.tipView, View_lp);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A page with clickToDoNext set moves on to the next page, or closes the dialog
				// once the queue is empty; a page without it closes the dialog on its first click.
				if(tipPage!= null && tipPage.clickToDoNext){
					if(tipPages.isEmpty()){
						dismiss();
					}else {
						startGuide();
					}
				}else {
					if(tipPage!=null&&!tipPage.clickToDoNext){
						dismiss();
					}
				}
			}
		});
	}

	private void dismiss(){
		if(guideDialog != null){
			guideDialog.dismiss();
			guideDialog = null;
		}
	}


	public void addPage(boolean clickToDoNext, TipData tipData){
		tipPages.add(new TipPage(clickToDoNext, tipData));
	}


	public static class TipData{
		private View tipView;

		public TipData(View tipView){
			this.tipView = tipView;
		}

	}

	private class TipPage{
		private boolean clickToDoNext;
		private TipData tipData;

		public TipPage(boolean clickToDoNext, TipData tipData){
			this.clickToDoNext = clickToDoNext;
			this.tipData = tipData;
		}
	}


	/**
	 * Inflates with the guide layout as parent for layout params only, without attaching. layout
	 * is only assigned inside show, so before that the parent passed is null.
	 */
	public View inflate(int layoutId){
		return LayoutInflater.from(context).inflate(layoutId, layout, false);
	}
}
