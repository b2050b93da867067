/*
 * Feeds an expandable list of downloaded magazines laid out as a grid, where each child row holds
 * up to colNum covers. getChildrenCount turns a group's download count into a row count, and
 * getChildView maps a row and column back to an index in that group's list. Groups are rebuilt
 * from a flat download list by one of three reset methods, keyed by read time, node name or group
 * name. Selection for removal lives in shared state (willRemoveDownloads, each Download's checked
 * flag, selectState, checkMode and magazineCount). Changes to it are sent out as an "asd"
 * broadcast carrying the selected count and the total count. Tapping a cover either toggles its
 * selection or opens the magazine, and opening marks it read and refreshes the list.
 */
package viva.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.download.DownloadGroup;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.download.DownloadContentFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.store.VivaDBContract;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CustomDownloadImg;
import viva.reader.widget.QQExpandableListView;
import viva.reader.widget.RoundProgress;

/**
 * Also acts as the pinned-header adapter for QQExpandableListView through the four header
 * callbacks at the end.
 */
public class DownloadListAdapter extends BaseExpandableListAdapter implements QQExpandableListView.AphoneTreeHeaderAdapter {
    public static final String TAG = "DownloadListAdapter";
    /**
     * Supplies the Activity, strings, fragment manager and the downloadList view used throughout,
     * so it must be non-null before any view is requested.
     */
    DownloadContentFragment fragment = null;
    /**
     * Covers per grid row. getChildrenCount and getChildView both divide or multiply by it, so it
     * must stay above zero and change only together with a refresh. With 3, a group of 7 needs 3
     * rows.
     */
    public int colNum = 3;
    /**
     * Visibility given to every checkbox early in each bind, before per-item state overrides it.
     * It is set only through the two setVisibilityCheckBox methods.
     */
    int checkBoxVisibility = View.GONE;
    private ArrayList<DownloadGroup> groupList = new ArrayList<>();
    /**
     * Downloads picked for removal. getChildView reads membership here on each bind and writes the
     * result back into each Download's checked flag, so this list wins over the flag.
     */
    ArrayList<Download> willRemoveDownloads = new ArrayList<>();
    ExpandableListView listView = null;
    DownloadContentFragment.CallBack callBack = null;
    /**
     * Selected count sent as extra "a". It is set from several places: the list size, a provider
     * row count under select-all, or fixed values from cancel and setVisibilityCheckBox2.
     */
    int magazineCount = 0;
    /**
     * Total downloads across all groups, sent as extra "b". It is only recomputed inside
     * getChildrenCount.
     */
    int downloadCount = 0;
    /**
     * While true, every column bound in getChildView sends a count broadcast.
     */
    Boolean checkMode = false;
    // 选择状态
    // 0 无 -1全不选 1全选
    int selectState = 0;


    /**
     * The list view is kept so getTreeHeaderState can ask whether a group is expanded.
     */
    public DownloadListAdapter(DownloadContentFragment fragment, ExpandableListView view, DownloadContentFragment.CallBack callBack) {
        this.fragment = fragment;
        this.callBack = callBack;
        this.listView = view;
    }

    /**
     * Hands out the live list rather than a copy, so callers who change it must call
     * notifyDataSetChanged themselves.
     */
    public ArrayList<DownloadGroup> getGroupList() {
        return groupList;
    }

    /**
     * The checkbox listener replaces this field with a new list, so a reference taken here before
     * a later selection no longer follows changes.
     */
    public ArrayList<Download> getWillRemoveDownloads() {
        return willRemoveDownloads;
    }

    public void clearWillRemoveDownloadList() {
        willRemoveDownloads.clear();
    }

    /**
     * Removal touches only the group whose group name equals the download's. The group is dropped
     * only when the remove succeeded and left it empty, because the && chain stops at the first
     * false. Matching uses Download.equals.
     */
    public void removeDownload(Download download) {
        Iterator<DownloadGroup> gIter = groupList.iterator();

        while (gIter.hasNext()) {
            DownloadGroup group = gIter.next();
            if (group.getTextGrupName().equals(download.getGroupName())
                    && group.getList().remove(download) && group.getList().isEmpty()) {
                gIter.remove();
            }
        }
    }

    //find element by id
    public Download getDownload(String magId) {
        // Walks the groups and then each group's list in order, and returns the first download
        // whose magazine id equals magId, or null. The cost grows with the total number of
        // downloads.
        Iterator<DownloadGroup> gIter = groupList.iterator();

        while (gIter.hasNext()) {
            DownloadGroup group = gIter.next();

            Iterator<Download> dIter = group.getList().iterator();

            while (dIter.hasNext()) {
                Download download = dIter.next();
                if (download.getMagItem().getId().equals(magId)) {
                    return download;
                }
            }
        }

        return null;
    }

    /**
     * Splits downloads into two fixed-name groups: one when getLastReadTime is zero or negative,
     * the other when it is positive. Groups appear in the order first met, so [read, unread, read]
     * yields the read group first with 2 entries. Text is never set here, so findGroupByText
     * cannot find these groups.
     */
    public void resetDownloadGroup(List<Download> downloadList) {
        groupList.clear();

        for (Download download : downloadList) {
            DownloadGroup downloadGroup = null;

            if (download.getLastReadTime() <= 0) {
                // The name is chosen here from the read time and chosen again the same way below
                // when the group is created, so both tests must stay in step.
                downloadGroup = findGroupByName("\u672a\u8bfb");
            } else {
                downloadGroup = findGroupByName("\u5df2\u8bfb");
            }

            if (downloadGroup == null) {
                downloadGroup = new DownloadGroup();

                if (download.getLastReadTime() <= 0) {
                    downloadGroup.setTextName("\u672a\u8bfb");
                    downloadGroup.setTextGroupName("\u672a\u8bfb");
                } else {
                    downloadGroup.setTextName("\u5df2\u8bfb");
                    downloadGroup.setTextGroupName("\u5df2\u8bfb");
                }

                downloadGroup.setList(new ArrayList<Download>());
                groupList.add(downloadGroup);
            }

            downloadGroup.getList().add(download);
        }
    }


    /**
     * Groups by the magazine's node name. The group name comes from the first download that opened
     * each group, and later downloads with another group name still join it.
     */
    public void resetDownloadGroup2(List<Download> downloadList) {
        groupList.clear();

        for (Download download : downloadList) {
            DownloadGroup downloadGroup = null;
            // findGroupByText skips groups whose text is null, so every download with a null node
            // name opens a group of its own.
            downloadGroup = findGroupByText(download.getMagItem().getNodename());

            if (downloadGroup == null) {
                downloadGroup = new DownloadGroup();
                downloadGroup.setText(download.getMagItem().getNodename());
                downloadGroup.setTextName(download.getMagItem().getNodename());
                downloadGroup.setTextGroupName(download.getGroupName());
                downloadGroup.setList(new ArrayList<Download>());
                groupList.add(downloadGroup);
            }

            downloadGroup.getList().add(download);
        }
    }

    /**
     * Groups by each download's own group name. Only the group name is set, so the header text
     * shown by getGroupView is whatever DownloadGroup holds by default.
     */
    public void resetDownloadGroup3(List<Download> downloadList) {
        groupList.clear();

        for (Download download : downloadList) {

            DownloadGroup downloadGroup = findGroupByName(download.getGroupName());

            if (downloadGroup == null) {
                downloadGroup = new DownloadGroup();
                downloadGroup.setTextGroupName(download.getGroupName());

                downloadGroup.setList(new ArrayList<Download>());
                groupList.add(downloadGroup);

            }

            downloadGroup.getList().add(download);
        }
    }

    /**
     * Linear scan returning the first group whose group name equals the argument, or null. It
     * calls equals on each group's name, so every group in the list needs a non-null name.
     */
    private DownloadGroup findGroupByName(String textGroupName) {
        Iterator<DownloadGroup> iter = groupList.iterator();

        while (iter.hasNext()) {
            DownloadGroup downloadGroup = iter.next();
            if (downloadGroup.getTextGrupName().equals(textGroupName)) {
                return downloadGroup;
            }
        }

        return null;
    }

    /**
     * Same scan keyed on text, but groups with null text are skipped instead of compared.
     */
    private DownloadGroup findGroupByText(String text) {
        Iterator<DownloadGroup> iter = groupList.iterator();

        while (iter.hasNext()) {
            DownloadGroup downloadGroup = iter.next();
            if (downloadGroup.getText() != null && downloadGroup.getText().equals(text)) {
                return downloadGroup;
            }
        }

        return null;
    }


    // resets the selected magazine count
    public void oo() {
        magazineCount = 0;
    }

    /**
     * A child here is a whole grid row, not one download. The loop fills colNum columns, each
     * showing the download at childPosition * colNum + column.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View row_view = convertView;
        // A recycled row keeps the column views it already holds. Only a fresh row is inflated
        // empty.
        if (row_view == null) {
            LayoutInflater li = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row_view = li.inflate(R.layout.download_row_item, null);
        }

        // The stored preference picks one of four backgrounds. Any other value leaves whatever
        // background the recycled row already had.
        int back = SharedPreferencesUtil.getChangeBackgound(fragment.getActivity());
        if (back == 1) {
            row_view.setBackgroundResource(R.drawable.down_load_bacground_item1);
        } else if (back == 2) {
            row_view.setBackgroundResource(R.drawable.down_load_bacground_item2);
        } else if (back == 3) {
            row_view.setBackgroundResource(R.drawable.down_load_bacground_item3);
        } else if (back == 4) {
            row_view.setBackgroundResource(R.drawable.down_load_bacground_item4);
        }

        LinearLayout layout = (LinearLayout) row_view;
        for (int i = 0; i < colNum; ++i) {

            // Stops quietly if the groups were rebuilt to fewer entries after the list asked for
            // this row.
            if (groupList.size() == 0 || groupPosition >= groupList.size()) {
                break;
            }
            // Example with colNum 3: row 2, column 1 gives index 2*3+1 = 7 in the group's list.
            int position = childPosition * colNum + i;
            int listSize = groupList.get(groupPosition).getList().size();
            //刷新数量
            if (checkMode) {
                // In check mode this fires once per column on each bind, so receivers get the
                // counts again after every notifyDataSetChanged.
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("asd");
                intentBroadcast.putExtra("a", magazineCount);
                intentBroadcast.putExtra("b", downloadCount);
                VivaApplication.getInstance().sendBroadcast(intentBroadcast);
            }
            LinearLayout item = null;
            ViewHolder holder = null;
            // Column views are created once per row and reached again by index, with their
            // ViewHolder stored as the view's tag.
            if (layout.getChildCount() > i) {
                item = (LinearLayout) layout.getChildAt(i);
                holder = (ViewHolder) item.getTag();
            } else {
                holder = new ViewHolder();
                LayoutInflater li = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                item = (LinearLayout) li.inflate(R.layout.download_item, null);
                holder.progress = (RoundProgress) item.findViewById(R.id.download_item_cover_progress);
                holder.checkBox = (CheckBox) item.findViewById(R.id.download_item_checkbox);
                holder.cover = (ImageView) item.findViewById(R.id.download_item_cover_img);
                holder.coverBlur = (CustomDownloadImg) item.findViewById(R.id.download_item_cover_imgIndistinct);
                holder.coverShade = (CustomDownloadImg) item.findViewById(R.id.download_item_cover_deee);
                holder.title = (TextView) item.findViewById(R.id.download_item_title);
                holder.date = (TextView) item.findViewById(R.id.download_item_date);
                holder.readType = (ImageView) item.findViewById(R.id.download_item_read_type);
                holder.coverCol=(CustomDownloadImg)item.findViewById(R.id.download_item_cover_col);
                holder.background=(ImageView)item.findViewById(R.id.download_item_bacground);
                holder.coverShadeAlt = (CustomDownloadImg) item.findViewById(R.id.download_item_cover_deee);
                holder.top=(ImageView)item.findViewById(R.id.download_item_top);
                holder.coverTouch=(ImageView)item.findViewById(R.id.download_item_cover_img);
                // Zero width with weight 1 splits the row evenly among the columns, so the grid
                // stays aligned.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.weight = 1;
                item.setTag(holder);
                layout.addView(item, ll);
            }

            // Columns past the end of a short last row are hidden but keep their width. A group of
            // 7 in rows of 3 shows index 6 in row 2 and hides slots 7 and 8.
            if (groupList.size() > 0 && position < groupList.get(groupPosition).getList().size()
                    && groupPosition < groupList.size()) {
                item.setVisibility(View.VISIBLE);
                final Download into = groupList.get(groupPosition).getList().get(position);
                // A download whose group name is "0" is drawn as a placeholder: everything but the
                // cover is hidden, a fixed drawable is shown, and a tap calls
                // callBack.callMagazineBP.
                if (into.getGroupName().equals("0")) {
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.coverBlur.setVisibility(View.INVISIBLE);
                    holder.title.setVisibility(View.INVISIBLE);
                    holder.date.setVisibility(View.INVISIBLE);
                    holder.readType.setVisibility(View.INVISIBLE);
                    holder.coverCol.setVisibility(View.INVISIBLE);
                    holder.background.setVisibility(View.INVISIBLE);
                    holder.coverShadeAlt.setVisibility(View.INVISIBLE);
                    holder.top.setVisibility(View.INVISIBLE);
                    holder.coverTouch.setBackgroundResource(R.drawable.download_no_no);
                    // coverTouch and cover come from the same view id, so this is the cover's
                    // click listener. A later bind of a normal item replaces it.
                    holder.coverTouch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callBack.callMagazineBP();
                        }
                    });
                } else {
                    // Everything is shown again because the view may have been a placeholder on an
                    // earlier bind.
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.coverBlur.setVisibility(View.VISIBLE);
                    holder.title.setVisibility(View.VISIBLE);
                    holder.date.setVisibility(View.VISIBLE);
                    holder.readType.setVisibility(View.VISIBLE);
                    holder.background.setVisibility(View.VISIBLE);
                    holder.top.setVisibility(View.VISIBLE);

                    holder.checkBox.setVisibility(checkBoxVisibility);
                    // The box takes no direct taps. Its state changes come only from performClick
                    // in the cover listeners and from setChecked calls during binding.
                    holder.checkBox.setClickable(false);
                    holder.checkBox.setChecked(into.getCheckState());

                    // Under select-all the selected count comes from the provider's rows for the
                    // logged-in user whose type is not "22". The query runs again for every item
                    // bound.
                    if (selectState == 1) {
                        String uid = Login.getLoginId(VivaApplication.getAppContext()) + "";
                        String sel = "user_id =? AND type !=?";
                        String[] arg = {uid, "22"};
                        Cursor cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, sel, arg, null);
                        magazineCount = cursor.getCount();
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (selectState == -1) {
                        magazineCount = 0;
                    }
                    if (into.getCheckState()) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                        holder.coverShade.setVisibility(View.VISIBLE);
                        holder.cover.setLongClickable(false);
                    } else {
                        holder.checkBox.setVisibility(View.INVISIBLE);
                        holder.coverShade.setVisibility(View.INVISIBLE);
                        holder.cover.setLongClickable(true);
                    }

                    final ViewHolder finalHolder = holder;
                    // This listener is attached before the setChecked calls later in this bind, so
                    // those calls also run it whenever they change the box's state. It first snaps
                    // the box back to the model flag, then toggles membership only while the box
                    // is visible.
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            buttonView.setChecked(into.getCheckState());

                            if (finalHolder.checkBox.getVisibility() == View.VISIBLE) {
                                if (!willRemoveDownloads.contains(into)) {
                                    willRemoveDownloads.add(into);
                                    // Passing through a HashSet drops duplicates and loses order.
                                    // It also puts a new list object in the field.
                                    willRemoveDownloads = new ArrayList<>(new HashSet<>(willRemoveDownloads));
                                    magazineCount = willRemoveDownloads.size();
                                    // A manual pick ends select-all, so later binds stop replacing
                                    // the count with the provider count.
                                    if (selectState == 1) {
                                        selectState = 0;
                                    }

                                } else {
                                    // The count never drops below zero, even if it was already
                                    // zeroed by cancel or by selectState -1.
                                    if (magazineCount != 0) {
                                        magazineCount = magazineCount - 1;
                                    }
                                    willRemoveDownloads.remove(into);
                                }
                                Intent intentBroadcast = new Intent();
                                intentBroadcast.setAction("asd");
                                intentBroadcast.putExtra("a", magazineCount);
                                intentBroadcast.putExtra("b", downloadCount);
                                VivaApplication.getInstance().sendBroadcast(intentBroadcast);
                                notifyDataSetChanged();
                            }
                        }
                    });
                    // The id "0" disables the tap. In selection mode the model flag is flipped
                    // first and then performClick toggles the box, which runs the listener above.
                    // Otherwise the magazine opens.
                    holder.cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("0".equals(into.getId())) {

                            } else {
                                if (finalHolder.checkBox.getVisibility() == View.VISIBLE) {
                                    if (into.getCheckState()) {
                                        into.setChecked(false);
                                    } else {
                                        into.setChecked(true);
                                    }
                                    finalHolder.checkBox.performClick();
                                    // 全不选 状态在点击选中杂志时重置
                                    selectState = 0;
                                } else {
                                    intoMag(into);
                                }
                            }

                        }
                    });
                    // A long press turns on delete mode through the callback and selects the item.
                    // Returning false leaves the press unconsumed, so the click listener can also
                    // run on release.
                    holder.cover.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if ("0".equals( into.getId())) {

                            } else {
                                // 全不选 状态在点击选中杂志时重置
                                selectState = 0;
                                callBack.setDeleteViewVisible(true);
                                finalHolder.checkBox.performClick();

                            }
                            return false;
                        }
                    });


                    // The cover image is reloaded only when the progress view last held another
                    // magazine's id or the cover has no cached drawing. This keeps the same cover
                    // from reloading on every bind.
                    holder.cover.setDrawingCacheEnabled(true);
                    if (!holder.progress.getMagId().equals(into.getMagItem().getId())
                            || holder.cover.getDrawingCache() == null) {
                        holder.cover.setImageBitmap(null);
                        GlideUtil.loadImage(VivaApplication.getAppContext(), into.getMagItem().getImg()
                                , 0.1f, 0, holder.cover, null);
                        Log.d(TAG,"download getImg  ="+into.getMagItem().getImg()+"----"+into.getMagItem().getVmagtype());
                    }
                    holder.cover.setDrawingCacheEnabled(false);


                    // The id stored here is the key tested above, so it must be written after that
                    // test.
                    holder.progress.setMagId(into.getMagItem().getId());
                    // Sizes are cast from long to int, so files larger than Integer.MAX_VALUE
                    // bytes wrap to wrong values.
                    holder.progress.setMax((int) into.getFilesize());
                    holder.progress.setProgress((int) into.getDownloadSize());
                    String str1, str2;
                    // Type 3 swaps caption and brand name between the title and date lines.
                    if (into.getMagItem().getVmagtype() == 3) {
                        str1 = into.getMagItem().getCatpion();
                        str2 = into.getMagItem().getBrandname();
                    } else {
                        str1 = into.getMagItem().getBrandname();
                        str2 = into.getMagItem().getCatpion();
                    }
                    holder.title.setText(str1);
                    holder.date.setText(str2);

                    Log.d(TAG, "getDownloadTime =  " + into.getLastReadTime());

                    // The read marker is hidden for read items and shown again for unread ones
                    // only while checkboxes are GONE.
                    if (into.getLastReadTime() > 0) {
                        holder.readType.setVisibility(View.GONE);
                    }
                    if (holder.checkBox.getVisibility() == View.GONE) {
                        if (into.getLastReadTime() <= 0) {
                            holder.readType.setVisibility(View.VISIBLE);
                        }
                    } else if (holder.checkBox.getVisibility() == View.VISIBLE) {
                        if (into.getLastReadTime() <= 0) {
                        }
                    }
                    // Checkbox state is applied three times and the last one wins. First comes the
                    // model flag, then membership in willRemoveDownloads, then select-all.
                    if (into.getCheckState()) {
                        holder.checkBox.setChecked(true);
                        holder.coverShade.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBox.setChecked(false);
                        holder.coverShade.setVisibility(View.INVISIBLE);
                    }
                    if (willRemoveDownloads.contains(into)) {
                        into.setChecked(true);
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setVisibility(View.VISIBLE);
                        holder.coverShade.setVisibility(View.VISIBLE);

                    } else {
                        into.setChecked(false);
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setVisibility(View.INVISIBLE);
                        holder.coverShade.setVisibility(View.INVISIBLE);
                    }
                    if (selectState == 1) {
                        into.setChecked(true);
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setVisibility(View.VISIBLE);
                        holder.coverShade.setVisibility(View.VISIBLE);
                    }

                    // The status overlay is drawn last so it reflects the current status after the
                    // checkbox changes above.
                    modifyItemView(into, item);
                }
            } else {
                item.setVisibility(View.INVISIBLE);
            }
        }
        return layout;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Rows are not backed by one object, so nothing is returned. Items are reached through
        // groupList instead.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Example: group 2, row 3 gives 2*10000+3+1 = 20004, which cannot equal a group id as long
        // as a group has fewer than 9999 rows.
        return groupPosition * 10000 + childPosition + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Rows are ceil(listSize / colNum): with 7 downloads and 3 columns, 7/3 = 2 plus 1 for the
        // remainder gives 3. An unknown group still reports one row, and a negative position
        // reports none.
        if (groupPosition < 0) {
            return 0;
        }
        int res = 1;

        if (groupList.size() == 0 || groupPosition >= groupList.size()) {
            return res;
        }
        int listSize = groupList.get(groupPosition).getList().size();
        // downloadCount is recomputed here as the total number of downloads across all groups.
        downloadCount = 0;
        for (DownloadGroup group : groupList) {
            downloadCount += group.getList().size();
        }
        res = listSize / colNum;
        if (listSize % colNum > 0) {
            res += 1;
        }
        return res;
    }

    //这里的每一行的数据关系 是由getChildrenCount这个方法决定的
    //比如我们有  2个分组（1个是6个，一个是7个）每一行是三个网图显示
    //其中 第一个分组的显示是2*3 （2行6个）
    //其中 第二个分组的显示是3*3 （3行7个）
    @Override
    public Object getGroup(int groupPosition) {
        // Unlike the other lookups this has no range guard and throws for a position outside
        // groupList.
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are multiples of 10000 so child ids from getChildId fall between them.
        return groupPosition * 10000;
    }

    /**
     * The header view is reused like the rows. Its background follows the same four-way
     * preference, using colors instead of drawables.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        RelativeLayout layout = null;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout) li.inflate(R.layout.download_group_item, null);
        } else {
            layout = (RelativeLayout) convertView;
        }
        int back = SharedPreferencesUtil.getChangeBackgound(fragment.getActivity());
        if (back == 1) {
            layout.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.down_load_bacground_color1));
        } else if (back == 2) {
            layout.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.down_load_bacground_color2));
        } else if (back == 3) {
            layout.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.down_load_bacground_color3));
        } else if (back == 4) {
            layout.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.down_load_bacground_color4));
        }
        if (groupList.size() == 0 || groupPosition >= groupList.size()) {
            return layout;
        }

        DownloadGroup group = groupList.get(groupPosition);
        TextView tv = ((TextView) layout.findViewById(R.id.download_group_item_text));
        // The first header gets 50 pixels of top padding and later headers 100, to space the
        // groups apart.
        if (groupPosition == 0) {
            tv.setPadding(0, 50, 0, 10);
        } else {
            tv.setPadding(0, 100, 0, 10);
        }
        // Groups named "0" get no visible title, matching the placeholder items in getChildView.
        if (group.getTextGrupName().equals("0")) {
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(group.getTextName());
        }
        // The title is also hidden whenever the provider's magazine table holds at most one row in
        // total. This is queried on every header bind.
        Cursor cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, null, null, null);
        if (cursor.getCount() <= 1) {
            tv.setVisibility(View.INVISIBLE);
        }
        cursor.close();
        return layout;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not stable because row ids are built from positions that change when groups are
        // rebuilt.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows never take selection. All interaction goes through the cover listeners.
        return false;
    }

    /**
     * Views for one grid column, kept as the column's tag. cover and coverTouch share one view id,
     * as do coverShade and coverShadeAlt, so each pair points at the same view.
     */
    class ViewHolder {
        public RoundProgress progress;
        public CheckBox checkBox;
        public ImageView cover;
        public CustomDownloadImg coverBlur;
        public CustomDownloadImg coverShade;
        public TextView title;
        public TextView date;
        public ImageView readType;
        public CustomDownloadImg coverCol;
        public ImageView background ;
        public CustomDownloadImg coverShadeAlt;
        public ImageView top;
        public ImageView coverTouch;

        private ViewHolder() {
        }
    }

    /**
     * The overlay is first reset to visible with no text progress, so a recycled view starts
     * clean. Then it is set from the download status: waiting, stopped and failed show a text,
     * finished hides it, and downloading shows numeric progress. Any other status keeps the
     * overlay with the text it last had.
     */
    public void modifyItemView(Download into, LinearLayout item) {
        CustomDownloadImg cover_blur = (CustomDownloadImg) item.findViewById(R.id.download_item_cover_imgIndistinct);
        RoundProgress cover_progress = (RoundProgress) item.findViewById(R.id.download_item_cover_progress);
        cover_progress.setVisibility(View.VISIBLE);
        cover_blur.setVisibility(View.VISIBLE);
        cover_progress.hideTextProgress();
        item.invalidate();
        switch (into.getStatus()) {
            // waiting
            case 105:
                cover_progress.setTextStatus(fragment.getString(R.string.download_waiting));
                break;
            // stopped
            case 102:
                cover_progress.setTextStatus(fragment.getString(R.string.download_stop));
                break;
            // failed
            case 104:
                cover_progress.setTextStatus(fragment.getString(R.string.download_failed));
                break;
            // finished
            case 103:
                cover_progress.setVisibility(View.INVISIBLE);
                cover_blur.setVisibility(View.INVISIBLE);
                break;
            // downloading
            case 100:
                cover_progress.showTextProgress();
                cover_progress.setTextStatus(null);
                cover_progress
                        .setMax((int) into.getFilesize());
                cover_progress.setProgress((int) into
                        .getDownloadSize());
                break;
        }
    }

    /**
     * Types 0 to 2 open in the local player. A stored bookmark above 1 brings up a dialog: the
     * left button resumes at the bookmark and the right button starts at 0, and either choice
     * marks the download read. Type 3 only calls getDestMagUri and drops the result, and other
     * types do nothing.
     */
    public void intoMag(Download download) {
        switch (download.getMagItem().getVmagtype()) {
            case 0:
            case 1:
            case 2:
                // The bookmark is stored per user and per magazine, so the logged-in user's record
                // is looked up first.
                UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(fragment.getActivity()));
                int bookMark = SharedPreferencesUtil.getBookmark(fragment.getActivity(), user.getId(), download.getMagItem().getId());
                if (bookMark > 1) {
                    AlertDialogFragment.newInstance().showView(fragment.getFragmentManager(), fragment.getString(R.string.download_is_continue_read),
                            fragment.getString(R.string.cancel), fragment.getString(R.string.confirm), new AlertDialogFragment.AlertDialogClick() {
                                @Override
                                public void onDialogClick(View view) {
                                    if (view.getId() == R.id.dialog_title_left) {
                                        VPlayerActivity.invokeLocal(fragment.getActivity(), download.getMagItem(), download.getDestMagUri(), bookMark);
                                        setReadType(download);
                                    } else if (view.getId() == R.id.dialog_title_right) {
                                        VPlayerActivity.invokeLocal(fragment.getActivity(), download.getMagItem(), download.getDestMagUri(), 0);
                                        setReadType(download);
                                    }
                                }
                            });
                } else {
                    VPlayerActivity.invokeLocal(fragment.getActivity(),
                            download.getMagItem(), download.getDestMagUri(), 0);
                    setReadType(download);
                }
                break;

            case 3:
                download.getDestMagUri();
                break;
            default:
                break;
        }

    }

    /**
     * Stamps the current time as the last read time and saves it through the DAO. When the order
     * preference is 1 the fragment's aaTime is called. Otherwise the list refreshes, group taps
     * are consumed so groups cannot be collapsed, and the fragment expands its groups.
     */
    public void setReadType(Download download) {
        download.setLastReadTime(System.currentTimeMillis());
        DAOFactory.getDownloadDAO().postUpdateDownload(download);
        if (SharedPreferencesUtil.getOrder(fragment.getActivity()) == 1) {
            fragment.aaTime();
        } else {
            notifyDataSetChanged();
            fragment.downloadList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            fragment.expandGroup();
        }
    }

    /**
     * Switching modes always drops the current selection. INVISIBLE turns check mode on, while
     * VISIBLE or GONE turns it off.
     */
    public void setVisibilityCheckBox(int visibility) {
        checkBoxVisibility = visibility;
        willRemoveDownloads.clear();
        notifyDataSetChanged();
        if (visibility == View.INVISIBLE) {
            checkMode = true;
        } else {
            checkMode = false;
        }
    }

    /**
     * Unlike setVisibilityCheckBox, this keeps willRemoveDownloads and presets the selected count
     * to 1.
     */
    public void setVisibilityCheckBox2(int visibility) {
        magazineCount = 1;
        checkBoxVisibility = visibility;
        notifyDataSetChanged();
        if (visibility == View.INVISIBLE) {
            checkMode = true;
        } else {
            checkMode = false;
        }
    }

    /**
     * Clears every model flag and the removal list, sets selectState to -1 so later binds keep the
     * count at zero, and sends a zero selected count with the current total.
     */
    public void clickButtonCancel() {
        magazineCount = 0;
        for (int i = 0; i < groupList.size(); i++) {
            DownloadGroup downloadGroup = groupList.get(i);
            for (int j = 0; j < downloadGroup.getList().size(); j++) {
                Download download = downloadGroup.getList().get(j);
                download.setChecked(false);
            }
        }
        willRemoveDownloads.clear();
        selectState = -1;
        checkMode = false;
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("asd");
        intentBroadcast.putExtra("a", 0);
        intentBroadcast.putExtra("b", downloadCount);
        VivaApplication.getInstance().sendBroadcast(intentBroadcast);
        notifyDataSetChanged();
    }

    /**
     * Checks every shown download and turns on select-all and check mode. No broadcast is sent
     * here; the counts go out from the next binds because check mode is on.
     */
    public void clickButtonOk() {
        Iterator<DownloadGroup> iteratorGroup = groupList.iterator();
        while (iteratorGroup.hasNext()) {
            DownloadGroup downloadGroup = iteratorGroup.next();
            Iterator<Download> iteratorDownload = downloadGroup.getList().iterator();
            while (iteratorDownload.hasNext()) {
                Download download = iteratorDownload.next();
                download.setChecked(true);
            }
        }
        selectState = 1;
        checkMode = true;
        // Select-all takes every download from the DAO, not only those in groupList. Entries
        // already in the list are dropped first so none is held twice.
        List<Download> downloadList = DAOFactory.getDownloadDAO().getAllDownload();
        // removeAll relies on Download.equals to find the entries already present.
        willRemoveDownloads.removeAll(downloadList);
        willRemoveDownloads.addAll(downloadList);
        notifyDataSetChanged();
    }

    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // The last row of a group returns 2. A collapsed group's header (childPosition -1) returns
        // 0, and any other position returns 1. Example: 7 downloads in rows of 3 give 3 rows, so
        // row 2 returns 2.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
        // The pinned header shows the group name, while getGroupView shows the text name, and
        // alpha is not used. The lookup has no range guard.
        DownloadGroup downloadGroup = groupList.get(groupPosition);
        ((TextView) header.findViewById(R.id.download_group_item_text)).setText(downloadGroup.getTextGrupName());
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // Every group reports status 0, and header clicks are ignored by onHeadViewClick.
        return 0;
    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {

    }

}
