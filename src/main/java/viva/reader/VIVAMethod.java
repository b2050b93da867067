/*
 * Checks in the background whether the logged-in user's subscribed magazines have unread updates,
 * and raises or clears a tab badge to match. getNewMag reads the user id on the calling thread and
 * starts a worker thread. The worker fetches the subscription model over HTTP, copies its
 * new-magazine list and passes it to checkNewMagazines. That method marks read entries and
 * compares the newest unread update time with a stored tab time. It then sets the config flag and
 * sends the broadcast. Nothing is returned to the caller; results reach the app only through that
 * flag and broadcast.
 */
package viva.reader;

import android.content.Context;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.SharedPreferencesUtil;

public class VIVAMethod {
    private VIVAMethod() {
    }

    private static VIVAMethod sInstance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static VIVAMethod instance() {
        if (sInstance == null) {
            sInstance = new VIVAMethod();
        }
        return sInstance;
    }

    /**
     * 监测当前登录用户是否有新的杂志
     */
    public void getNewMag(final Context context) {
        // The user id is read on the caller's thread before the worker starts; a null context
        // falls back to the application context for both the user lookup and the fetch.
        if (context != null) {
            final int userId = VivaApplication.getUser(context).getUid();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchSubNews(context, userId);
                }
            });
            thread.start();
        } else {
            final int userId = VivaApplication.getUser(
                    VivaApplication.getAppContext()).getUid();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchSubNews(VivaApplication.getAppContext(), userId);
                }
            });
            thread.start();
        }
    }

    /**
     * 刷新杂志列表
     */
    private void fetchSubNews(final Context context, final int uid) {
        HttpHelper helper = new HttpHelper();

        Result<Sub_Model> result = helper.getSubModel();
        ArrayList<SubNew> magList = new ArrayList<SubNew>();
        // A missing result, data model or new-data block ends the check without touching the badge
        // flag or sending a broadcast.
        if (result != null) {
            Sub_Model subModel = result.getData();
            if (subModel != null) {
                SubDataNew subDataNew = subModel.getSubDataNew();
                if (subDataNew != null) {
                    magList.addAll(subDataNew.getNewList());
                    checkNewMagazines(context, magList);
                }
            }
        }
    }

    /**
     * 检查是否有新杂志，并且发出广播提醒小图标显示未读杂志
     */
    private void checkNewMagazines(Context context, ArrayList<SubNew> sublist) {
        int latestLastUpdate = 0;
        for (int i = 0; i < sublist.size(); i++) {
            SubNew subNew = sublist.get(i);
            // A stored bookmark page of 0 or more counts as read: the entry is flagged read and
            // left out of the update-time comparison.
            int page = SharedPreferencesUtil.getBookmark(
                    context,
                    DAOFactory.getUserDAO().getUser(Login.getLoginId(context))
                            .getId(), subNew.getMagId() + "");
            if (page > -1) {
                subNew.setReadType(true);
            } else {
                // Keeps the largest lastUpdate among unread entries; if every entry has been read
                // it stays 0.
                int lastUpdate = subNew.getLastUpdate();
                latestLastUpdate = (latestLastUpdate <= lastUpdate) ? lastUpdate
                        : latestLastUpdate;
            }
        }

        // Example: unread updates 100 and 250 with a stored tab time of 200 give 250 > 200, so the
        // flag is set true and the broadcast carries true; an equal time takes the else branch and
        // clears both.
        if (latestLastUpdate > SharedPreferencesUtil
                .getTabMagazineTime(context)) {
            VivaApplication.config.setTabIsNeedShow(
                    "mag_broadcast_key", true);
            VivaApplication.getInstance().sendMineBroadCast(true,
                    "viva.reader.mag_broadcast_final");
        } else {
            VivaApplication.config.setTabIsNeedShow(
                    "mag_broadcast_key", false);
            VivaApplication.getInstance().sendMineBroadCast(false,
                    "viva.reader.mag_broadcast_final");
        }
    }

}
