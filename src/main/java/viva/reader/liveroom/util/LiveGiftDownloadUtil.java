/*
 * Decides whether the gift resource zip must be fetched and, if so, starts a silent
 * DownloadService job that unpacks it into the live-gift folder. A download happens when the
 * list's createTime is newer than the createTime the caller passes in. It also happens when the
 * two are equal but some gift's png or gif file is missing on disk. The new createTime is saved to
 * SharedPreferences before the service is started.
 */
package viva.reader.liveroom.util;

import com.solnorix.model.AppDownLoadModel;
import com.solnorix.service.DownloadService;

import java.io.File;
import java.util.List;

import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.liveroom.bean.LiveGiftBean;
import viva.reader.liveroom.bean.LiveGiftListBean;
import viva.reader.network.NetworkUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;

public class LiveGiftDownloadUtil {

    /**
     * 下载礼物zip包
     * @param liveGiftListBean 礼物列表
     * @param createTime 下载zip包的时候，保存zip包的时间
     */
    public static void downloadLiveGiftZip(BaseFragmentActivity activity,LiveGiftListBean liveGiftListBean,long createTime){
        // Nothing is checked or downloaded until requestPermission(109, -2) returns true.
        if(!activity.requestPermission(109,-2)){
            return;
        }

        List<LiveGiftBean> list = liveGiftListBean.getData();

        // A missing or empty gift list means there are no resources to fetch.
        if(list == null || (list != null && list.size() <= 0)){
            return;
        }

        // Example: list createTime 200 and stored 100 downloads; both 100 downloads only if
        // fileExists finds a missing file; list 50 and stored 100 does nothing.
        if(liveGiftListBean.getCreateTime() > createTime || (liveGiftListBean.getCreateTime() == createTime && !fileExists(liveGiftListBean.getData()))){
            if(!NetworkUtil.isNetConnected(VivaApplication.getAppContext())){
                return;
            }

            // Both the md5, which becomes the job's md5Str, and the zip URL are required, or the
            // download is dropped.
            if(StringUtil.isEmpty(liveGiftListBean.getZipmd5()) || StringUtil.isEmpty(liveGiftListBean.getZipUrl())){
                return;
            }
            AppDownLoadModel appDownLoadModel = new AppDownLoadModel();
            appDownLoadModel.appLink = liveGiftListBean.getZipUrl();
            appDownLoadModel.isForceUpdate = false;
            appDownLoadModel.isShowDownloadProgress = false;
            appDownLoadModel.md5Str = liveGiftListBean.getZipmd5();
            appDownLoadModel.unZipFilePath = FileUtil.instance().getLiveGiftFile().getAbsolutePath();
            // Because the time is saved before the job starts, a later call with the same list
            // compares equal and downloads again only if files are still missing.
            SharedPreferencesUtil.setLiveGiftZipCreateTime(VivaApplication.getAppContext(),liveGiftListBean.getCreateTime());// 保存礼物zip包的时间
            DownloadService.startService(VivaApplication.getAppContext(), appDownLoadModel);
        }
    }


    /**
     * 本地是否有此礼物的资源文件
     * @param list
     * @return 有返回true 没有返回false
     */
    private static boolean fileExists(List<LiveGiftBean> list){
        // Only gifts with a non-empty contour URL need files; for example, id 7 needs 7.png and
        // 7.gif in the live-gift folder. An empty list returns true.
        File file = FileUtil.instance().getLiveGiftFile();
        for (LiveGiftBean bean : list){
            if(!StringUtil.isEmpty(bean.getContourUrl())){
                File pngFile = new File(file,bean.getId() + ".png");
                File gifFile = new File(file,bean.getId() + ".gif");
                if(!pngFile.exists() || !gifFile.exists()){
                    return false;
                }
            }
        }
        return true;
    }
}
