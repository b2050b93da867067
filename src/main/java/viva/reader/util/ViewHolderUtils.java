/*
 * Caches findViewById results per row in a SparseArray stored as the row's tag, so a recycled row
 * looks up each child only once.
 */
package viva.reader.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项子 View 缓存：查找结果存在 convertView 的 tag 中
 */
public class ViewHolderUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T getViewHolderView(View convertView, int id) {
		SparseArray<View> holder;
		Object tag = convertView.getTag();
		// A tag of any other type is replaced, so rows using this must not keep anything else in
		// their tag.
		if (tag instanceof SparseArray) {
			holder = (SparseArray<View>) tag;
		} else {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
