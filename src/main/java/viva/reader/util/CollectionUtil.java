/*
 * Merges the user's favourites from the server with pending local favourite and unfavourite
 * records, and syncs local changes back. checkIsCollection adds server URLs to the static listAll,
 * which persists between calls until clearData. It then applies local records on top, so a local
 * add or removal overrides the server. cancleCollect writes a record to the local tables.
 * submitCollect sends all records to the server and deletes them once the server answers with code
 * 0.
 */
package viva.reader.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.db.CollectDAO;
import viva.reader.db.DAOFactory;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.api.HttpApiCollection;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

public class CollectionUtil {
    /**
     * Passed unchanged as the last argument of getNewMyCollection.
     */
    private static final int endCount = 0;
    /**
     * Shared by all calls; URLs added here stay until clearData, so a URL once seen from the
     * server remains in later merges.
     */
    private static ArrayList<String> listAll = new ArrayList<String>();

    /***
     * 合并服务端和本地的收藏数据
     *
     * @return
     */
    public static List<String> checkIsCollection(Context context) {
        return checkIsCollection(context, true);
    }

    public static List<String> checkIsCollection(Context context, boolean isRefresh) {
        List<String> collectList = new ArrayList<String>();

        // 获取服务端数据
        HttpApiCollection hac = HttpApiCollection.ins();
        Result<TopicInfo> result = hac.getNewMyCollection(null, true, isRefresh, endCount);
        // Any missing part of the server reply returns null rather than an empty list.
        if (result == null)
            return null;
        if (result.getData() == null)
            return null;
        List<TopicBlock> block = result.getData().getTopicBlockList();
        if (listAll == null)
            return null;

        if (block == null)
            return null;

        /*加入数据到listAll中供本地使用*/
        for (TopicBlock blocks : block) {
            ArrayList<TopicItem> list = blocks.getTopicItems();
            if (list != null) {
                for (TopicItem item : list) {
                    String url = item.getUrl();
                    // contains keeps each URL once in listAll.
                    if (!listAll.contains(url)) {
                        listAll.add(url);
                    }
                }
            }
        }

        /*获取本地收藏信息*/
        List<String> localList = DAOFactory.getCollectDAO().getCollect(context, null);

        /*合并服务端和本地的收藏数据*/
        for (int i = 0; i < listAll.size(); i++) {
            // Server URLs come first in the result, in listAll's order.
            String localCollect = listAll.get(i);

            if (!collectList.contains(localCollect)) {
                collectList.add(localCollect);
            }
        }

        for (int i = 0; i < localList.size(); i++) {
            // Each record is parsed by position: the URL lies between the first - and the first =,
            // and the character after = selects the action. Example: "5-abc=0" adds "abc", while
            // "5-abc=1" removes it.
            if (localList.get(i).substring(localList.get(i).indexOf("=") + 1, localList.get(i).indexOf("=") + 1 + 1).equals("0")) {
                if (!collectList.contains(localList.get(i).substring(localList.get(i).indexOf("-") + 1, localList.get(i).indexOf("=")))) {
                    collectList.add(localList.get(i).substring(localList.get(i).indexOf("-") + 1, localList.get(i).indexOf("=")));
                }
            } else {
                if (collectList.contains(localList.get(i).substring(localList.get(i).indexOf("-") + 1, localList.get(i).indexOf("=")))) {
                    collectList.remove(localList.get(i).substring(localList.get(i).indexOf("-") + 1, localList.get(i).indexOf("=")));
                }
            }
        }

        return collectList;
    }

    public static void clearData() {
        if (null != listAll)
            listAll.clear();
    }

    /***
     * 向服务端提交收藏和取消收藏的数据
     *
     * @param context
     */
    public static void submitCollect(Context context) {
        CollectDAO collectDAO = DAOFactory.getCollectDAO();
        /*获取数据库中存储的执行收藏或取消收藏的URL列表*/
        List<String> list = collectDAO.getCollect(context, null);
        /*将ArrayList类型转换为String数组用于提交到服务端*/
        String[] strs = new String[list.size()];
        strs = list.toArray(strs);

        /*提交数据到服务端*/
        if (strs.length > 0) {
            HttpApiCollection hac = HttpApiCollection.ins();

            // Local records are deleted only after a reply with code 0, so a failed submit keeps
            // them for the next call.
            if (hac.collect(strs).getCode() == 0) {
                collectDAO.deleteCollect(null, context);
            }
        }
    }

    /***
     * 收藏和取消收藏的数据处理
     */
    public static boolean cancleCollect(Activity context, boolean isCollect, String url,
                                        String title, FragmentManager fragmentManager,
                                        boolean hasNoMoreData, int tips, final String infoContentId) {

        if (isCollect) {
            // Collecting drops any pending unfavourite record for the URL; uncollecting adds one,
            // using the URL for all three fields.
            if (DAOFactory.getUnCollectDAO().selectUnCollect(url)) {
                DAOFactory.getUnCollectDAO().deleteUnCollect(url);
            }
        } else {
            DAOFactory.getUnCollectDAO().addUnCollect(url, url, url);
        }
        // The action is then recorded with isCollect, for submitCollect to send later.
        DAOFactory.getCollectDAO().addCollect(url, title, context, isCollect,infoContentId);
        // Toasts only when tips is 1; the method returns true in every case.
        if (tips == 1) {
            if (isCollect) {
                ToastUtils.instance().showTextToast(R.string.me_favorite_success);
            } else {
                ToastUtils.instance().showTextToast(R.string.succ_cancel_collect);
            }
        }
        return true;
    }
}
