/*
 * Lists album sets with one checkbox each, showing whether a set is selected and greying out any
 * set whose usable flag is 0. Views are recycled through convertView, and the checkbox and title
 * are looked up with ViewHolderUtils on every bind.
 */
package viva.reader.recordset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.util.ViewHolderUtils;

public class MultipleChoiceAdapter extends BaseAdapter {

    private Context context;
    private List<AlbumSet> albumSetList;

    /**
     * These hold the views of the row bound most recently; each getView call overwrites them.
     */
    private CheckBox checkBox;
    private TextView albumSetName;

    public MultipleChoiceAdapter(Context context, List<AlbumSet> albumSetList) {
        this.context = context;
        this.albumSetList = albumSetList;
    }

    @Override
    public int getCount() {
        return albumSetList == null ? 0 : albumSetList.size();
    }

    @Override
    public Object getItem(int position) {
        if (albumSetList != null)
            return albumSetList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before any null check, so getView needs a non-null list and an in-range position.
        AlbumSet albumSet = albumSetList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.multiple_choice_item, parent, false);
        }
        checkBox = (CheckBox) ViewHolderUtils.getViewHolderView(convertView, R.id.item_cb);
        albumSetName = (TextView) ViewHolderUtils.getViewHolderView(convertView, R.id.item_tv);
        if (albumSet != null) {
            albumSetName.setText(albumSet.getTitle());
            checkBox.setChecked(albumSet.isSelected());
            // A usable value of 0 disables the checkbox and greys the title. Any other value
            // re-enables both, which matters because a recycled row may have been disabled.
            if (albumSet.getUsable() == 0) {
                checkBox.setEnabled(false);
                albumSetName.setTextColor(context.getResources().getColor(R.color.color_e2e2e2));
            } else {
                checkBox.setEnabled(true);
                albumSetName.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
        }

        return convertView;
    }
}
