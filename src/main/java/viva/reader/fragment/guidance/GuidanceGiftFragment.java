/*
 * Shows a swipeable series of full-screen guide images in a ViewPager, one page per drawable in
 * guildArray, and records GUIDE_VERSION in the default shared preferences as soon as the view is
 * created. A GestureDetector is fed every touch on the pager and leaves the guide by calling the
 * host's showHome(null) and then clearData(). It does this on a tap while the last page is
 * showing, or on a fast leftward fling from the last page. The last page uses its own layout, and
 * its R.id.activity view sends clicks to onClick, which opens UpdateHuodongActivity instead of
 * leaving. Every exit path first checks the host's guidanceGiftFragmentIsClick flag. onAttach must
 * run before any of this, because the handlers use the cast host reference.
 */
package viva.reader.fragment.guidance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.UpdateHuodongActivity;
import viva.reader.home.activity.GuidanceExActivity;
import viva.reader.util.VivaLog;

public class GuidanceGiftFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "GuidanceGiftFragment";
	/**
	 * Shared instance handed out by getInstance. clearData sets it back to null, so the next
	 * getInstance call builds a fresh fragment.
	 */
	private static GuidanceGiftFragment mInstance;
	private GuidanceExActivity mGuidanceExActivity;
	private ViewPager mViewPager;
	/**
	 * One page per entry, in display order. The last index gets the final-page layout, so with
	 * four entries pages 0 to 2 are plain images and page 3 is the final page.
	 */
	private int[] guildArray = {
			R.drawable.guide_01,
			R.drawable.guide_02,
			R.drawable.guide_03,
			R.drawable.guide_04,
			};


    public static final int GUIDE_VERSION = 5;
	private static final boolean isShowUpdateActivity = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException for any other host activity. The gesture and click
		// handlers all read its guidanceGiftFragmentIsClick flag and call its showHome.
		mGuidanceExActivity = (GuidanceExActivity) activity;
	}

	private GestureDetector gd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout mView = (LinearLayout) inflater.inflate(R.layout.fragment_gradence_gift, null);
		mViewPager = (ViewPager) mView.findViewById(R.id.fragment_gradence_gift_pager);
		mViewPager.setAdapter(new ViewPagerAdapter());
        // Stored before the user has swiped at all, so the version counts as seen even if the last
        // page is never reached.
        saveGuideVersion(mGuidanceExActivity);


		gd = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if(!mGuidanceExActivity.guidanceGiftFragmentIsClick) return false;
				// A tap only leaves from the last page; taps on earlier pages do nothing. It still
				// returns false, so the event is not consumed.
				if (mViewPager.getCurrentItem() == guildArray.length - 1) {
					mGuidanceExActivity.showHome(null);
					clearData();
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if(!mGuidanceExActivity.guidanceGiftFragmentIsClick) return false;
				// Needs both a leftward drag of more than 100 pixels and a velocity beyond -500.
				// For example, a move from x=600 to x=450 (-150) at -800 px/s exits, while a
				// 50-pixel drag does not.
				if (mViewPager.getCurrentItem() == guildArray.length - 1 && e2.getX() - e1.getX() < -100 && velocityX < -500) {
					mGuidanceExActivity.showHome(null);
					clearData();
					// Returning true makes onTouch consume this event, so the pager does not also
					// act on it.
					return true;
				}
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onDown(MotionEvent e) {
				VivaLog.i("niaho", e.toString());
				// GestureDetector returns onDown's result for the down event, so returning false
				// leaves that event unconsumed and the ViewPager can still page.
				return false;
			}
		});
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Whatever the detector reports as handled is withheld from the ViewPager's own
				// touch handling.
				return gd.onTouchEvent(event);
			}
		});

		return mView;
	}
    /**
     * 保存引导页版本
     * @param context
     */
    private void saveGuideVersion(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("guideVersion", GUIDE_VERSION);
        // apply() writes to disk in the background and does not wait.
        editor.apply();
    }
	/**
	 * Returns the same instance on every call until clearData() runs.
	 */
	public static GuidanceGiftFragment getInstance() {
		if (mInstance == null)
			mInstance = new GuidanceGiftFragment();
		return mInstance;
	}

	public void clearData() {
		mInstance = null;
	}

	private Bitmap getImg(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. inSampleSize 1 decodes the
		// image at full size.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 1;
		InputStream is = getResources().openRawResource(id);
		Bitmap bm = BitmapFactory.decodeStream(is, null, options);
		return bm;
	}

	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return guildArray.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View mView = null;
			// Only the final position gets the layout with the extra R.id.activity click target.
			if (position == guildArray.length - 1) {
				mView = LayoutInflater.from(getActivity()).inflate(R.layout.gradence_last_item, null);
				ImageView fragment_gradence_gift_imageview_click = (ImageView) mView.findViewById(R.id.gradence_last_item_imageview);
				fragment_gradence_gift_imageview_click.setImageBitmap(getImg(guildArray[position]));
				mView.findViewById(R.id.activity).setOnClickListener(GuidanceGiftFragment.this);
			} else {
				mView = LayoutInflater.from(getActivity()).inflate(R.layout.gradence_image_item, null);
				ImageView fragment_gradence_gift_imageview = (ImageView) mView.findViewById(R.id.gradence_image_item_imageview);
				fragment_gradence_gift_imageview.setImageBitmap(getImg(guildArray[position]));
			}
			// The position is stored as the tag so destroyItem can find this page among the
			// pager's children.
			mView.setTag(position);
			// The adapter is only ever set on mViewPager, so this is the same container the pager
			// passes in.
			mViewPager.addView(mView);
			return mView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes only the first child whose tag text parses to the position. Children without
			// a tag are skipped.
			for (int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				if (view.getTag() != null && Integer.parseInt(view.getTag().toString()) == position) {
					container.removeView(view);
					break;
				}
			};
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its view itself, so identity is enough to match them.
			return arg0 == arg1;
		}
	};

	@Override
	public void onClick(View v) {
		if(!mGuidanceExActivity.guidanceGiftFragmentIsClick) return;
		switch (v.getId()) {
		case R.id.enter:
			mGuidanceExActivity.showHome(null);
			clearData();
			break;
		case R.id.gradence_last_item_imageview:
			case R.id.gradence_last_item_togift_imageview:
			case R.id.gradence_last_item_imageview_one:
			mGuidanceExActivity.showHome(null);
			clearData();
			break;
		// Opens the activity screen with request code 0 and does not leave the guide or clear the
		// instance.
		case R.id.activity:
			Intent intent = new Intent(getActivity(),UpdateHuodongActivity.class);
			startActivityForResult(intent,0);
			break;
		default:
			break;
		}
	}
}
