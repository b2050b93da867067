/*
 * Callbacks that pass topic content into a fragment. The three getData overloads take either an
 * atlas with its comment bar, list and flags, a picture detail with bundle, inflater and device
 * id, or a dynamic item with position and type.
 */
package viva.reader.interface_viva;

import android.os.Bundle;
import android.view.LayoutInflater;

import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public interface TopicFragmentData {
	public void getData(Object mAtlas, ArticleCommentBar bar, XListView xListView, int mFragmentTag, int mFragmentType, boolean mPicTopicFlag, int id, int model);
	
	public void getData(Object mPicDetail, Bundle mCommentBundle, LayoutInflater inflater, String devId);
	
	public void getData(Object mDynamic, int position, int type);
}
