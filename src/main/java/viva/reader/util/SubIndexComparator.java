package viva.reader.util;

import java.util.Comparator;

import viva.reader.meta.guidance.Subscription;

/**
 * 按订阅项的显示顺序 index 从小到大排序
 */
public class SubIndexComparator implements Comparator<Subscription> {

	@Override
	public int compare(Subscription lhs, Subscription rhs) {
		return lhs.getIndex() < rhs.getIndex() ? -1 : (lhs.getIndex() == rhs.getIndex() ? 0 : 1);
	}
}
