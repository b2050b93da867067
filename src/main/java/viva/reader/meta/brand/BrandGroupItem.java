/*
 * Pairs a year, held as a String, with the list of MagazineItem objects for it; the setter keeps
 * the very list it is given.
 */
package viva.reader.meta.brand;

import java.util.ArrayList;

public class BrandGroupItem {
	private String year;
	private ArrayList<MagazineItem> magaList;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public ArrayList<MagazineItem> getMagaList() {
		return magaList;
	}

	public void setMagaList(ArrayList<MagazineItem> magaList) {
		this.magaList = magaList;
	}
}
