/*
 * Feeds an expandable list with a pinned group header, where the groups are the given title
 * strings and only group 0 has children, one per Article in the created-article list. Group rows
 * and the pinned header are both RecordSetGroupHeaderLayout views, filled with the article count,
 * the group title and the permission flag. The HeaderAdapter methods report the header state, fill
 * the header view and keep each group's click status in a SparseIntArray that defaults to 0.
 */
package viva.reader.recordset.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.recordset.bean.Article;
import viva.reader.recordset.bean.RecordSetGroup;
import viva.reader.recordset.widget.PinnedHeaderExpandableListView;
import viva.reader.recordset.widget.RecordSetArticleLayout;
import viva.reader.recordset.widget.RecordSetGroupHeaderLayout;
import viva.reader.recordset.widget.RecordSetItemLayout;

public class RecordSetListAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
    private String mGroupData[];

    private ArrayList<RecordSetGroup> mCreateList;
    private ArrayList<Article> mCreateArticleList;

    private Context mContext;

    private PinnedHeaderExpandableListView mListView;

    /**
     * Passed to the header as the permission value and also decides whether an expanded state may
     * be shown; setIsPermission changes it but does not refresh the list itself.
     */
    private boolean mIsPermission;

    private RecordSetItemLayout.OnOperateRecordListener mListener;
    private SparseIntArray mGroupStatusMap = new SparseIntArray();
    private LayoutInflater inflater;
    /**
     * One Bundle instance passed to every article row's setData.
     */
    private Bundle bundle;
    private Typeface tf;

    public RecordSetListAdapter(ArrayList<Article> createArticleList, String[] datas, Context context,
            PinnedHeaderExpandableListView listView, boolean isPermission) {
        mGroupData = datas;
        mCreateArticleList = createArticleList;
        mContext = context;
        mListView = listView;
        mIsPermission = isPermission;
        // Loaded from assets once at construction, so the font file must exist in the app's
        // assets.
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZSSJW.TTF");
        inflater = LayoutInflater.from(context);
        bundle = new Bundle();
    }

    public void setListener(RecordSetItemLayout.OnOperateRecordListener listener) {
        this.mListener = listener;
    }

    public void setIsPermission(boolean isPermission) {
        mIsPermission = isPermission;
    }


    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData[groupPosition];
    }

    @Override
    public int getGroupCount() {
        // The group count comes from the title array, so every group other than 0 has no children.
        return mGroupData.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new RecordSetGroupHeaderLayout(mContext);
        }
        // Only group 0 is filled, and without permission false is passed in place of isExpanded.
        if (groupPosition == 0) {
            ((RecordSetGroupHeaderLayout) convertView).setData(mCreateArticleList.size(), mGroupData[groupPosition], mIsPermission, mIsPermission ? isExpanded : false);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group position of -1 gives no children instead of an index error; the header methods
        // below handle -1 the same way.
        if (groupPosition == -1) {
            return 0;
        }
        if (groupPosition == 0) {
            return mCreateArticleList.size();
        }
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return mCreateArticleList.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
                // Every child inflates the article layout, and setData is called only when the
                // inflated root is a RecordSetArticleLayout.
                convertView = inflater.inflate(R.layout.recordset_article_view_layout,null,false);
        }
        if (groupPosition == 0) {
            if (convertView instanceof RecordSetArticleLayout) {
                ((RecordSetArticleLayout) convertView).setData(mCreateArticleList.get(childPosition), bundle, "");
            }
        }
        return convertView;
    }


    // 0: header hidden, 1: header visible, 2: header pushed up
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Safe to call before the -1 check, since getChildrenCount returns 0 for -1.
        final int childCount = getChildrenCount(groupPosition);
        if (groupPosition == -1) {
            return 0;
        }
        // The last child of a group gives state 2; e.g. with 3 articles, child 2 returns 2. For a
        // group with no children, childCount - 1 is -1, so the group row itself (child -1) also
        // returns 2 before the collapsed check is reached.
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1
                && !mListView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        if (groupPosition == -1) {
            return;
        }
        String groupData = mGroupData[groupPosition];
        // The pinned header gets mIsPermission as its expanded value, while the group row uses the
        // real isExpanded when permission is set.
        if (groupPosition == 0) {
            ((RecordSetGroupHeaderLayout) header).setData(mCreateArticleList.size(), groupData, mIsPermission, mIsPermission);
        }
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // Positions never stored here read back as 0 from getGroupClickStatus.
        mGroupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        if (groupPosition == -1) {
            return 0;
        }
        if (mGroupStatusMap.indexOfKey(groupPosition) >= 0) {
            return mGroupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

}
