/*
 * Static helpers that start view animations: translate, fade, horizontal shake and centred scale.
 * The view-animation helpers change only how the view is drawn, while the shake animates the
 * translationX property through ObjectAnimator.
 */
package viva.reader.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimaUtils {

    public static void setTranslet(View v, int x, int toX, int y, int toY, long times) {
        TranslateAnimation anima = new TranslateAnimation(x, toX, y, toY);
        anima.setDuration(times);
        // Keeps the view drawn at the end position after the animation finishes.
        anima.setFillAfter(true);
        v.setAnimation(anima);
        v.startAnimation(anima);
    }

    public static void setAnim(View v, long times) {
        // Fades in only to half opacity and, with fill-after, stays half transparent.
        AlphaAnimation contentAnima = new AlphaAnimation(0f, 0.5f);
        contentAnima.setDuration(times);
        contentAnima.setFillAfter(true);
        v.setAnimation(contentAnima);
        v.startAnimation(contentAnima);
    }

    public static void setAlphaAnim(View v, long times) {
        // There is no fill-after, so the view returns to its own alpha once the fade ends.
        AlphaAnimation contentAnima = new AlphaAnimation(0f, 1.0f);
        contentAnima.setDuration(times);
        v.startAnimation(contentAnima);
        contentAnima.setFillBefore(true);
    }

    public static void startShakeAnimator(View v) {
        // Pixel offsets over the animator's default duration: 0, 10, 0, −10, 0, then a smaller 6
        // before settling at 0.
        Keyframe frame0 = Keyframe.ofFloat(0, 0f);
        Keyframe frame1 = Keyframe.ofFloat(0.2f, 10);
        Keyframe frame2 = Keyframe.ofFloat(0.4f, 0);
        Keyframe frame3 = Keyframe.ofFloat(0.6f, -10);
        Keyframe frame4 = Keyframe.ofFloat(0.8f, 0);
        Keyframe frame5 = Keyframe.ofFloat(0.9f, 6);
        Keyframe frame6 = Keyframe.ofFloat(1f, 0);
        PropertyValuesHolder pvhTranslate = PropertyValuesHolder.ofKeyframe("translationX", frame0, frame1, frame2, frame3, frame4, frame5, frame6);
        ObjectAnimator.ofPropertyValuesHolder(v, pvhTranslate).start();
    }

    public static void startScaleAnimation(View v, float fromX, float toX, float fromY, float toY, int times) {
        // The pivot is the view's centre from its current size; before layout both are 0 and the
        // scale pivots on the top-left corner.
        int centerX = v.getWidth() / 2;
        int centerY = v.getHeight() / 2;
        AnimationSet topSet = new AnimationSet(true);
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY, centerX, centerY);
        topSet.addAnimation(animation);
        topSet.setDuration(times);
        // The view returns to normal size when the animation ends.
        topSet.setFillAfter(false);
        v.startAnimation(topSet);
    }
}
