package viva.reader.meta.discover;

import java.util.ArrayList;

/**
 * The banner blocks of one discover tab.
 */
public class BannerSetModel {
	/**
	 * No constructor or setter here assigns it. The getter returns the list itself.
	 */
	private ArrayList<BannerBlockModel> bannerBlockModels;

	public ArrayList<BannerBlockModel> getBannerBlockModels() {
		return bannerBlockModels;
	}
}
