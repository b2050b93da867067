package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.home.fragment.ClassStudentClassFragment;
import viva.reader.mine.activity.UserLoginActivityNew;

/** The 课堂 tab for a guest: asks to sign in, shows the student pages (art school, my courses). */
@RunWith(RobolectricTestRunner.class)
public class ClassVideoActivityTest {

	@Test
	public void guestIsAskedToSignInAndSeesStudentPages() {
		ActivityController<ClassVideoActivity> controller = Robolectric.buildActivity(ClassVideoActivity.class,
				ClassVideoActivity.invoke(RuntimeEnvironment.getApplication())).setup();
		ClassVideoActivity activity = controller.get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginActivityNew.class.getName(), next.getComponent().getClassName());

		ViewPager pager = activity.findViewById(R.id.classvideo_viewpager);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.classvideo_tab_student_conten).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.classvideo_tab_teacher_tab).getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("艺术学院", pager.getAdapter().getPageTitle(0));
		assertEquals("我的课程", pager.getAdapter().getPageTitle(1));

		activity.findViewById(R.id.classvideo_kecheng_text).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(activity.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof ClassStudentClassFragment));

		// a sign-in event refreshes the tab without doubling its pages
		EventBus.getDefault().post(new VivaApplicationEvent<>(10027));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, pager.getAdapter().getCount());
		controller.pause().stop().destroy();
	}
}
