package viva.reader.meta.discover;

import java.util.ArrayList;

import viva.reader.meta.topic.TopicItem;

/**
 * One banner block of the discover page: its banner items.
 */
public class BannerBlockModel {
	/**
	 * No constructor or setter here assigns it. The getter returns the list itself.
	 */
	private ArrayList<TopicItem> bannerItemModels;

	public ArrayList<TopicItem> getBannerItemModels() {
		return bannerItemModels;
	}
}
