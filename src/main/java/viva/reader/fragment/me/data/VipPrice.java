package viva.reader.fragment.me.data;

import java.io.Serializable;

/**
 * Price of a membership plan, as the server sends it in "vipPrice".
 */
public class VipPrice implements Serializable {
	public int id;
	public String name;
	public int type;
	public String memberType;
	public int days;
	public int addDays;
	/**
	 * Prices arrive as Strings; parse them before comparing or adding.
	 */
	public String price;
	public String priceVz;
	public String addVz;
	public int autoRenew;
	public String description;
}
