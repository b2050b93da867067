package viva.reader.fragment.me.data;

/**
 * One row of the prop shop: up to three props, with the group flag and title of the row.
 */
public class PropertyLineItems {
	/**
	 * Shared by the whole row, not set per prop.
	 */
	public int mBuyFlag;
	public String mTitle;
	/**
	 * A row may hold fewer than three props, so any slot can be null; check each before use.
	 */
	private PropertyItemBean mPropertyOne;
	private PropertyItemBean mPropertyTwo;
	private PropertyItemBean mPropertyThree;

	public PropertyItemBean getmPropertyOne() {
		return mPropertyOne;
	}

	public void setmPropertyOne(PropertyItemBean mPropertyOne) {
		this.mPropertyOne = mPropertyOne;
	}

	public PropertyItemBean getmPropertyTwo() {
		return mPropertyTwo;
	}

	public void setmPropertyTwo(PropertyItemBean mPropertyTwo) {
		this.mPropertyTwo = mPropertyTwo;
	}

	public PropertyItemBean getmPropertyThree() {
		return mPropertyThree;
	}

	public void setmPropertyThree(PropertyItemBean mPropertyThree) {
		this.mPropertyThree = mPropertyThree;
	}
}
