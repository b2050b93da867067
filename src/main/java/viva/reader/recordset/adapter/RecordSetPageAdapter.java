/*
 * Supplies the pages of a view pager from a list of RecordSetBean items, building each page with
 * RecordSetPageFragment.invoke and the record id and create flag given at construction. Every
 * fragment handed out by getItem is also kept strongly in sparseArray under its position. The
 * public forwarding methods look the fragment up there and pass the call on, doing nothing or
 * returning a fallback when no fragment is held. Pages of type 101 and 102 are also kept as weak
 * references, so a fragment that is still alive can be handed out again instead of being rebuilt.
 * removeCacheFragemnt tears down the weak cache, and clearCache additionally empties the list and
 * nulls the activity field.
 */
package viva.reader.recordset.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import viva.reader.activity.ArticleActivity;
import viva.reader.meta.CommentModel;
import viva.reader.recordset.bean.RecordSetBean;
import viva.reader.recordset.fragment.RecordSetPageFragment;
import viva.reader.widget.MyFragmentStatePagerAdapter;

public class RecordSetPageAdapter extends MyFragmentStatePagerAdapter {
	private boolean isCreate;
	/**
	 * The list is held by reference, not copied, so clearCache empties the caller's list as well.
	 */
	private ArrayList<RecordSetBean> sList;
	private boolean isChange;
	/**
	 * Strong map from page position to the last fragment created or reused for it; the forwarding
	 * methods read only this map.
	 */
	private SparseArray<Fragment>  sparseArray;
	/**
	 * Filled only for beans of type 101 or 102, letting getItem return a fragment that has not
	 * been collected yet.
	 */
	private SparseArray<WeakReference<Fragment>> weakReferenceSparseArray;
	private String recordId;
	private Activity activity;

	public RecordSetPageAdapter(FragmentManager fm,
			ArrayList<RecordSetBean> param,String recordId,
			boolean isCreate,Activity activity) {
		super(fm, activity);
		this.activity  = activity;
		this.isCreate = isCreate;
		this.recordId = recordId;
		this.sList = param;
		sparseArray = new SparseArray<>(6);
		weakReferenceSparseArray = new SparseArray<>(2);
	}

	/**
	 * Only swaps the list reference; getCount reads it, but the pager sees the new pages only
	 * after notifyDataSetChanged is called.
	 */
	public void resetData(ArrayList<RecordSetBean> param) {
		this.sList = param;
	}

	@Override
	public Fragment getItem(int position) {
		RecordSetBean bean = sList.get(position);
		int psyType;
		Fragment fragment = null;
		boolean mem = false;
		// Types 101 and 102 keep their fragment in a weak cache for reuse
		if (bean != null&&(((psyType = bean.getType()) == 101)||(psyType == 102))) {
			mem = true;
			WeakReference<Fragment> weakReference = weakReferenceSparseArray.get(position);
			if (weakReference!=null) {
				fragment = weakReference.get();
			}
		}
		// Reached for other types, on a first visit, and when the weak reference has already been
		// cleared by the garbage collector.
		if (fragment == null) {
			fragment =  RecordSetPageFragment.invoke(sList.get(position),recordId,isCreate);
		}
		// append falls back to put for an existing key, so revisiting a position replaces the
		// fragment stored there.
		sparseArray.append(position, fragment);
		// The weak entry is replaced with a fresh reference to the fragment just returned, so a
		// newly built fragment becomes the one reused next time.
		if (mem) {
			if (position < weakReferenceSparseArray.size()) {
				weakReferenceSparseArray.remove(position);
			}
			weakReferenceSparseArray.put(position, new WeakReference<>(fragment));
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return sList == null ? 0 : sList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every object tells the pager that none of its current pages
		// is still valid, so notifyDataSetChanged, as in clearCache, rebuilds the pages through
		// getItem.
		return POSITION_NONE;
	}


	/**
	 * The page is destroyed and dropped from sparseArray only when no live weakly cached fragment
	 * is found, or when the container is null as in removeCacheFragemnt; otherwise the fragment
	 * and its strong entry stay. The weak map is consulted only when position is below its size:
	 * with two weak entries, a call for position 5 skips the lookup and destroys.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		RecordSetPageFragment fragment = null;
		if (position < weakReferenceSparseArray.size()) {
			WeakReference<Fragment> weakReference = weakReferenceSparseArray.get(position);
			if (weakReference!=null) {
				fragment = (RecordSetPageFragment) weakReference.get();
			}
		}
		if (fragment == null||container == null) {
			super.destroyItem(container, position, object);
			sparseArray.remove(position);
		}
	}

	/**
	 * Walks keys 0 to size minus one of the weak map and passes a null container to destroyItem
	 * for each entry present, which forces destruction; a cleared reference goes through with a
	 * null object. The weak map is then emptied.
	 */
	public void removeCacheFragemnt() {
		if (sList != null && weakReferenceSparseArray != null) {
			for (int i = 0; i < weakReferenceSparseArray.size(); i++) {
				WeakReference<Fragment> weakReference = weakReferenceSparseArray.get(i);
				if (weakReference!=null) {
					RecordSetPageFragment fragment = (RecordSetPageFragment) weakReference.get();
					destroyItem(null, i, fragment);
					sparseArray.remove(i);
				}
			}
			weakReferenceSparseArray.clear();
		}
	}

	/**
	 * Cached fragments are torn down first, then the list is emptied so that getCount is 0 when
	 * the pager is notified.
	 */
	public void clearCache() {
		removeCacheFragemnt();
		if (sList != null) {
			sList.clear();
			notifyDataSetChanged();
		}
		activity = null;
	}
	
	/**
	 * This and the methods below look up the fragment held for the given position in sparseArray
	 * and forward the call; a position with no held fragment is ignored.
	 */
	public void setHot(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.setHot();
		}
	}

	public void reloadPage(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.reload();
		}
	}
	
	public void loadAppToH5(String paramJson, String jsonType, String sdkType, CommentModel commentModel, int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.loadAppToH5(paramJson, jsonType, sdkType, commentModel);
		}
	}

	public void loadReadId(int curPosition,String readId) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.loadReadId(readId);
		}
	}

	
	public String getShareUrl(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			return  recordSetPageFragment.getShareUrl();
		}
		// Null signals that no fragment is held for the position.
		return null;
	}

	public void loadJparea(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.loadJparea();
		}
	}

	public void zoomIn(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.zoomIn();
		}
	}


	public long getUid(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			return recordSetPageFragment.getUid();
		}
		// -1 marks a position with no held fragment; isReceiveReward and isShowPayView likewise
		// fall back to false.
		return -1;
	}

	public boolean isReceiveReward(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			return recordSetPageFragment.isReceiveReward();
		}
		return false;
	}

	public void loadAPPtoH5_followAll(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.loadAPPtoH5_followAll();
		}
	}

	public void setPlayPayView(int curPosition,int type) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.setPayView(type);
		}
	}

	public boolean isShowPayView(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			return recordSetPageFragment.isShowPayView();
		}
		return false;
	}
	
	public void payVideoSucess(String videoId,int curPosition){
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.payVideoSucess(videoId);
		}
	}

	public int getContentLoaded(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			return recordSetPageFragment.getmContentState();
		}
		// Loading is returned when no fragment is cached at this position.
		return ArticleActivity.CONTENT_STATE_LOADING;
	}

	public void APPtoH5_LgSuccess(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.APPtoH5_LgSuccess();
		}
	}

	public void loaded(int curPosition) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.loaded();
		}
	}

	public void sdk_H5toAPP_State(int curPosition, boolean play,
			boolean payState) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(curPosition);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.sdk_H5toAPP_State(play,payState);
		}
	}

	public void isAllowGlide(boolean isAllowGlide, int nowPos) {
		RecordSetPageFragment recordSetPageFragment = (RecordSetPageFragment) sparseArray.get(nowPos);
		if(recordSetPageFragment!=null){
			recordSetPageFragment.isAllowGlide(isAllowGlide);
		}
	}
	
}
