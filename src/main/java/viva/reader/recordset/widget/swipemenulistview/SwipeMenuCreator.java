/*
 * Callback interface whose single method fills in the SwipeMenu it is given.
 */
package viva.reader.recordset.widget.swipemenulistview;

/**
 * 创建滑动菜单的接口类
 *
 */
public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);
}
