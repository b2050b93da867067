/*
 * Feeds a list view with TopicBlock rows and picks one of two row layouts from the type fixed at
 * construction. getView inflates a layout only when no recycled view is offered. It then hands the
 * block and position to the row view's own getData, so each row view binds itself. getCount treats
 * a null list as empty.
 */
package viva.reader.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.reader.R;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.template_view.BaseTemplateView;

public class AcappellaRankAdapter extends BaseAdapter {
    private Context context;
    private List<TopicBlock> mTopicBlockList;
    /**
     * Overwritten on every getView call, so it only ever holds the block of the row bound most
     * recently.
     */
    private TopicBlock mTopicBlock;
    private int convertViewHight;
    private int type = 0;//0 排行榜分页，1作品分页

    public AcappellaRankAdapter(Context context, List<TopicBlock> mTopicBlockList, int type) {
        super();
        this.context = context;
        this.mTopicBlockList = mTopicBlockList;
        this.type = type;
        convertViewHight = 86;
    }

    @Override
    public int getCount() {
        if (mTopicBlockList == null)
            return 0;
        return mTopicBlockList.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for a null or empty list; otherwise position must be a valid index.
        return (mTopicBlockList == null || mTopicBlockList.size() <= 0) ? null
                : mTopicBlockList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mTopicBlock = mTopicBlockList.get(position);
        // Type 0 uses the player layout bound as a BaseTemplateView; any other value uses the
        // works layout bound through the TopicFragmentData interface.
        if (type == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.acappella_rank_player, null);
            }
            // If the inflated root is not of the expected type, the row is returned without data.
            if (convertView instanceof BaseTemplateView) {
                ((BaseTemplateView) convertView).getData(mTopicBlock, -1, position);
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.acappella_rank_works, null);
            }
            if (convertView instanceof TopicFragmentData) {
                ((TopicFragmentData) convertView)
                        .getData(mTopicBlock, -1, position);
            }
        }

        return convertView;
    }
}
