/*
 * Runs the launch screen: shows a cached launch ad, as a GIF or a still image, or else the logo,
 * and attaches one animation whose end opens the home screen and finishes the host activity.
 * onCreateView must bind the views before showAd runs. showAd calls shouldShowAd, which loads the
 * ad model into a field, then openAdFile; only when both succeed does it show the ad and send its
 * reports.
 */
package viva.reader.fragment.guidance;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.ADRequest;
import viva.reader.meta.Login;
import viva.reader.meta.LoginAdModel;
import viva.reader.network.HttpHelper;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5;
import viva.reader.widget.gifview.GifView;
import java.lang.ref.WeakReference;
import viva.reader.home.TabHome;

public class SplashFragment extends Fragment {

	public ImageView logo;
	public GifView splash_ad;
	private ImageView adImage;
	private LoginAdModel adModel;
	/**
	 * Finds the cached image by the MD5 of its URL in the ad directory, the same naming
	 * deleteAdFile uses. Returns null when the check fails or opening throws; the caller receives
	 * the open stream.
	 */
	private InputStream openAdFile(String imgUrl) {
		InputStream ins = null;
		String fileName =  MD5.md5(imgUrl);
    	File imgDir = FileUtil.instance().getAdDir();
    	File file = new File(imgDir, fileName);
		long expand = VivaApplication.config.getADLength();
		// Since && binds tighter than ||, an existing file is opened only when isNotFirst holds
		// and its length plus a 5% tolerance reaches the expected ad length; e.g. an expected
		// 100000 bytes gives a tolerance of 5000, so a file of 95000 bytes or more passes.
		if (!file.exists() || VivaApplication.config.isNotFirst(getActivity()) && expand <= file.length() + Math.round(expand * 0.05)) {
			try {
				ins = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ins;
	}
	/**
	 * When the model has an image and Login.getIsFirstToVersionApp is true, the cached file is
	 * deleted and false returned; otherwise the ad needs a nonzero id and an overdue time, in
	 * milliseconds, not yet passed.
	 */
	private boolean shouldShowAd() {
		adModel = LoginAdModel.getAdModel(getActivity());
		if (adModel.getImage() != null && Login.getIsFirstToVersionApp(getActivity())){
			deleteAdFile(adModel.getImage());
		}else if(adModel.getId()!= 0 && adModel.getOverdue()>=System.currentTimeMillis()){
			return true;
		}
		return false;
	}
			
	/**
	 * Uses the same MD5-of-URL file name as openAdFile; a missing file is ignored.
	 */
	private  void deleteAdFile(String imgUrl){
		String fileName = MD5.md5(imgUrl);
		File imgDir = FileUtil.instance().getAdDir();
		File file = new File(imgDir,fileName);
		if (file.exists())
			file.delete();
	}

	public static SplashFragment newInstance() {
		SplashFragment splashFragment = new SplashFragment();
		return splashFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =LayoutInflater.from(getActivity()).inflate(R.layout.fragment_splash, null);
		logo=(ImageView) view.findViewById(R.id.logo_splash);
		splash_ad = (GifView) view.findViewById(R.id.splash_ad);
		adImage = (ImageView)view.findViewById(R.id.splash_image_ad);
		return view;
	}

	@SuppressWarnings("deprecation")
	public void showAd(){
		Animation anim  =AnimationUtils.loadAnimation(getActivity(), R.anim.splash_anim);
		// The listener's end callback is what leaves the splash, so each branch below attaches
		// this animation to a view.
		anim.setAnimationListener(new SplashAnimationListener(SplashFragment.this));
		
		if (shouldShowAd()){
			InputStream stream = openAdFile(adModel.getImage());
			if (stream!=null){
				ADRequest.requestShowAD(getActivity(), adModel.getShowurl(), String.valueOf(adModel.getId()), true);
				// The format is chosen by the URL suffix: one ending in gif goes to the GifView,
				// sized to the full display in pixels, and anything else is decoded as a bitmap.
				if(adModel.getImage().endsWith("gif")){
					splash_ad.setVisibility(View.VISIBLE);
					int xScale = getActivity().getResources().getDisplayMetrics().widthPixels;
					int yScale = getActivity().getResources().getDisplayMetrics().heightPixels;
					splash_ad.setShowDimension(xScale, yScale);
					splash_ad.setGifImage(stream);
					splash_ad.setAnimation(anim);
				}else{        							       			
					adImage.setVisibility(View.VISIBLE);
					adImage.setImageBitmap(BitmapFactory.decodeStream(stream));
					adImage.setAnimation(anim);
				}
				if (adModel!=null)
					new HttpHelper(getActivity()).exposureAd(adModel.getEx());
				PingBackBean bean = new PingBackBean("00020002","","01107","");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e39", new StringBuilder(String.valueOf(adModel.getId())).toString());
				extra.setMap("e49", "启动广告");
				extra.setMap("e42", "");
				extra.setMap("e43", "");
				extra.setMap("e48", "");
				extra.setMap("e52", "");
				extra.setMap("e53", "");
				bean.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(bean, getActivity());					
			}else{
				// No cached ad to show: the logo animates for 900 ms, while the ad branches keep
				// the duration from the animation resource.
				anim.setDuration(900L);
				logo.setAnimation(anim);
			}			
		}else{
			anim.setDuration(900L);
			logo.setAnimation(anim);
		}
			
	}

	/** When the splash animation ends, opens the home screen and closes the host activity. */
	static class SplashAnimationListener implements Animation.AnimationListener {
		/**
		 * Weak so that a pending animation does not keep the fragment alive after it is gone.
		 */
		private final WeakReference<SplashFragment> ref;

		SplashAnimationListener(SplashFragment fragment) {
			ref = new WeakReference<SplashFragment>(fragment);
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			SplashFragment fragment = ref.get();
			// Nothing to do once the fragment is collected or detached, since navigation needs its
			// activity.
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			TabHome.invoke(fragment.getActivity(), true);
			fragment.getActivity().finish();
		}
	}
}
