package viva.reader.home.phb.adapter;

import android.app.Activity;

import java.util.ArrayList;

import viva.reader.meta.topic.TopicItem;

/**
 * Works of one competition category, each drawn by the template it names (GetViewTypeUtil); it holds the caller's list
 * directly. The competition type is handed to the templates as their topic id. Draws as PhbGradeChannelAdapter does.
 */
public class PhbCategoryListAdapter extends PhbGradeChannelAdapter {

    /**
     * Takes an Activity where the parent accepts any Context; it adds nothing else.
     */
    public PhbCategoryListAdapter(Activity context, ArrayList<TopicItem> listData, int type) {
        super(context, listData, type);
    }
}
