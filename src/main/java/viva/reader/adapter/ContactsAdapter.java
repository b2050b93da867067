/*
 * Shows contacts in a RecyclerView with a check box on each row and keeps a selection of at most
 * three contacts that all rows share. A row tap updates the selection and the check box together,
 * then reports the new selection size to an optional listener. Binding restores each check box
 * from the selection, so recycled rows show the right state. Selection membership relies on
 * ContactsInfo.equals, and getSelectedContacts swaps selected entries for the equal instances
 * currently in the data list.
 */
package viva.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.bean.ContactsInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.VivaLog;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    private Context mContext;
    private List<ContactsInfo> mDatas;
    /**
     * Selected contacts in tap order; a row tap never grows this list past three.
     */
    private List<ContactsInfo> mSelectedContacts;

    private LayoutInflater mInflater;
    private OnSelecteListener mOnSelecteListener;

    public List<ContactsInfo> getDatas(){
        return mDatas;
    }

    /**
     * A null list is replaced with an empty one, so getItemCount and binding see no items; returns
     * this for chaining and does not call notifyDataSetChanged.
     */
    public ContactsAdapter setDatas(List<ContactsInfo> datas){
        if(datas==null){
            mDatas = new ArrayList<ContactsInfo>(1);
            return this;
        }else{
            this.mDatas = datas;
        }

        return this;
    }

    public  class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserName;
        ImageView ivUserHeader;
        View content;
        CheckBox cbSelectBtn;
        public ViewHolder(View itemView) {
            super(itemView);
            tvUserName = (TextView)itemView.findViewById(R.id.tv_username);
            ivUserHeader = (ImageView) itemView.findViewById(R.id.iv_userheader);
            content = itemView.findViewById(R.id.content);
            cbSelectBtn = (CheckBox) itemView.findViewById(R.id.cb_select_btn);
        }
    }


    public ContactsAdapter(Context context, List<ContactsInfo> datats) {
        mContext = context;
        mDatas = datats;
        mInflater = LayoutInflater.from(mContext);
        mSelectedContacts = new ArrayList<ContactsInfo>(3);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the item layout's own params apply.
        View view = mInflater.inflate(R.layout.item_at_contact,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ContactsInfo contactsInfo = mDatas.get(position);
        holder.tvUserName.setText(contactsInfo.getNickName());
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VivaLog.d("onCheckedChanged",mSelectedContacts.size()+":"+holder.cbSelectBtn.isChecked());
                // Below the limit a tap toggles the box and syncs the list; the contains checks
                // keep the list free of duplicates.
                if(mSelectedContacts.size()<3){
                    holder.cbSelectBtn.setChecked(!holder.cbSelectBtn.isChecked());
                    if(holder.cbSelectBtn.isChecked()&& !mSelectedContacts.contains(contactsInfo)){
                        mSelectedContacts.add(contactsInfo);
                    }else if(!holder.cbSelectBtn.isChecked() && mSelectedContacts.contains(contactsInfo)){
                        mSelectedContacts.remove(contactsInfo);
                    }
                }else{
                    // At the limit a checked row can still be cleared, a row already in the
                    // selection is re-checked, and any new contact is refused with a toast.
                    // Example: with three chosen, tapping a fourth unchecked contact leaves the
                    // count at 3.
                    if(holder.cbSelectBtn.isChecked()){
                        holder.cbSelectBtn.setChecked(false);
                        if(mSelectedContacts.contains(contactsInfo)){
                            mSelectedContacts.remove(contactsInfo);
                        }
                    }else{
                        if(mSelectedContacts.contains(contactsInfo)){
                            holder.cbSelectBtn.setChecked(true);
                        }else{
                            Toast.makeText(mContext,"最多只支持提醒3位用户",Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // The listener gets the size after every tap, including refused ones.
                if(mOnSelecteListener!=null){
                    mOnSelecteListener.onSelect(mSelectedContacts.size());
                }

            }
        });
        GlideUtil.loadUserImg(mContext, contactsInfo.getHeadIcon(), 1.0f, holder.ivUserHeader, 0);
        // Check state comes from the shared selection rather than the holder, since holders are
        // reused for other positions.
        if(mSelectedContacts.contains(contactsInfo)){
            holder.cbSelectBtn.setChecked(true);
        }else{
            holder.cbSelectBtn.setChecked(false);
        }


    }

    @Override
    public int getItemCount() {
        return mDatas!=null ? mDatas.size() : 0;
    }

    public void setSelectedContacts(List<ContactsInfo> mSelectedContacts) {
        // A null argument keeps the current selection; otherwise the given list itself becomes the
        // selection.
        if(mSelectedContacts!=null) {
            this.mSelectedContacts = mSelectedContacts;
        }
    }

    public List<ContactsInfo> getSelectedContacts() {

        // For each selected entry, the first equal item in mDatas replaces it at the same index,
        // so callers get the data list's instances; entries with no match stay as they were.
        for(int i = 0;i<mSelectedContacts.size();i++){
            for (ContactsInfo info:mDatas){
                if(info.equals(mSelectedContacts.get(i))){
                    mSelectedContacts.remove(i);
                    mSelectedContacts.add(i,info);
                    break;
                }
            }
        }
        return mSelectedContacts;
    }

    public void setOnSelecteListener(OnSelecteListener mOnSelecteListener) {
        this.mOnSelecteListener = mOnSelecteListener;
    }

    public  interface OnSelecteListener {
        public void onSelect(int count);
    }
}
