/*
 * Orders AdItem objects by ascending page number through a raw Comparator.
 */
package viva.reader.ad;

import java.util.Comparator;

import viva.reader.meta.AdItem;

/**
 * 按照页数排序
 */
public class ComparatorInsertPageAdInfo implements Comparator {


	@Override
	public int compare(Object lhs, Object rhs) {

		return compare((AdItem)lhs, (AdItem)rhs);
	}

	
	public int compare(AdItem advertisementListItem1, AdItem advertisementListItem2) {
		// The explicit comparisons yield only -1, 0 or 1; for example, page 3 against page 7 gives
		// -1. A non-AdItem argument fails the cast above.
		if(advertisementListItem1.getPagenumber() < advertisementListItem2.getPagenumber())
			return -1;
		else if(advertisementListItem1.getPagenumber() > advertisementListItem2.getPagenumber())
			return 1;
		else
			return 0;
	}
	

}
