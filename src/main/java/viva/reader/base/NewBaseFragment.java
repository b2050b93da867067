/*
 * Fragment base that builds its presenter on attach and releases that presenter's view reference
 * on destroy. It closes the video player on pause and on view destruction, and dismisses the ad
 * popup on stop. It also keeps a search history in one static list shared by every instance:
 * getSaveData loads it, saveData updates it and clearHistoyData empties it. The list is persisted
 * through FileUtil as a serialized ArrayList of strings under one key. Destroying a fragment whose
 * presenter is a SearchFragmentPresenter drops the cached list, so the next save reloads it from
 * storage.
 */
package viva.reader.base;

import android.app.Activity;
import android.os.Bundle;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import viva.reader.ad.util.GetAd;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.home.phb.fragment.PhbGradeChannelFragment;
import viva.reader.home.phb.fragment.PhbProductionListFragment;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.fragment.PersonalArticleFragment;
import viva.reader.mine.fragment.PurchaseCourseFragment;
import viva.reader.serch.activity.fragment.SearchResultExFragment;
import viva.reader.serch.activity.presenter.SearchFragmentPresenter;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.StringUtil;

/**
 * fragmment父类
 */

public abstract  class NewBaseFragment<P extends BasePresenter>extends BaseFragment implements IView{


    /**
     * Set in onAttach from getmFragmentPresenter, so it is null before attach; getSaveData uses it
     * to deliver the loaded history.
     */
    protected P mFragmentPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here, before onCreate runs, so subclasses already have the presenter when they
        // build their views.
        mFragmentPresenter = getmFragmentPresenter();
    }

    protected abstract P getmFragmentPresenter();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the shared ad popup so it does not stay on screen once the fragment stops.
        GetAd.instance().dismissPopupWindow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter's weak view reference; for the search presenter the static
        // history cache is also dropped, so the next saveData calls readLocalData again.
        if (mFragmentPresenter != null) {
            mFragmentPresenter.clearData();
            if (mFragmentPresenter instanceof SearchFragmentPresenter)
                map = null; //搜索界面销毁，清空内存中的搜索记录。
        }
    }

    @Override
    public void onPause() {
        closePlayer();
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopVideo();
    }

    /**
     * 停止播放视频
     */
    public void stopVideo() {
        if (this instanceof FeedFragment || this instanceof PersonalArticleFragment || this instanceof PurchaseCourseFragment) {
            stopVideo();
        }
    }


    /**
     * Only the listed fragment types act here; any other subclass returns without doing anything.
     */
    public void closePlayer() {
        if (this instanceof FeedFragment || this instanceof PersonalArticleFragment || this instanceof PhbGradeChannelFragment || this instanceof PhbProductionListFragment
                ||this instanceof PurchaseCourseFragment || this instanceof SearchResultExFragment) {
            closePlayer();
        }
    }

    public void play(VivaPlayerFeedView vivaPlayerFeedView, VivaVideo vivaVideoObject) {
        // Closes the current playback before starting the new one, for the listed types only;
        // PhbProductionListFragment is handled by closePlayer but is not in this list.
        if (this instanceof FeedFragment || this instanceof PersonalArticleFragment || this instanceof PhbGradeChannelFragment||this instanceof PurchaseCourseFragment
                ||this instanceof SearchResultExFragment) {
            closePlayer();
            play(vivaPlayerFeedView, vivaVideoObject);
        }
    }

    public void forwardDetail(int pos, TopicItem item) {
        if (this instanceof FeedFragment) {
            forwardDetail(pos, item);
        }
    }

    public void zoomIn() {
        if (this instanceof FeedFragment) {
            zoomIn();
        }
    }
    @Override
    public boolean isRefreshing() {
        return super.isRefreshing();
    }

    @Override
    public void setListViewPos(int pos) {
        super.setListViewPos(pos);
    }


    /**
     * 保存搜索数据
     */
    public void saveData(final String data) {
        // The work is wrapped in a Runnable for AppUtil.startUnImportTask instead of being run
        // inline.
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream mByteArrayOutputStream = null;
                ObjectOutputStream mObjectOutputStream = null;
                try {
                    // Null or empty input is ignored, so blank searches never enter the history.
                    if (StringUtil.isEmpty(data))
                        return;
                    // Loads from storage on first use or after the cache was dropped, and falls
                    // back to an empty list when nothing is stored or the bytes cannot be read.
                    if (map == null)
                        map = readLocalData();
                    if(map==null)
                        map = new ArrayList<String>();
                    // Removing and then inserting at index 0 keeps entries unique with the newest
                    // first: saving "b" into [a, b, c] gives [b, a, c].
                    map.remove(data);
                    map.add(0, data);
                    // Caps the history at 50 entries: a new entry brings the list to 51, and
                    // removing index 50 drops the oldest one.
                    if (map.size() > 50)
                        map.remove(50);
                    mByteArrayOutputStream = new ByteArrayOutputStream();
                    mObjectOutputStream = new ObjectOutputStream(mByteArrayOutputStream);
                    mObjectOutputStream.writeObject(map);
                    mObjectOutputStream.flush();
                    // Closing before toByteArray makes sure every byte the object stream still
                    // buffers has reached the byte array.
                    mObjectOutputStream.close();
                    // The whole list is rewritten on each save.
                    FileUtil.instance().saveXml(SAVE_SEARCH_DATA, mByteArrayOutputStream.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (mByteArrayOutputStream != null)
                            mByteArrayOutputStream.close();
                        if (mObjectOutputStream != null)
                            mObjectOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * 获取搜索历史
     */
    public void getSaveData() {
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                // May be null when nothing is stored or reading failed; the presenter receives it
                // as it is.
                ArrayList<String> files = readLocalData();
                if (mFragmentPresenter instanceof SearchFragmentPresenter){
                    ((SearchFragmentPresenter)mFragmentPresenter).getSearchData(files);
                }
                // A null result leaves any cached list untouched.
                if (files != null){
                    map = files;
                }
            }
        });
    }

    /**
     * 读取本地数据
     */
    private ArrayList<String> readLocalData() {
        // Returns null when no bytes are stored under the key.
        byte[] searchData = FileUtil.instance().getXml(SAVE_SEARCH_DATA);
        if (searchData == null)
            return null;
        ObjectInputStream mObjectInputStream = null;
        ArrayList<String> files = null;
        try {
            mObjectInputStream = new ObjectInputStream(new ByteArrayInputStream(searchData));
            // Any read or cast failure is caught below and leaves files null.
            files = (ArrayList<String>) mObjectInputStream.readObject();
            mObjectInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mObjectInputStream != null)
                    mObjectInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * 清空历史数据
     */
    public void clearHistoyData() {
        // Runs on the calling thread, unlike saveData, and writes an empty serialized list instead
        // of removing the stored entry, so readLocalData later returns an empty list and not null.
        ByteArrayOutputStream mByteArrayOutputStream = null;
        ObjectOutputStream mObjectOutputStream = null;
        try {
            if (map == null)
                map = new ArrayList<String>();
            map.clear();
            mByteArrayOutputStream = new ByteArrayOutputStream();
            mObjectOutputStream = new ObjectOutputStream(mByteArrayOutputStream);
            mObjectOutputStream.writeObject(map);
            mObjectOutputStream.flush();
            mObjectOutputStream.close();
            FileUtil.instance().saveXml(SAVE_SEARCH_DATA, mByteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mByteArrayOutputStream != null)
                    mByteArrayOutputStream.close();
                if (mObjectOutputStream != null)
                    mObjectOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Storage key shared by the save, read and clear paths.
     */
    private static final String SAVE_SEARCH_DATA = "save_search_data";

    /**
     * Static, so all instances and every saveData task share one history list; null means it is
     * not yet loaded or was dropped when the search fragment was destroyed.
     */
    private static ArrayList<String> map;
}
