/*
 * Backs a grid of picked image paths for topic creation, where a trailing FLAG_ADD_ICON entry
 * stands for the add tile. getView binds each entry through arrayDeal. Image entries get a delete
 * button wired to DelImageListener and a frame tap wired to SelectImageListener. The trailing
 * marker tile asks the hosting CreateTopicActivity to pick more images. The list passed in is
 * edited in place by the constructor, resetAdapter and the delete listener, and the context must
 * be a CreateTopicActivity because the listeners cast it to one.
 */
package viva.reader.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.CreateTopicActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TopicPreviewPicActivity;
import viva.reader.util.AppUtil;

public class AddImageAdapter extends BaseAdapter{
    public static final String FLAG_ADD_ICON = "add_icon";
    private List<String> list;
    private Context context;
    private int max;
    private Handler handler;
    /**
     * Side length in pixels requested when loading local images; see the constructor for how it is
     * derived.
     */
    private int wHeight;
    private double scale = 0.17;
    
    public AddImageAdapter(){
    	
    }
    
    public AddImageAdapter(List<String> list, Context context, int max) {
        this.list = list;
        // A non-empty last entry gets an empty string appended after it; an empty list is left
        // empty.
        if(this.list.size() > 0 && !TextUtils.isEmpty(this.list.get(this.list.size() - 1))){
        	this.list.add("");
        }
        this.context = context;
        this.max = max;
        Resources resources = context.getResources();
        int margin = resources.getDimensionPixelSize(R.dimen.feedback_item_layout_margin)*2;
        // Example: a width of 1080 and a margin dimension of 20 give 1080 - 40 = 1040, and 1040 /
        // 5 = 208, so each tile asks for one fifth of the remaining width.
        wHeight = Math.round((VivaApplication.config.getWidth() - margin)/5);
    }
    
    public AddImageAdapter(List<String> list, Context context, Handler handler) {
        // Fixes the limit at 9 and keeps the handler that DelImageListener notifies after a
        // removal; only this constructor sets the handler.
        this(list,context,9);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Ids come from the path's hash, so two equal paths share one id.
     */
    @Override
    public long getItemId(int position) {
        return list.get(position).hashCode();
    }
    
    /**
     * Drops empty entries. Then, while fewer than 9 entries remain and the last one is a real
     * path, it appends the add marker and refreshes the grid.
     */
    public void resetAdapter() {
		for (int i = 0; i < list.size(); i++) {
			if (TextUtils.isEmpty(list.get(i))) {
				list.remove(i);
			}
		}
		if (list.size() > 0 && !TextUtils.isEmpty(list.get(list.size() - 1)) && list.size() < 9) {
			list.add(FLAG_ADD_ICON);
		}
		notifyDataSetChanged();
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddImageViewHolder holder;
        if(convertView == null){
            holder = new AddImageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_image_view, null);
            holder.img = (ImageView) convertView.findViewById(R.id.item_add_image_add_view);
            holder.delete = (ImageView) convertView.findViewById(R.id.item_add_image_delete_view);
            holder.redRect = (ImageView) convertView.findViewById(R.id.item_add_image_add_view_bac);
            convertView.setTag(holder);
        } else {
            holder = (AddImageViewHolder) convertView.getTag();
        }
        return arrayDeal(holder, position, convertView);
    }

    private View arrayDeal(AddImageViewHolder holder, int position, View convertView) {
    	String item = list.get(position);
    	
		// An entry is the add tile only when it is the last one and equals FLAG_ADD_ICON. Every
		// other entry, including an empty string or a marker in another slot, takes the image
		// branch.
		if (list == null
				|| list.size() == 0
				|| !(position == list.size() - 1
				&& FLAG_ADD_ICON.equals(item))) {
			//有图片
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new DelImageListener(position));
			// Network URLs load at their own size, while local paths are loaded at wHeight by
			// wHeight.
			if (URLUtil.isNetworkUrl(item)) {
				GlideUtil.loadImage(context,item,1,0, holder.img,null);
			} else {
				GlideUtil.loadImage(context,item,1,0, holder.img,null,wHeight,wHeight);
			}
			// Tapping the frame of an image opens the preview at this position.
			holder.redRect.setOnClickListener(new SelectImageListener(position));
		} else if (list != null
				&& list.size() != 0
				&& (position == list.size() - 1
				&& FLAG_ADD_ICON.equals(item))) {
			//没有图片 添加图片
			holder.redRect.setVisibility(View.INVISIBLE);
			holder.img.setImageResource(R.drawable.magshow_make_add_select_day);
			if(AppUtil.hasJellyBean()){
				holder.img.setImageResource(0);
				holder.img.setBackgroundResource(0);
				holder.img.setBackground(null);
			}else{
				holder.img.setImageResource(0);
				holder.img.setBackgroundResource(0);
			}
			// The add tile hides the delete button and the frame. Its tap goes to
			// SelectImageListener, which finds the marker in the last slot and calls loadImg.
			holder.delete.setVisibility(View.GONE);
			holder.img.setOnClickListener(new SelectImageListener(position));
		}
		return convertView;
	}

    class AddImageViewHolder {
        ImageView img;
        ImageView delete;  //  删除Image的按钮
        ImageView redRect;   // 背景框
    }
    
 // 选择图片
    private class SelectImageListener implements View.OnClickListener {
        private int position;
        public SelectImageListener(int position) {
            this.position = position;
        }

        /**
         * Only a marker in the last slot starts image picking; any other tap, on the last entry or
         * not, opens the preview.
         */
        @Override
        public void onClick(View v) {
            int size = list.size();
            if(position == size - 1){
            	if(list.get(position).equals(FLAG_ADD_ICON)){
            		((CreateTopicActivity)context).loadImg();
            	} else {
            		updateList(size);
            	}
            } else {
            	updateList(size);
            }
        }
        
        private void updateList(int size) {
        	List<String> listPreview = new ArrayList<String>();
        	// Under 9 entries the last one is taken to be the marker and left out of the preview;
        	// at 9 or more the last one is left out only when it is the marker.
        	if (size < 9 || FLAG_ADD_ICON.equals(list.get(size - 1))) {
				listPreview.addAll(list.subList(0, size - 1));
			}else{
				listPreview.addAll(list.subList(0, size));
			}
    		// Opens the preview with the collected paths, the activity's fromWhere value and the
    		// tapped position as the start. For example, tapping b in [a, b, add_icon] previews
    		// [a, b] from index 1.
    		TopicPreviewPicActivity.invoke(context, (ArrayList<String>) listPreview, ((CreateTopicActivity)context).fromWhere, position);
    		listPreview.clear();
		}
        
    }

    private class DelImageListener implements View.OnClickListener {
        private int position;
        public DelImageListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        	// Positions at or past the end of the list are ignored.
        	if (list.size() > position) {
                list.remove(position);
                int size = list.size() ;
                // After removal, the add marker is put back at the end whenever the new last entry
                // is not already the marker.
                if( !list.get(size - 1).equals(FLAG_ADD_ICON)){
                    list.add(size, FLAG_ADD_ICON);
                }
                // size is read before the marker is re-added, so when one entry is left after
                // removal the whole list is emptied. For example, deleting a from [a, add_icon]
                // leaves [add_icon], which is then cleared.
                if(size == 1){
                    list.clear();
                }
                // The host gets REFLUSH through the handler before the grid is redrawn.
                handler.sendEmptyMessage(CreateTopicActivity.REFLUSH);
                notifyDataSetChanged();
            }
        }
    }
}
