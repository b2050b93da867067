/*
 * Holds one ReflushMeUI receiver per instance; each setEvent call replaces the one before.
 */
package viva.reader.interface_viva;

/**
 * 通知"我的"页面刷新：页面注册 ReflushMeUI 接收刷新事件
 */
public class MeReflushInterface {

	private ReflushMeUI mReflushMeUI;

	public void setEvent(ReflushMeUI reflushMeUI) {
		mReflushMeUI = reflushMeUI;
	}

	public interface ReflushMeUI {
		void reflushMe(int where);
	}
}
