/*
 * Wraps one TopicContentModel as a feed or header list entry; TopicFeedModel fills it via
 * setModel, and the no-argument constructor leaves it null.
 */
package viva.reader.meta.topicfeed;

import java.io.Serializable;

public class TopicListItemModel implements Serializable {

	public TopicListItemModel(TopicContentModel model) {
		super();
		this.model = model;
	}

	public TopicListItemModel() {
		super();
	}

	private static final long serialVersionUID = 1311464900635982292L;

	private TopicContentModel model;

	public TopicContentModel getModel() {
		return model;
	}

	public void setModel(TopicContentModel model) {
		this.model = model;
	}
}
