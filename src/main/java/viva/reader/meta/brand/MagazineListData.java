/*
 * Pairs a Brand with its magazine items so both travel as one Serializable object. The constructor
 * stores both references as given, and the setters replace them.
 */
package viva.reader.meta.brand;

import java.io.Serializable;
import java.util.List;

/**
 * 使用多个对象的List或数据做meta   
 *
 */
public class MagazineListData implements Serializable {
	private Brand brand;
	private List<MagazineItem> list;
	public Brand getBrand() {
		return brand;
	}
	public void setBrand(Brand brand) {
		this.brand = brand;
	}
	public List<MagazineItem> getList() {
		return list;
	}
	public void setList(List<MagazineItem> list) {
		this.list = list;
	}
	public MagazineListData(Brand brand, List<MagazineItem> list) {
		super();
		this.brand = brand;
		this.list = list;
	}
	
	
}
