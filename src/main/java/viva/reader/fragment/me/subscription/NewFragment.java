/*
 * Shows the new issues of a subscription in a grid and keeps their download state current. The
 * SubDataNew comes from the fragment arguments, and download states arrive as a Hashtable through
 * setDownloadTypes. A local DownloadReceiver, registered from onAttach to onDetach, marks an item
 * as downloaded in that table and redraws the grid. onActivityResult drops the items whose id
 * matches a returned brandId and recomputes unreadCount from the adapter.
 */
package viva.reader.fragment.me.subscription;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Hashtable;

import viva.reader.R;
import viva.reader.adapter.sub.MeSubNewAdapter;
import viva.reader.download.Download;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.util.Log;
import viva.reader.widget.CustomGridView;

public class NewFragment extends BaseFragment {
    private SubDataNew subData;
    private MeSubNewAdapter adapter;
    private Hashtable<String, String> downloadTypes;
    private DownloadReceiver downloadReceiver;
    /**
     * Set in onAttach before anything else, so the adapter built in onCreateView has a context.
     */
    Activity activity = null;
    /**
     * Recomputed only in onActivityResult, from the adapter's chckedReadType.
     */
    private int unreadCount=0;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void onAttach(Activity activity) {
    	this.activity = activity;
        super.onAttach(activity);

        // Only local broadcasts with this action and the default category reach the receiver; it
        // is registered on each attach and removed in onDetach.
        IntentFilter downloadFilter = new IntentFilter("download_action");
        downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
        downloadReceiver = new DownloadReceiver();
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, downloadFilter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_me_sub_new, container, false);
        // The root view of the inflated layout must itself be the CustomGridView.
        CustomGridView grid = (CustomGridView) root;
        // The arguments must hold a parcelable under "new"; onActivityResult later edits subData
        // in place.
        subData = getArguments().getParcelable("new");
        adapter = new MeSubNewAdapter(activity,subData);
        // The types reach the adapter only when setDownloadTypes ran before the view was created;
        // a later call stores them in the field but does not pass them to this adapter.
        if(downloadTypes != null){
            adapter.updateDownloadType(downloadTypes);
        }
        grid.setAdapter(adapter);
        return grid;
    }

    public class DownloadReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            Download download = intent.getParcelableExtra("download");
            // Only broadcasts carrying a Download with status 103 mark anything; other statuses
            // are ignored.
            if (download != null && download.getStatus() == 103) {
                markDownloaded(download.getMagItem().getId());
            }

        }
    }

    public void setDownloadTypes(Hashtable<String, String> downloadTypes) {
        this.downloadTypes = downloadTypes;
    }

    private void markDownloaded(String id) {
        // downloadTypes must have been set beforehand; a broadcast before setDownloadTypes is
        // ignored.
        if (downloadTypes == null) {
            return;
        }
        // An existing entry for the id is overwritten.
        downloadTypes.put(id, "download");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        if(downloadReceiver != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return, so changes made while the fragment was away are shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==Activity.RESULT_OK){
            if(data!=null){
                int brandId=data.getIntExtra("brandId", -1);
                if(brandId>-1){
                    // Every item whose id equals brandId is removed from both the adapter and
                    // subData; i-- undoes the loop's increment so the item that shifted into slot
                    // i is checked too. Example: ids [5, 7, 5] with brandId 5 lose slot 0 and then
                    // the shifted 5, leaving [7].
                    for(int i=0;i<subData.getNewList().size();i++){
                        SubNew subNew = (SubNew) subData.getNewList().get(i);
                        Log.d("NewFragment", brandId +"brandId=id="+ subNew.getId());
                        if(subNew.getId()==brandId){
                            adapter.removeItem(subNew);
                            subData.getNewList().remove(i);
                            i--;
                        }
                    }
                    unreadCount=adapter.chckedReadType();
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if(resultCode == 101){
            // Result code 101 only recounts unread items and removes none.
            unreadCount=adapter.chckedReadType();
        }
    }

}
