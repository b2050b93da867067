/*
 * Loads page content on a worker thread and hands it back. The constructor starts a HandlerThread
 * and also keeps a Handler for the thread it was built on. addTask posts a PageLoadTask to the
 * worker queue. That task asks PageMapping for the position's type, reads catalog or page HTML
 * from the Zine, and posts a PageResultTask that calls the listener on the original thread.
 * cancelTask and cancelAllTask only remove tasks that have not started yet.
 */
package viva.reader.magazine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;

import viva.reader.util.Log;

/**
 * 页面内容加载线程
 */
public class TaskThread {

    /**
     * Every added task is kept here; entries are not removed, so cancelling also finds tasks that
     * have already run.
     */
    private ArrayList<PageLoadTask> pendingTasks; // 已添加的加载任务

    private PageMapping pageMapping; // 页面类型的映射
    private Zine zine; // 杂志内容读取器
    private Handler mainHandler; // 主线程Handler
    private Handler workHandler; // 工作线程

    private static final String logTag = TaskThread.class.getSimpleName();

    /**
     * 页面加载任务
     */
    class PageLoadTask implements Runnable {
        int position;
        /**
         * Called with the result on the thread of mainHandler.
         */
        OnPageLoadFinishedListener listener;

        public PageLoadTask(int position, OnPageLoadFinishedListener listener) {
            this.position = position;
            this.listener = listener;
        }

        @Override
        public void run() {
            Log.d(logTag, "download page:" + position);
            try {
                String content = loadContent(position);
                // A ZineException is logged and the listener is called with null content.
                mainHandler.post(new PageResultTask(listener, content));
            } catch (ZineException e) {
                e.printStackTrace();
                mainHandler.post(new PageResultTask(listener, null));
            }

        }

    }

    class PageResultTask implements Runnable {

        OnPageLoadFinishedListener listener;
        String html;

        public PageResultTask(OnPageLoadFinishedListener l, String html) {
            listener = l;
            this.html = html;
        }

        @Override
        public void run() {
            // A null listener silently drops the result.
            if (listener != null) {
                listener.onLoadFinished(html);
            }

        }

    }

    public TaskThread(PageMapping pageMapping, Zine imgReader) {
        this.pageMapping = pageMapping;
        this.zine = imgReader;
        this.pendingTasks = new ArrayList<PageLoadTask>();
        // A no-argument Handler binds to the constructing thread's Looper, so this must be built
        // on a thread that has one, usually the main thread; results run there.
        mainHandler = new Handler();

        // 初始化工作线程
        HandlerThread thread = new HandlerThread("work-thread");
        thread.start();
        // getLooper waits until the new thread has prepared its Looper, so workHandler is usable
        // at once.
        Looper looper = thread.getLooper();
        workHandler = new Handler(looper);
    }

    /**
     * 添加一个下载任务
     *
     * @param position 页面位置
     * @param l        结果回调
     */
    public void addTask(int position, OnPageLoadFinishedListener l, boolean first) {
        PageLoadTask task = new PageLoadTask(position, l);
        if (first) {
            // first lets the page the user is on jump ahead of neighbours already queued.
            workHandler.postAtFrontOfQueue(task);
        } else {
            workHandler.post(task);
        }

        pendingTasks.add(task);
    }

    /**
     * 取消任务
     */
    public void cancelTask(int position) {
        for (PageLoadTask task : pendingTasks) {
            if (task.position == position) {
                // Removes every queued copy of that task; a task already running still finishes
                // and posts its result.
                workHandler.removeCallbacks(task);
            }
        }
    }

    /**
     * 取消所有尚未执行的任务
     */
    public void cancelAllTask() {
        for (PageLoadTask task : pendingTasks) {
            workHandler.removeCallbacks(task);
        }
    }

    /**
     * 装载页面数据
     *
     * @param position
     * @throws ZineException
     */
    private String loadContent(int position) throws ZineException {
        String content = null;
        int pageType = pageMapping.getPageType(position);
        // Insert-ad pages and unknown types match no case, so content stays null and the listener
        // receives null.
        switch (pageType) {
            // 读取目录页
            case PageMapping.TYPE_CATALOG:
                // Catalog pages are read by their pager position, which equals the catalog index
                // because catalogs come first.
                content = zine.readCatalog(position);
                break;
            // 读取封面、文章、封底页
            case PageMapping.TYPE_COVER:
            case PageMapping.TYPE_ARTICLE:
            case PageMapping.TYPE_BACKCOVER:
                int pageIndex = pageMapping.getPageIndexFromPosition(position);
                content = zine.readPage(pageIndex);
                break;
        }

        return content;
    }
}
