/*
 * Sends a collect or uncollect request for one item off the UI thread and reports the outcome.
 * doInBackground builds the detail string and posts it; onPostExecute shows the server message and
 * updates the menu, or shows a fail toast chosen by isCollect when no result came back. The menu
 * is held through a WeakReference, so a discarded menu is simply skipped.
 */
package viva.reader.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import viva.reader.R;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.ToastUtils;

public class CollectArticleTask extends AsyncTask<Void,Void,Result<Void>> {

	Context context;
	String collectId;
	String collectType;
	boolean isCollect;
	/**
	 * The shorter constructor passes -1, and only values above 0 are prefixed to the id.
	 */
	int parentId;
	private WeakReference<CollectMenu> menuRef;
	
	public CollectArticleTask(CollectMenu _menu,Context context, String collectId, String collectType, boolean isCollect) {
		this(_menu,context, -1, collectId, collectType, isCollect);
	}
	public CollectArticleTask(CollectMenu _menu,Context context,int parentId,String collectId, String collectType, boolean isCollect)
	{
		this.context=context;
		this.parentId=parentId;
		this.collectId=collectId;
		this.collectType=collectType;
		this.isCollect=isCollect;
		menuRef = new WeakReference<CollectMenu>(_menu);
	}
	
	@Override
	protected Result<Void> doInBackground(Void... params) {
		// For example, parentId 12 and collectId "345" give "12:345", while -1 or 0 gives "345".
		String collectDetail= HttpHelper.buildCollectDetail(parentId>0?(parentId+":"+collectId):collectId, collectType, isCollect, "");
		Result<Void> collect = new HttpHelper().collect(collectDetail);
		return collect;
	}
	
	@Override
	protected void onPostExecute(Result<Void> result){
		// Any non-null result updates the menu, whatever its code.
		if (result != null) {
			String msg = result.getMsg();
			ToastUtils.instance().showTextToast(msg);
			if(menuRef != null )
			{
				CollectMenu _menu = menuRef.get();
				if(_menu != null)
					_menu.setCollected(isCollect,false);
			}
		} else {
				// The message names the action that failed: collecting when isCollect is true,
				// otherwise cancelling.
				int msgRes = R.string.fail_cancel_collect;
				if (isCollect){
					msgRes = R.string.fail_collect;
				}
				ToastUtils.instance().showTextToast(msgRes);
		}
	}
}
