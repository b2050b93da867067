/*
 * Serializable holder for a list of insert-page ads, with int constants naming ad types.
 */
package viva.reader.meta;

import com.solnorix.model.AdData;

import java.io.Serializable;
import java.util.List;

public class AdModel implements Serializable {

	/**
	 * A fixed ID keeps previously serialized instances readable while the class stays compatible.
	 */
	private static final long serialVersionUID = 4566722919420631542L;
	private static final String TAG = "AdModel";

	public static final int TYPE_LOGIN_BIG_AD = 9;
	public static final int TYPE_SPLASH_AD = 10;
	public static final int TYPE_INSERT_PAGE_AD = 3;

	public List<AdData> insertPageAdList;
	
	public AdModel(List<AdData> insertPageAdList) {
		// The list is kept by reference, not copied.
		this.insertPageAdList = insertPageAdList;
	}
}
