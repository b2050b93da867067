/*
 * Shows downloaded magazines in an expandable grid and starts, stops and deletes downloads through
 * DownloadService. onAttach requires the activity to implement CallBack and fetches the
 * DownloadDAO. onCreateView registers a local DownloadReceiver, builds the DownloadListAdapter,
 * starts a load chosen by the stored order and applies the stored background colour. Broadcasts
 * reach refreshList, which updates the matching cell for progress messages. For message status 11
 * it drops the items gathered in willRemoveDownloads, dismisses the loading dialog and calls
 * del(). The notice that del() shows is hidden five seconds later by CancelRunnable, which also
 * deletes files and DAO rows.
 */
package viva.reader.fragment.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.DownloadListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.DownloadDAO;
import viva.reader.download.Download;
import viva.reader.download.DownloadGroup;
import viva.reader.download.DownloadService;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.FileUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.RoundProgress;

public class DownloadContentFragment extends Fragment
{
    public static final String TAG = DownloadContentFragment.class.getSimpleName();

    /**
     * Activity hooks that are also handed to the adapter. onAttach throws if the host lacks them,
     * so every host of this fragment must implement CallBack.
     */
    public interface CallBack
    {
        void setDeleteTextColor(boolean enable);

        void closeEdit();
    }

    CallBack callBack = null;
    Activity activity = null;
    DownloadReceiver receiver = null;
    DownloadDAO downloadDao = null;
    /**
     * Downloads waiting to be removed. clickButtonDelete and clickButtonDeleteAll append to it,
     * and only the status-11 branch of refreshList empties it.
     */
    ArrayList<Download> willRemoveDownloads = new ArrayList<Download>();
    /**
     * A single loading dialog, taken when the fragment object is built. It is shown while deletes
     * run and dismissed from refreshList.
     */
    LoadingDialogFragment loadingDialog = LoadingDialogFragment.getLoadingDialogInstance();
    DownloadListAdapter adapter = null;

    private View mRootView = null;

    @Override
    public void onAttach(Activity _activity)
    {
        super.onAttach(_activity);
        this.activity = _activity;
        try
        {
            callBack = (CallBack) _activity;
        }
        catch (ClassCastException e)
        {
            // Rethrows with the activity's text, so a host without CallBack fails at attach time
            // instead of on first use.
            throw new ClassCastException(_activity.toString() + " must implement CallBack");
        }

        // The DAO is fetched here, before onCreateView runs, because clickButtonDeleteAll reads
        // every download through it.
        downloadDao = DAOFactory.getDownloadDAO();
    }

    RelativeLayout deleteLayout = null;
    private Button mDButton = null;
    private RelativeLayout mRelativeLayout = null;

    public ExpandableListView downloadList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registered with each new view and unregistered in onDestroyView.
        IntentFilter filter = new IntentFilter("download_action");
        // The filter needs the default category as well as the "download_action" action, so
        // senders must match both.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new DownloadReceiver();
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        mRootView = inflater.inflate(R.layout.fragment_download_content, container, false);

        deleteLayout = (RelativeLayout) mRootView.findViewById(R.id.download_delete);
        mRelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.download_delete_r);
        mDButton = (Button) mRootView.findViewById(R.id.download_delete_success_cancel);
        downloadList = (ExpandableListView) mRootView.findViewById(R.id.activity_download_listview);
        // The adapter gets this fragment, the list view and the activity callback, so it can call
        // back into both.
        adapter = new DownloadListAdapter(this, downloadList, callBack);

        downloadList.setOnScrollListener(new ListScrollListener(this));

        // Stored order 1 starts aaTime and 2 starts aaType. Any other value starts no load task
        // here.
        int ty = SharedPreferencesUtil.getOrder(getActivity());
        if (ty == 1)
        {
            aaTime();
        }
        else if (ty == 2)
        {
            aaType();
        }

        // Background values 1 to 4 each pick one list colour, and any other value keeps the
        // layout's colour. changeBackground applies the same four colours later, along with item
        // drawables.
        int b = SharedPreferencesUtil.getChangeBackgound(getActivity());
        if (b == 1)
        {

            downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color1));

        }
        else if (b == 2)
        {

            downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color2));
        }
        else if (b == 3)
        {

            downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color3));
        }
        else if (b == 4)
        {

            downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color4));
        }

        return mRootView;
    }

    public void del()
    {
        // Shows the delete notice with its background at alpha 150 of 255 and installs its click
        // listeners. deleteMode is set true just before the check, so CancelRunnable is scheduled
        // on every call. Each call creates a new CancelRunnable.
        deleteMode = true;
        deleteLayout.setVisibility(View.VISIBLE);
        mRelativeLayout.getBackground().setAlpha(150);
        deleteLayout.setOnClickListener(new DeleteClickListener(this));
        mDButton.setOnClickListener(new DeleteCancelClickListener(this));
        if (deleteMode)
        {
            // hide the delete notice after five seconds
            cancelRunnable = new CancelRunnable();
            handler.postDelayed(cancelRunnable, 5000L);
        }

    }

    /**
     * Hides the notice at once, as CancelRunnable does after its delay, but leaves the files and
     * DAO rows untouched.
     */
    public void delete_ok()
    {
        deleteLayout.setVisibility(View.INVISIBLE);
    }

    public void aaTime()
    {
        (new MyAsyncTaskTime(this)).execute();
    }

    public void aaType()
    {
        (new MyAsyncTaskType(this)).execute();
    }

    public void aaNo()
    {
        (new MyAsyncTaskNo(this)).execute();
    }

    /**
     * Pairs a TimeTaskHandler bound to the fragment with a TimeTaskThread. The handler is built in
     * the constructor, before the thread starts, so it exists whenever the thread runs.
     */
    public static class MyAsyncTaskTime
    {
        Handler handler = null;
        DownloadContentFragment fragment = null;

        MyAsyncTaskTime(DownloadContentFragment _fragment)
        {
            this.fragment = _fragment;
            this.handler = new TimeTaskHandler(this, fragment);
        }

        public void execute()
        {
            (new TimeTaskThread(this)).start();
        }
    }

    /**
     * Follows the same pattern as MyAsyncTaskTime, with TypeTaskHandler and TypeTaskThread.
     */
    public static class MyAsyncTaskType
    {
        Handler handler = null;
        DownloadContentFragment fragment = null;

        MyAsyncTaskType(DownloadContentFragment _fragment)
        {
            this.fragment = _fragment;
            this.handler = new TypeTaskHandler(this, fragment);
        }

        public void execute()
        {
            (new TypeTaskThread(this)).start();
        }
    }

    /**
     * Follows the same pattern, with NoTaskHandler and NoTaskThread, and is started by aaNo from
     * nno.
     */
    public static class MyAsyncTaskNo
    {
        Handler handler = null;
        DownloadContentFragment fragment = null;

        MyAsyncTaskNo(DownloadContentFragment _fragment)
        {
            this.fragment = _fragment;
            this.handler = new NoTaskHandler(this, fragment);
        }

        public void execute()
        {
            (new NoTaskThread(this)).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result, whatever its request or result code, only rebinds the adapter's rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView()
    {
        // Setting receiver to null after unregistering means a later onDestroyView without a new
        // onCreateView skips the unregister call.
        if (receiver != null)
        {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }

        super.onDestroyView();
    }

    public void setVisibilityItemCheckBox(int visibility)
    {
        adapter.setVisibilityCheckBox(visibility);
    }

    public void setVisibilityItemCheckBox2(int visibility)
    {
        adapter.setVisibilityCheckBox2(visibility);
    }

    /**
     * Forwards to the same adapter method as setVisibilityItemCheckBox.
     */
    public void setCancleCheckBox(int visibility)
    {
        adapter.setVisibilityCheckBox(visibility);
    }

    public void clickButtonDelete()
    {
        // Appends the adapter's checked items. If any exist, it shows the loading dialog and
        // passes them to DownloadService with action 4. The DAO rows are deleted by magazine id
        // right here, but the items leave the adapter only when refreshList later gets status 11.
        // Afterwards it calls adapter.oo(), switches the delete text state off through the
        // callback, expands every group and scrolls to savedSelection.
        willRemoveDownloads.addAll(adapter.getWillRemoveDownloads());
        if (!willRemoveDownloads.isEmpty())
        {
            loadingDialog.setText(" ");
            loadingDialog.show(getFragmentManager(), "download_delete");
            DownloadService.startService(activity, new Download(null), 4, willRemoveDownloads);
        }
        for (Download download : willRemoveDownloads)
        {
            DAOFactory.getDownloadDAO().deleteDownload2(download.getMagItem().getId());
        }

        adapter.oo();
        callBack.setDeleteTextColor(false);
        expandGroup();
        downloadList.setSelection(savedSelection);
    }

    public void clickButtonDeleteAll()
    {
        // Follows the same flow as clickButtonDelete, but over every download the DAO returns,
        // without adapter.oo() and without restoring the scroll position.
        willRemoveDownloads.addAll(downloadDao.getAllDownload());
        if (!willRemoveDownloads.isEmpty())
        {
            loadingDialog.setText(" ");
            loadingDialog.show(getFragmentManager(), "download_delete");
            DownloadService.startService(activity, new Download(null), 4, willRemoveDownloads);
        }
        for (Download download : willRemoveDownloads)
        {
            DAOFactory.getDownloadDAO().deleteDownload2(download.getMagItem().getId());
        }

        callBack.setDeleteTextColor(false);
        expandGroup();

    }

    public void clickButtonCancel()
    {
        adapter.clickButtonCancel();
    }

    public void clickButtonOk()
    {
        adapter.clickButtonOk();
    }

    public void clickRequestStartDownload(Download download, RoundProgress download_item_cover_child_download_btn)
    {
        // Sends the pingback, then sets status 105 and a waiting label on the progress view before
        // asking DownloadService with action 2. The cell therefore changes before any service
        // broadcast arrives.
        PingBackBean bean = new PingBackBean("011170006", "", "01117", "");
        PingBackUtil.JsonToString(bean, getActivity());

        download.setStatus((byte) 105);
        download_item_cover_child_download_btn.setTextStatus(getString(R.string.download_waiting));
        download_item_cover_child_download_btn.setVisibility(View.VISIBLE);
        download_item_cover_child_download_btn.invalidate();
        DownloadService.startService(getActivity(), download, 2, null);

    }

    public void clickRequestStopDownload(Download download, RoundProgress download_item_cover_child_download_btn)
    {
        // Works like the start path: status 102, the progress text hidden and a stop label shown,
        // then service action 3. Here the pingback is sent last.
        download.setStatus((byte) 102);
        download_item_cover_child_download_btn.hideTextProgress();
        download_item_cover_child_download_btn.setTextStatus(getString(R.string.download_stop));
        download_item_cover_child_download_btn.invalidate();
        DownloadService.startService(getActivity(), download, 3, null);
        PingBackBean bean = new PingBackBean("011170005", "", "01117", "");
        PingBackUtil.JsonToString(bean, getActivity());

    }

    public void expandGroup()
    {
        // Expands groups 0 to getGroupCount()-1 in order. With no groups the loop does nothing.
        int count = adapter.getGroupCount();
        for (int position = 0; position < count; position++)
        {
            downloadList.expandGroup(position);
        }
    }

    final void restoreSelection()
    {
        downloadList.setSelection(savedSelection);
    }

    public void changeBackground(int backgroundType)
    {
        // The first pass restyles each visible LinearLayout row with the item drawable for the
        // type and sets the list colour, for example type 3 gives item3 and color3. If no
        // LinearLayout child is visible, the list colour stays unchanged in this pass.
        int count = downloadList.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View v = downloadList.getChildAt(i);
            if (v instanceof LinearLayout)
            {
                LinearLayout iv = (LinearLayout) v;
                switch (backgroundType)
                {

                    case 1:

                        iv.setBackgroundResource(R.drawable.down_load_bacground_item1);
                        downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color1));
                        break;
                    case 2:

                        iv.setBackgroundResource(R.drawable.down_load_bacground_item2);

                        downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color2));
                        break;
                    case 3:
                        iv.setBackgroundResource(R.drawable.down_load_bacground_item3);

                        downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color3));

                        break;
                    case 4:
                        iv.setBackgroundResource(R.drawable.down_load_bacground_item4);

                        downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color4));

                        break;
                    default:
                        break;
                }
            }
        }
        // The second pass counts up to getCount(), but getChildAt returns null past the visible
        // children. Only visible RelativeLayout children get the plain colour, and the
        // notifyDataSetChanged that follows rebinds the rows.
        int count2 = downloadList.getCount();
        for (int i = 0; i < count2; i++)
        {
            View v = downloadList.getChildAt(i);
            if (v instanceof RelativeLayout)
            {
                RelativeLayout iv = (RelativeLayout) v;
                switch (backgroundType)
                {

                    case 1:

                        iv.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color1));
                        break;
                    case 2:


                        iv.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color2));
                        break;
                    case 3:
                        iv.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color3));

                        break;
                    case 4:
                        iv.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color4));

                        break;
                    default:
                        break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    // Replaces the magazine rows of user 0 with a single empty row, then reloads the list
    public void nno()
    {
        // Both resolver calls run synchronously, so the old rows are gone before the insert, and
        // aaNo starts only after both calls return.
        VivaApplication.getAppContext().getContentResolver()
                .delete(VivaDBContract.MAGAZINE_URI, "user_id =?", new String[]{"0"});

        ContentValues values = new ContentValues();
        values.put("brand_id", 0);
        values.put("brand_name", "");
        values.put("brand_period", 0);
        values.put("caption", "");
        values.put("desc", 0);
        values.put("download_time", 0);
        values.put("download_size", 0);
        values.put("download_status", 0);
        values.put("down_type", 0);
        values.put("file_size", 0);
        values.put("file_uri", 0);
        values.put("file_url", 0);
        values.put("finish_time", 0);
        values.put("group_name", 0);
        values.put("id", 0);
        values.put("img_uri", 0);
        values.put("img_url", 0);
        values.put("lastread_time", 0);
        values.put("mag_time", 0);
        values.put("node_id", 0);
        values.put("node_name", 0);
        values.put("page_count", 0);
        values.put("page_last_num ", 0);
        values.put("pv", 0);
        values.put("real_size", 0);
        values.put("size", 0);
        values.put("type", 0);
        values.put("user_id", 0);
        values.put("vmag_type", 0);

        VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.MAGAZINE_URI, values);
        aaNo();
    }

    int savedSelection = 0;
    Boolean deleteMode = true;
    /**
     * Built with the fragment, so it uses the looper of the thread that created the fragment.
     * del() posts CancelRunnable on it.
     */
    Handler handler = new Handler();
    Runnable refreshRunnable = new RefreshRunnable(this);
    Runnable hideRunnable = new HideRunnable(this);

    /**
     * Ignores intents without a "download" parcelable. It looks the fragment up by TAG instead of
     * using the enclosing instance, so only a fragment added under DownloadContentFragment.TAG is
     * refreshed. If the fragment manager is null, the message is dropped.
     */
    public class DownloadReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Download download = intent.getParcelableExtra("download");
            if (download != null)
            {
                FragmentManager fragmentManager = getFragmentManager();
                DownloadContentFragment fragment = null;
                if (fragmentManager != null)
                {
                    fragment = (DownloadContentFragment) fragmentManager.findFragmentByTag(DownloadContentFragment.TAG);
                }

                if (fragment != null)
                {
                    fragment.refreshList(download);
                }
            }
        }
    }

    public void refreshList(Download downloaded)
    {

        // Any message status other than 11 counts as a progress update. The first group item equal
        // to downloaded is replaced by the new object. Its column is index % colNum; for example,
        // index 7 with colNum 3 gives column 1.
        if (downloaded.getMsgStatus() != 11)
        {

            for (DownloadGroup downloadGroup : adapter.getGroupList())
            {
                int colNum = adapter.colNum;
                ArrayList<Download> tempList1 = downloadGroup.getList();
                int index = 0;
                for (Download item : tempList1)
                {
                    if (downloaded.equals(item))
                    {
                        tempList1.set(index, downloaded);
                        int row = index / colNum;
                        int col = index % colNum;
                        // Scans the visible LinearLayout rows, takes the child at that column in
                        // each and updates only the one whose RoundProgress holds the same
                        // magazine id. The return after the first matching item ends both outer
                        // loops.
                        int count = downloadList.getChildCount();
                        for (int i = 0; i < count; i++)
                        {
                            View v = downloadList.getChildAt(i);
                            if (v instanceof LinearLayout)
                            {
                                LinearLayout llLayout = (LinearLayout) v;
                                LinearLayout itemLayout = (LinearLayout) llLayout.getChildAt(col);
                                RoundProgress download_item_cover_progress = (RoundProgress) itemLayout
                                        .findViewById(R.id.download_item_cover_progress);
                                if (download_item_cover_progress.getMagId().equals(downloaded.getMagItem().getId()))
                                {

                                    // Status 100 with a non-zero downloaded size only repaints the
                                    // progress view through postInvalidate. Size 0, or any other
                                    // status, rebinds the whole list.
                                    switch (downloaded.getStatus())
                                    {
                                        case 100:
                                        {
                                            adapter.modifyItemView(downloaded, itemLayout);
                                            if (downloaded.getDownloadSize() == 0)
                                            {
                                                adapter.notifyDataSetChanged();
                                            }
                                            else
                                            {
                                                download_item_cover_progress.postInvalidate();
                                            }
                                            break;
                                        }

                                        default:
                                            adapter.notifyDataSetChanged();
                                            break;
                                    }
                                }
                            }
                        }
                        return;
                    }
                    index++;
                }
            }
        }
        else
        {
            // Status 11 ends a delete. Each queued item is removed from the adapter, both pending
            // lists are cleared, the dialog is dismissed if present, and del() shows the notice
            // and starts its timer.
            for (Download download : willRemoveDownloads)
            {
                adapter.removeDownload(download);
            }
            willRemoveDownloads.clear();
            adapter.clearWillRemoveDownloadList();
            if (loadingDialog != null)
            {
                loadingDialog.dismissAllowingStateLoss1();
            }
            del();
            adapter.notifyDataSetChanged();
        }
    }

    Runnable cancelRunnable = null;

    /**
     * Runs from del()'s handler post. It hides the notice, deletes the file tree at file_uri for
     * every magazine row whose type is "22", then calls deleteDownload4 on the DAO.
     */
    public class CancelRunnable implements Runnable
    {
        @Override
        public void run()
        {
            deleteLayout.setVisibility(View.INVISIBLE);

            ContentResolver mContentResolver = VivaApplication.getAppContext()
                    .getContentResolver();
            Cursor c = mContentResolver.query(VivaDBContract.MAGAZINE_URI,
                    null, "type =?", new String[]{"22"}, null);
            if (c != null)
            {
                while (c.moveToNext())
                {
                    String path = c.getString(c
                            .getColumnIndex("file_uri"));
                    File file = new File("" + path);
                    FileUtil.deleteFileTree(file);
                }
            }
            // The query may return null. In that case both the read loop and close are skipped,
            // but deleteDownload4 still runs.
            if (c != null)
            {
                c.close();
            }
            DAOFactory.getDownloadDAO().deleteDownload4();
        }
    }
}
