package viva.reader.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 悬浮发帖菜单的展开、收起和按钮旋转动画
 */
public class MyAnimations {

	/** 子按钮展开时移动的距离（像素） */
	private static int sOffset = 0;

	public static void initOffset(Context context) {
		sOffset = AndroidUtil.dip2px(context, 60);
	}

	/** 子按钮由下方移入并淡入，依次错开 */
	public static void startAnimationsIn(ViewGroup viewGroup, int duration) {
		viewGroup.setVisibility(View.VISIBLE);
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = viewGroup.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new TranslateAnimation(0, 0, sOffset, 0));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(duration);
			set.setStartOffset((long) i * duration / Math.max(count, 1) / 2);
			child.startAnimation(set);
		}
	}

	/** 子按钮向下移出并淡出，全部结束后隐藏菜单 */
	public static void startAnimationsOut(final ViewGroup viewGroup, int duration) {
		int count = viewGroup.getChildCount();
		if (count == 0) {
			viewGroup.setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < count; i++) {
			final View child = viewGroup.getChildAt(i);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new TranslateAnimation(0, 0, 0, sOffset));
			set.addAnimation(new AlphaAnimation(1f, 0f));
			set.setDuration(duration);
			final boolean last = i == count - 1;
			set.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					child.setVisibility(View.GONE);
					if (last) {
						viewGroup.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			child.startAnimation(set);
		}
	}

	/** 绕自身中心旋转，停在结束角度 */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int duration) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(duration);
		rotate.setFillAfter(true);
		return rotate;
	}
}
