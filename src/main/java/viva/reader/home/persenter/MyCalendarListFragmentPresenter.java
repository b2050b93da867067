/*
 * Connects a MyCalendarlistFragment to a MyCalendarListFragmentModel. getData and getLocalData
 * pass a url to the model, with a token for getData, and results return through setData and
 * setLocalData. The fragment is looked up with getIView on each callback. setData delivers
 * directly, while setLocalData posts through the fragment's activity.
 */
package viva.reader.home.persenter;

import android.app.Activity;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.bean.CalendarList;
import viva.reader.home.fragment.MyCalendarlistFragment;
import viva.reader.home.model.MyCalendarListFragmentModel;

public class MyCalendarListFragmentPresenter extends BasePresenter<MyCalendarlistFragment> {

	MyCalendarListFragmentModel myCalendarListFragmentModel;
	public MyCalendarListFragmentPresenter(IView view) {
		super(view);
		myCalendarListFragmentModel = (MyCalendarListFragmentModel)loadBaseModel();
	}

	@Override
	public IModel loadBaseModel() {
		return new MyCalendarListFragmentModel(this);
	}
	public void getData(String url,String token){
		myCalendarListFragmentModel.getData(url,token);
	}
	public void setData(CalendarList calendarList){
		MyCalendarlistFragment fragment = getIView();
		if(fragment !=null){
			fragment.setData(calendarList);
		}
	}
	public void getLocalData(String url){
		myCalendarListFragmentModel.getLocalData(url);
	}
	/**
	 * Posts through the fragment's activity; getActivity() returns null once the fragment is
	 * detached, in which case nothing is posted.
	 */
	public void setLocalData(final CalendarList calendarList){
		final MyCalendarlistFragment fragment = getIView();
		// A null fragment also yields a null activity here, so the single check below covers both
		// cases.
		final Activity activity = fragment != null ? fragment.getActivity() : null;
		if(activity!=null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The Runnable uses the fragment captured when the task was posted, not a
					// fresh getIView lookup.
					fragment.setLocalData(calendarList);
				}
			});
		}
	}
	public void initDataFail()
	{

	}

	@Override
	public void clearData() {
		// clearNetWork runs on the model that loadBaseModel returns, before the base class clears
		// its state.
		loadBaseModel().clearNetWork();
		super.clearData();
	}
}
