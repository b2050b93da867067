/*
 * Lists comic chapters, one styled line per chapter built with TextParser. Each line shows the
 * chapter name and its image count in grey, followed by a red NEW mark when the chapter's new flag
 * equals 1.
 */
package viva.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.meta.comic.Chapter;
import viva.reader.util.TextParser;

public class ComicDetailAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Chapter> list;
    private final LayoutInflater mInflater;
    public ComicDetailAdapter(Context context,ArrayList<Chapter> list) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return list == null ? 0 : list.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Chapter item = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_comic_detail, parent, false);
            holder = new ViewHolder();
            holder.text= (TextView) convertView.findViewById(R.id.view_item_comic_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The mark stays empty for every other flag value, leaving only the grey part.
        String newTag = "";
        if(item.getIsNew() == 1){
            newTag = "NEW";
        }
        // Read from resources on each bind, so both parts of the line share one size.
        int textSize = mContext.getResources().getDimensionPixelSize(R.dimen.text005);
        // For a chapter named Ch1 with 20 images this gives "Ch1  (20P)".
        String text = item.getName()+"  (" + item.getImageTotal()+"P)";
        TextParser parer = new TextParser();
        parer.append(text, textSize, Color.parseColor("#444444"), 0);
        parer.append(newTag, textSize,Color.parseColor("#ff6c6c"), 2);
        parer.parse(holder.text);

        return convertView;
    }

    class ViewHolder {
        TextView text;
    }

}
