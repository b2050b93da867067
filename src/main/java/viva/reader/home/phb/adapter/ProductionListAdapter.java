/*
 * Binds competition rows to a RecyclerView. fromWhere alone chooses whether every row is a work
 * (TemplateProductListItemView) or a user (TemplateFriendAndFansView). Row clicks go to the
 * listener that has been set. The refresh and remove methods change the shared list items in place
 * and notify only the rows they touch.
 */
package viva.reader.home.phb.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import viva.reader.R;
import viva.reader.home.bean.RecyclerItem;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.TemplateFriendAndFansView;
import viva.reader.template_view.TemplateProductListItemView;

/**
 * Competition list: works in a grid (fromWhere 0 home, 1 most popular) or users in a column
 * (2 feed, 3 competitions joined / who watches me). It holds the caller's list directly.
 */
public class ProductionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A row shows a work.
     */
    private static final int TYPE_PRODUCTION = 0;
    /**
     * A row shows a user.
     */
    private static final int TYPE_USER = 1;

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private List<RecyclerItem> list;
    private int fromWhere;
    private int competitionType;
    private OnRecyclerItemClickListener listener;
    private Bundle bundle = new Bundle();

    public ProductionListAdapter(Context context, List<RecyclerItem> list, int fromWhere, int competitionType) {
        this.context = context;
        this.list = list;
        this.fromWhere = fromWhere;
        this.competitionType = competitionType;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on fromWhere, so all rows share one type. For example, fromWhere 2
        // or 3 gives TYPE_USER, and 0 or 1 gives TYPE_PRODUCTION.
        return fromWhere == 2 || fromWhere == 3 ? TYPE_USER : TYPE_PRODUCTION;
    }

    @Override
    public long getItemId(int position) {
        // The id is the work's topic id, otherwise the user's uid, otherwise the position.
        RecyclerItem item = list.get(position);
        if (item != null && item.getTopicItem() != null) {
            return item.getTopicItem().getId();
        }
        if (item != null && item.getFriendAndFansBean() != null) {
            return item.getFriendAndFansBean().getUid();
        }
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_USER) {
            return new TemplateFriendAndFansView(inflater.inflate(R.layout.template_friend_and_fans_item, parent, false));
        }
        return new TemplateProductListItemView(inflater.inflate(R.layout.template_product_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A null item is passed to the holder as null data rather than skipped.
        RecyclerItem item = list.get(position);
        if (holder instanceof TemplateFriendAndFansView) {
            ((TemplateFriendAndFansView) holder).setData(item == null ? null : item.getFriendAndFansBean(), competitionType, position);
        } else {
            ((TemplateProductListItemView) holder).setData(item == null ? null : item.getTopicItem(), bundle, position);
            // One Bundle is shared by all rows, and it is emptied after each bind so its contents
            // don't carry over to the next row.
            bundle.clear();
        }
        // The listener is set again on every bind. It reads getAdapterPosition only when clicked,
        // so the position is still right after removeItem has shifted rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * The user was followed or unfollowed elsewhere.
     */
    public void refreshItem(long uid, boolean isSubscribed) {
        // Every row with the uid is updated, not just the first one.
        for (int i = 0; i < getItemCount(); i++) {
            RecyclerItem item = list.get(i);
            if (item != null && item.getFriendAndFansBean() != null && item.getFriendAndFansBean().getUid() == uid) {
                // The flag is stored as 1 for followed and 0 for not followed.
                item.getFriendAndFansBean().setIsSubscribe(isSubscribed ? 1 : 0);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The work got a vote.
     */
    public void refreshItem(String id) {
        for (int i = 0; i < getItemCount(); i++) {
            TopicItem topicItem = list.get(i) == null ? null : list.get(i).getTopicItem();
            // The id is compared as text; for example, "42" matches a work whose id is 42.
            if (topicItem != null && id.equals(String.valueOf(topicItem.getId()))) {
                // Each call adds exactly one vote to the local count, and the row is redrawn from
                // it.
                topicItem.setVoteCount(topicItem.getVoteCount() + 1);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The work was deleted.
     */
    public void removeItem(String id) {
        // The loop runs from the end, so removing row i does not shift rows still to be checked.
        // For example, with matches at 2 and 3, row 3 goes first and then row 2.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            TopicItem topicItem = list.get(i) == null ? null : list.get(i).getTopicItem();
            if (topicItem != null && id.equals(String.valueOf(topicItem.getId()))) {
                list.remove(i);
                notifyItemRemoved(i);
            }
        }
    }
}
