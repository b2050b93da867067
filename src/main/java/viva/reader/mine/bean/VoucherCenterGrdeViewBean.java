package viva.reader.mine.bean;

public class VoucherCenterGrdeViewBean {
	private int id;
	private double price;
	private double incomePrice;
	private boolean check;

	/**
	 * One tier of the recharge grid (ids 0..5). In diamond mode the tier buys V-diamonds with money;
	 * otherwise it exchanges V-diamonds for coins. The amounts follow the tier pictures
	 * (diamond_10 .. diamond_1880, money_500 .. money_20000): one yuan buys one V-diamond and one
	 * V-diamond gives 100 coins.
	 */
	private static final int[] DIAMONDS = {10, 60, 180, 500, 880, 1880};
	private static final int[] COINS = {500, 1000, 3000, 5000, 10000, 20000};

	/**
	 * id must be 0..5, and any other value throws ArrayIndexOutOfBoundsException. In diamond mode
	 * price equals incomePrice.
	 */
	public VoucherCenterGrdeViewBean(int id, boolean isDiamond) {
		this.id = id;
		if (isDiamond) {
			incomePrice = DIAMONDS[id];
			price = DIAMONDS[id];
		} else {
			incomePrice = COINS[id];
			// Integer division, then widened: tier 2 gives 3000 / 100 = 30.0. Each coin amount is
			// a multiple of 100, so nothing is cut off.
			price = COINS[id] / 100;
		}
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public int getId() {
		return id;
	}

	public double getPrice() {
		return price;
	}

	public double getIncomePrice() {
		return incomePrice;
	}
}
