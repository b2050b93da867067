/*
 * Holds one page of coupons: the page number, the page size, a record count and the coupons
 * themselves. recordCount is stored apart from records, so it can differ from records.size().
 * records stays null until filled.
 */
package viva.reader.mine.bean;

import java.util.ArrayList;

import viva.reader.pay.bean.CouponsBean;

public class CouponListBean {
	private int currentPage;
	private int pageSize;
	private int recordCount;
	private ArrayList<CouponsBean> records;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public ArrayList<CouponsBean> getRecords() {
		return records;
	}
}
