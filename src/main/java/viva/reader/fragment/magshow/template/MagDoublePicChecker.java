/*
 * Checks whether a page's two photo paths point to existing files. It records two per-page flags
 * in shared preferences through SharedPreferencesUtil: one for both photos missing, one for
 * exactly one missing.
 */
package viva.reader.fragment.magshow.template;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import viva.reader.util.SharedPreferencesUtil;

public class MagDoublePicChecker{
	private static MagDoublePicChecker instance;
	
	private MagDoublePicChecker(){
		
	}
	
	/**
	 * Returns a new checker whenever instance is null. The checker holds no state of its own.
	 */
	public static MagDoublePicChecker getInstance(){
		if (instance != null){
			return instance;
		}else{
			return new MagDoublePicChecker();
		}
	}
	
	/**
	 * Both flags are written on every call. If photo0 exists and photo1 is empty, double is false
	 * and single is true. If both are missing, double is true and single is false.
	 */
	public void checkIsDoubleLose(int page, Context context, String photo0, String photo1){
		if (!isPhotoExists(photo0) && !isPhotoExists(photo1)){
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(context, page, true);
		}else{
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(context, page, false);
		}
		
		if ((isPhotoExists(photo0) && !isPhotoExists(photo1)) || (!isPhotoExists(photo0) && isPhotoExists(photo1))){
			SharedPreferencesUtil.setMagTempIsSingleLosePic(context, page,true);
		}else{
			SharedPreferencesUtil.setMagTempIsSingleLosePic(context, page,false);
		}
	}
	
	/**
	 * A null or empty path counts as missing. Otherwise the file must exist on disk.
	 */
	private boolean isPhotoExists(String photoPath){
		if (!TextUtils.isEmpty(photoPath)){
			File photo0File = new File(photoPath);
			if (photo0File != null && photo0File.exists()){
				return true;
			}
		}
		return false;
	}
}
