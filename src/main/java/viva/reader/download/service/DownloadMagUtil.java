/*
 * Coordinates magazine downloads. Static entry points pass a type code into a synchronized
 * dispatcher on a lazily created singleton, which routes it to add, start, stop or remove logic.
 * Each download runs as a MagRunnable on a three-thread pool fed by a priority queue. A deque
 * tracks the same runnables so they can be found by bean, demoted, or marked stopped. Status
 * reports come back through a callback into sendDownladMsg, which shows toasts, unzips finished
 * files, updates the DAO and posts EventBus refresh events. Removal deletes database rows and
 * local files, and quitting marks tracked downloads stopped.
 */
package viva.reader.download.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.download.fragment.DownloadFinishActivity;
import viva.reader.download.mag_thread.MagRunnable;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ZipUtil;
import viva.reader.widget.ToastUtils;

/**
 * Description：下载杂志总入口
 */

public class DownloadMagUtil {

    /**
     * Type codes that the public entry points pass into startDownload(int, ...); any other value
     * matches no case in the switch and does nothing.
     */
    public static final byte ADD = 1;//添加到下载

    public static final byte START = 2;//开始下载

    public static final byte STOP = 3;//暂停下载

    public static final byte REMOVE = 4;//删除下载项

    /**
     * Created lazily by instance() and set back to null by quitOrChangeUser when the app exits, so
     * the next instance() call builds a fresh pool and deque.
     */
    private static DownloadMagUtil downloadMagUtil;

    Context context;

    /**
     * Core and maximum size are both three and the work queue is unbounded, so a fourth task waits
     * in the queue instead of getting a new thread.
     */
    private ThreadPoolExecutor poolExecutor = null;

    /**
     * Used as the pool's work queue, so waiting runnables are taken in the order their priority
     * comparison gives rather than in submission order.
     */
    private PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();//优先级列表

    // 用作为下载者
    private LinkedBlockingDeque<MagRunnable> linkedBlockingDeque;

    /**
     * Toasts go through this handler so that showToast can be called from background tasks; the
     * text is carried in the message bundle under the key "msg", and empty text is dropped.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                String string = msg.getData().getString("msg");
                if (!StringUtil.isEmpty(string))
                    ToastUtils.instance().showTextToast(string);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Synchronized so that two first calls made at the same time cannot build two pools.
     */
    public static synchronized DownloadMagUtil instance() {
        if (downloadMagUtil == null)
            downloadMagUtil = new DownloadMagUtil();

        return downloadMagUtil;
    }

    private DownloadMagUtil() {
        poolExecutor = new ThreadPoolExecutor(3, 3, 1000, TimeUnit.MILLISECONDS, queue);
        linkedBlockingDeque = new LinkedBlockingDeque<>();
        context = VivaApplication.getAppContext();
    }

    /**
     * 参数信息
     *
     * @param type     添加，删除，开始或者停止
     * @param bean     添加，开始，停止参数
     * @param magBeans 删除参数
     */
    private synchronized void startDownload(int type, DownloadMagBean bean, ArrayList<DownloadMagBean> magBeans) {
        // Runs under the instance lock, so deque adjustments from different callers do not
        // interleave; ADD and REMOVE only hand their work to background tasks and return at once.
        switch (type) {
            case ADD:
                addDownload(bean);
                break;
            case START:
                if (bean != null) {
                    // Priority 3 with needCheked false: startDownload(bean) first demotes running
                    // downloads and may pause one, then a fresh runnable is queued and the bean is
                    // saved.
                    addRunnable(bean, 3, false);
                    DAOFactory.getDownloadMagDAO().updateDownloadMagInfo(bean);
                }
                break;
            case STOP:
                stopDownload(bean);
                break;
            case REMOVE:
                removeDownloa2DB(magBeans);
                break;
        }
    }

    /**
     * @param bean
     * @param priority   优先级 ,添加(1),开始(3)
     * @param needCheked 为false时先调整下载队列
     */
    private void addRunnable(final DownloadMagBean bean, int priority, boolean needCheked) {
        if (bean == null) return;

        // The add path passes true and skips the demotion step, so a newly added magazine never
        // preempts downloads that are already running.
        if (!needCheked)
            startDownload(bean);

        // The callback routes every status report from the running task back into sendDownladMsg.
        MagRunnable runnable = new MagRunnable(bean, priority, new MagRunnable.CallBackMsg() {
            @Override
            public void getMsg(DownloadMagBean mbean, boolean needSaveDB) {
                sendDownladMsg(mbean, needSaveDB);
            }
        });
        // The runnable is submitted to the pool and also recorded in the deque, which is how later
        // start, stop and remove calls find it by its bean.
        poolExecutor.execute(runnable);
        linkedBlockingDeque.add(runnable);
    }

    /**
     * 退出程序或切换用户
     *
     * @param isChangeUser 是否是更换用户
     */
    private void quitOrChangeUser(final boolean isChangeUser) {
        // Runs on a background task: each tracked bean is marked stopped and saved one at a time,
        // and only then is the deque cleared.
        AppUtil.startUnImportTask(new Runnable() {

            @Override
            public void run() {
                try {
                    if (linkedBlockingDeque != null) {
                        // 终止所有下载任务
                        for (MagRunnable runnable : linkedBlockingDeque) {
                            if (runnable == null) continue;
                            DownloadMagBean downloadMagBean = runnable.getBean();
                            if (downloadMagBean == null) continue;
                            // 更新数据库为暂停状态
                            downloadMagBean.status = DownloadMagBean.DOWNLOAD_STOP;
                            DAOFactory.getDownloadMagDAO().updateDownloadMagInfo(
                                    downloadMagBean);
                        }
                        linkedBlockingDeque.clear();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    if (!isChangeUser)
                        downloadMagUtil = null;// 退出程序时可以被垃圾回收,切换用户不需要

                    try {
                        if (!isChangeUser)
                            poolExecutor.shutdown();// 退出程序关闭线程池
                    } catch (Exception e) {
                        // 关闭线程池抛出的异常
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 下载
     */

    private void startDownload(DownloadMagBean downloadMagBean) {
        // Every running download is demoted by one. Example: three tasks started at priority 3
        // become 2, and a task added at priority 1 becomes 0. The count of running tasks decides
        // below whether one must be paused.
        if (downloadMagBean == null || linkedBlockingDeque == null) return;

        // 将下载队列中的任务都减少优先级别
        int count = 0;

        for (MagRunnable runnable : linkedBlockingDeque) {
            if (runnable == null) continue;
            if (runnable.getBean().status == DownloadMagBean.DOWNLOADING) {
                ++count;// 对线程池已有的进行降权
                runnable.setPriority(runnable.getPriority() - 1);
            }
        }

        // 开始需要从集合中移出，并修改其状态
        for (MagRunnable runnable : linkedBlockingDeque) {
            if (runnable == null) continue;

            if (downloadMagBean.equals(runnable.getBean())) {
                runnable.getBean().status = DownloadMagBean.DOWNLOAD_STOP;
                linkedBlockingDeque.remove(runnable);
                break;
            }
        }

        // 如果线程池中大于等于3条时，删除掉已在下载的那一个
        if (count >= 3) {
            for (MagRunnable runnable : linkedBlockingDeque) {
                if (runnable == null) continue;

                // 找到需要停止的那个下载
                if (runnable.getPriority() == 1) {
                    DownloadMagBean downloadMagBean1 = runnable.getBean();

                    if (downloadMagBean1 != null && downloadMagBean1.status == DownloadMagBean.DOWNLOADING) {
                        // 修改其状态为暂停
                        downloadMagBean1.status = DownloadMagBean.DOWNLOAD_STOP;

                        // 从集合中移除
                        linkedBlockingDeque.remove(runnable);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 添加杂志到下载，即新建下载
     *
     * @param downloadMagBean 要添加到下载的杂志
     */
    private void addDownload(final DownloadMagBean downloadMagBean) {
        if (downloadMagBean == null) return;

        // The DAO insert runs off the caller's thread. Its return code tells whether the magazine
        // is new (DOWNLOAD_START) or already known, and only the new case queues a runnable, at
        // the lower priority 1.
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                int msgCode = DAOFactory.getDownloadMagDAO().addDownloadMagInfo(downloadMagBean);
                switch (msgCode) {
                    case DownloadMagBean.DOWNLOAD_SAVE_ERROR:
                        showToast(context.getString(R.string.download_add_failed));
                        break;
                    case DownloadMagBean.DOWNLOAD_START:
                        showToast(context.getString(R.string.download_add_success));
                        addRunnable(downloadMagBean, 1, true);
                        break;
                    // A download that is running or paused is reported as in progress; a finished
                    // or failed one falls through to the cases below and is reported as already
                    // existing.
                    case DownloadMagBean.DOWNLOADING:
                        showToast(context.getString(R.string.file_is_downloading));
                        break;
                    case DownloadMagBean.DOWNLOAD_STOP:
                        showToast(context.getString(R.string.file_is_downloading));
                        break;
                    case DownloadMagBean.DOWNLOAD_FINISH:
                        showToast(context.getString(R.string.file_exists));
                        break;
                    case DownloadMagBean.DOWNLOAD_ERROR:
                        showToast(context.getString(R.string.file_exists));
                        break;
                }

            }
        });

    }

    /**
     * 停止下载
     *
     * @param bean
     */

    private void stopDownload(final DownloadMagBean bean) {
        if (bean == null) return;

        // 删除不用改变杂志状态为暂停
        if (bean.status != DownloadMagBean.DOWNLOAD_REMOVE)
            bean.status = DownloadMagBean.DOWNLOAD_STOP;

        // The status set above is copied onto the tracked bean, and a DOWNLOAD_REMOVE status is
        // kept as it is so a deleted item is not shown as paused.
        for (MagRunnable run : linkedBlockingDeque) {
            if (run == null) continue;

            final DownloadMagBean mbean = run.getBean();
            if (mbean != null && mbean.equals(bean)) {
                mbean.status = bean.status;
                linkedBlockingDeque.remove(mbean);
                // Sending with needSaveDB true saves the new status and posts the refresh event;
                // only the first bean that is equal to the given one is handled, because of the
                // break.
                AppUtil.startUnImportTask(new Runnable() {

                    @Override
                    public void run() {
                        // 删除时介绍广播，列表移除
                        sendDownladMsg(mbean, true);
                    }
                });
                break;
            }
        }
    }

    /**
     * 从数据库中删除
     *
     * @param magBeans
     */
    private void removeDownloa2DB(final ArrayList<DownloadMagBean> magBeans) {
        if (magBeans == null) return;
        AppUtil.startUnImportTask(new Runnable() {

            @Override
            public void run() {
                // For each bean, the matching tracked task is marked DOWNLOAD_REMOVE and dropped
                // from the deque before its database row is deleted. Files are removed only if
                // that delete succeeds.
                if (linkedBlockingDeque != null) {
                    for (DownloadMagBean magBean : magBeans) {
                        if (magBean != null) {
                            for (MagRunnable run : linkedBlockingDeque) {
                                if (run == null) continue;

                                DownloadMagBean mbean = run.getBean();
                                if (mbean.equals(magBean)) {
                                    mbean.status = DownloadMagBean.DOWNLOAD_REMOVE;
                                    linkedBlockingDeque.remove(run);
                                    break;
                                }
                            }

                            boolean issuccess = DAOFactory.getDownloadMagDAO()
                                    .deleteDownloadMagInfo(magBean.magId);
                            // 删除数据库成功，删除本地文件
                            if (issuccess) {
                                // Two passes: in the shared download folder only this magazine's
                                // own files are deleted, while its unpacked folder under the vmag
                                // directory is removed entirely, the folder included.
                                removeFile(FileUtil.instance().getVmagDownload(), true,
                                        magBean.magId);
                                removeFile(
                                        new File(FileUtil.instance().getVmagDir(), magBean.magId),
                                        false, null);
                            }
                        }
                    }
                    // The caller's list is emptied after processing, and one count-refresh event
                    // is posted for the whole batch.
                    magBeans.clear();

                    // 删除杂志后发通知
                    EventBus.getDefault().post(
                            new VivaApplicationEvent<>(VivaEventID.REFRESH_DOWNLOAD_MAG_NUMBER));
                }

            }
        });
    }

    /**
     * 删除文件夹
     *
     * @param file      要删除的文件夹目录
     * @param formatStr 是否对下载文件夹使用格式,true是杂志下载目录，false是解压目录
     * @param magkName  杂志ID
     */
    private void removeFile(File file, boolean formatStr, String magkName) {
        if (file == null || !file.exists()) return;

        try {
            for (File subfile : file.listFiles()) {
                // A null or missing entry ends the whole pass at once, including the final delete
                // of the folder itself.
                if (subfile == null || !subfile.exists()) return;

                // In download mode, only this magazine's plain files directly inside the folder are
                // deleted. Subfolders and the folder itself are kept.
                if (formatStr && !StringUtil.isEmpty(magkName)) {
                    // 删除下载目录中的文件
                    if (subfile.isFile() && subfile.getName().startsWith(magkName + ".")) {
                        subfile.delete();
                    }

                    continue;
                }

                // Recursive mode empties each directory depth-first before deleting it, because
                // File.delete removes only empty directories. With formatStr true but an empty
                // magkName, this branch also runs, yet the top folder is kept.
                if (subfile.isDirectory()) {
                    removeFile(subfile, false, null);
                    subfile.delete();
                } else if (subfile.isFile()) {
                    subfile.delete();
                }
            }

            if (!formatStr)// 删除压缩包时不能删除文件夹
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 下载信息回调
     *
     * @param bean
     * @param needSaveDB
     */
    private void sendDownladMsg(DownloadMagBean bean, boolean needSaveDB) {
        // A missing bean counts as a failure: a toast is shown, and no database write or event
        // follows.
        if (bean == null) {
            showToast("下载失败");
            return;
        }
        // Only the final states FINISH, ERROR and FILE_NOT_FOUND show a toast; progress reports
        // skip straight to the save and event steps.
        switch (bean.status) {
            case DownloadMagBean.DOWNLOAD_FINISH:
                showToast("下载完成");

                unZipFile(bean);
                linkedBlockingDeque.remove(bean);

                // The preference is turned off before the finish screen opens, so the screen is
                // shown only while that flag is still true.
                if (SharedPreferencesUtil.getIsShowDownloadMagFinishDialog(context)) {
                    SharedPreferencesUtil
                            .setIsShowDownloadMagFinishDialog(context, false);
                    DownloadFinishActivity.invoke(context);
                }
                break;
            case DownloadMagBean.DOWNLOAD_ERROR:
                showToast("下载失败");
                linkedBlockingDeque.remove(bean);
                break;
            case DownloadMagBean.FILE_NOT_FOUND:
                showToast("下载失败");
                linkedBlockingDeque.remove(bean);
                break;
        }

        // When the task asks for a save, the bean is written first and then msgStatus is checked:
        // 5 returns before the event is posted, 6 adds a low-space toast, and 14 deletes the row
        // that was just updated.
        if (needSaveDB) {
            DAOFactory.getDownloadMagDAO().updateDownloadMagInfo(bean);

            switch (bean.msgStatus) {
                case 5:// 其他位置删除杂志，事件由删除的地方统一发送，这里不用再发送
                    linkedBlockingDeque.remove(bean);
                    return;
                case 6:// 空间不足
                    showToast("手机空间不足");
                    linkedBlockingDeque.remove(bean);
                    break;
                case 14:
                    linkedBlockingDeque.remove(bean);
                    DAOFactory.getDownloadMagDAO().deleteDownloadMagInfo(bean.magId);
                    break;
            }
        }

        // Each path reaches this post except a null bean and msgStatus 5, and the bean itself
        // travels in the event for the list to refresh.
        EventBus.getDefault().post(
                new VivaApplicationEvent<>(VivaEventID.REFRESH_DOWNLOAD_MAG_MSG, bean));
    }

    /**
     * 解压文件
     *
     * @param bean 要解压的杂志
     */
    private void unZipFile(DownloadMagBean bean) {
        // A zip file that is missing is skipped silently. Otherwise it is extracted into the root
        // of the vmag directory, errors are only printed, and the stream is always closed in
        // finally.
        File downloadFile = new File(bean.fileZipPath);
        if (downloadFile.exists()) {
            FileInputStream inputStream = null;
            String path = FileUtil.instance().getVmagDir().getAbsolutePath();
            try {
                inputStream = new FileInputStream(downloadFile);
                ZipUtil.UnZipFolder(inputStream, path);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    // 显示提示语
    private void showToast(String string) {
        // Safe to call from any thread because the text is handed to the static handler rather
        // than shown directly.
        Message msg = mHandler.obtainMessage();
        if (msg != null) {
            Bundle bundle = new Bundle();
            bundle.putString("msg", string);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 开始下载
     *
     * @param context
     * @param bean
     * @param type
     */
    public static void startDownLoadServiceStart(Context context, DownloadMagBean bean, int type) {
        // With no network connection the request is dropped silently, with no toast and no
        // database change.
        if (!NetworkUtil.isNetConnected(context)) {
            return;
        }
        instance().startDownload(type, bean, null);
    }

    /**
     * 添加到下载
     *
     * @param context
     * @param downloadMagBean
     */
    public static void startDownloadServiceAdd(Context context,
                                               DownloadMagBean downloadMagBean, int type) {
        // The same network check as the start path applies; the add result is reported later by
        // toast from addDownload.
        if (!NetworkUtil.isNetConnected(context)) {
            return;
        }
        instance().startDownload(type, downloadMagBean, null);
    }

    /**
     * 暂停下载
     *
     * @param bean
     * @param type
     */
    public static void startDownloadServiceStop(DownloadMagBean bean, int type) {
        // Stop needs no network check, so a download can be paused while offline.
        instance().startDownload(type, bean, null);
    }

    /**
     * 删除下载项
     *
     * @param beans
     * @param type
     */
    public static void startDownloadServiceDelete(ArrayList<DownloadMagBean> beans, int type) {
        // The list is passed as the removal argument with a null bean; it is emptied by
        // removeDownloa2DB once processed.
        instance().startDownload(type, null, beans);
    }

    /**
     * 结束下载
     */
    public static void stopDownload(boolean isChangeUser) {
        // A user change (true) keeps the singleton and pool for the next user, while app exit
        // (false) drops the singleton and shuts the pool down.
        instance().quitOrChangeUser(isChangeUser);
    }
}
