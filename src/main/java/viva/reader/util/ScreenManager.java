package viva.reader.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的漫画目录页与漫画阅读页，切换章节时统一关闭
 */
public class ScreenManager {

	private static final List<Activity> sPicActivities = new ArrayList<Activity>();
	private static final List<Activity> sPageActivities = new ArrayList<Activity>();

	public static synchronized void addActivityPic(Activity activity) {
		sPicActivities.add(activity);
	}

	public static synchronized void addActivityPage(Activity activity) {
		sPageActivities.add(activity);
	}

	/** 关闭所有记录的漫画阅读页 */
	public static synchronized void destroyActivityPic() {
		finishAll(sPicActivities);
	}

	/** 关闭所有记录的漫画目录页 */
	public static synchronized void destroyActivityPage() {
		finishAll(sPageActivities);
	}

	private static void finishAll(List<Activity> activities) {
		for (Activity activity : activities) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
