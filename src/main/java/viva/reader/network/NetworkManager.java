/*
 * Queues HTTP requests onto background thread pools and reports each outcome through the callback
 * stored on the request. sendHttpRequest wraps a request in HttpRequestCallable and
 * HttpRequestTask and runs it on a five-thread pool. uploadFileRequest does the same with the
 * upload pair on a pool of at most one thread, and remembers the latest upload task so
 * cancelUploadFileRequest can reach it. Each task's done() hook forwards the response, resubmits
 * the request while its retry budget lasts, or reports a negative local status code. The
 * connectivity flag set by onNetworkChanged is read by both callables at run time, so a
 * disconnected state yields a synthetic response without touching the network.
 */
package viva.reader.network;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import viva.reader.util.AndroidUtil;
import viva.reader.util.PausableThreadPoolExecutor;
import viva.reader.util.PriorityThreadFactory;
import viva.reader.util.UploadCallback;
import viva.reader.util.VivaLog;

/**HTTP网络请求管理器
 *
 */
public class NetworkManager
{
    private final String            fTag                         = "NetworkManager";
    
    /**
     * http默认请求字符集
     */
    private final String            fHttpDefaultAcceptCharset    = "UTF-8";
    /**
     * http默认请求语言
     */
    private final String            fHttpDefaultAcceptLanguage   = "zh";
    
    /**
     * 最大队列长度
     */
    private final int               fMaxQueueSize                = 512;
    
    public static final long        TIMEOVER_SENSITIVITY         = 5000;
    
    private final byte[]            optionTemp                   = new byte[4];
    
    /**
     * <请求超时错误>
     */
    public static final int         NC_NETWORK_TIMEOUT           = -100;
    
    /**
     * <网络无连接错误>
     */
    public static final int         NC_NETWORK_DISCONNECTED      = -101;
    
    /**
     * <网络请求发送失败>
     */
    public static final int         NC_REQUEST_SEND_FAILED       = -102;
    
    /**
     * <网络请求队列已满>
     */
    public static final int         NC_REQUEST_QUEUE_FULLED      = -104;
    
    private final byte[]            mLockSending                 = new byte[] {};
    
    /**
     * Written by onNetworkChanged and read by the callables on pool threads. It starts true in the
     * constructor, so requests are attempted before the first change notification.
     */
    private boolean                 mIsNetworkConnected;
    
    /**
     * Passed to AndroidUtil on every attempt to decide whether the connection goes through cmwap.
     */
    private final Context           mContext;
    
    /**
     * 网络请求执行器
     */
    private final PausableThreadPoolExecutor       mExecutorHttpRequest;
    
    /**
     * Upload pool with zero core threads and at most one, so uploads run strictly one at a time
     * and the lone thread ends after five idle seconds.
     */
    private final PausableThreadPoolExecutor       mUploadHttpRequest;
    
    private final VivaHttpClient    mHttpClient;
    
    /**
     * Created on the first getInstance call; the arguments of that call fix the context and login
     * proxy for every later caller.
     */
    private static NetworkManager   mNetManagerInstance;
    
    private final TryLoginProxy     mTryLoginProxy;
    
    private int                     mCurrentApnType;
    
    
    
    /**
     * Most recent upload task submitted. It is static so cancelUploadFileRequest can remove or
     * cancel it, and a newer upload replaces it, so only the latest one is reachable this way.
     */
    private static UploadRequestTask saveUplaodTask;
    
    /**
     * 一些初始化操作
     */
    private NetworkManager(Context context, String appName, TryLoginProxy tryLoginProxy) {
        
        this.mContext = context;
        this.mTryLoginProxy = tryLoginProxy;
        
        // Both synchronous and pooled requests go through this one client, with UTF-8 and zh as
        // the default Accept-Charset and Accept-Language.
        this.mHttpClient = new VivaHttpClient();
        this.mHttpClient.setDefaultAcceptCharset(fHttpDefaultAcceptCharset);
        this.mHttpClient.setDefaultAcceptLanguage(fHttpDefaultAcceptLanguage);
        
        
        // corePoolSize : 线程池中的线程数
        // maximumPoolSize : 最大线程数
        // keepAliveTime : 等待新任务的最长时间
        // unit : 时间单位------与keepAliveTime构成keepAliveTime
        // workQueue : 保存任务请求队列，最大值:Integer.MAX_VALUE
        // threadFactory : 设置创建任务的参数
        // handler : 在默认的任务执行策略拒绝接收的时候的任务处理
        this.mExecutorHttpRequest = new PausableThreadPoolExecutor(5, 5, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>()
                ,new PriorityThreadFactory("ExecutorHttpRequest", android.os.Process.THREAD_PRIORITY_BACKGROUND)
                , new RejectedExecutionHandler() {
                    // A rejected task is cancelled, so its overridden cancel reports
                    // NC_REQUEST_SEND_FAILED to the request's callback before the rejection is
                    // logged.
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        if (r instanceof FutureTask) {
                            ((FutureTask< ? >)r).cancel(true);
                        }
                        VivaLog.e(fTag, "ExecutorHttpRequest.rejectedExecution.r = " + r);
                    }
                });
        
        // Same construction for uploads; its rejection handler mirrors the request pool's,
        // including the log text.
        this.mUploadHttpRequest = new PausableThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>()
                ,new PriorityThreadFactory("UploadHttpRequest", android.os.Process.THREAD_PRIORITY_BACKGROUND)
                , new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        if (r instanceof FutureTask) {
                            ((FutureTask< ? >)r).cancel(true);
                        }
                        VivaLog.e(fTag, "ExecutorHttpRequest.rejectedExecution.r = " + r);
                    }
                });
        this.mIsNetworkConnected = true;        // 默认网络是链接的
    }
    
    /**
     * Returns the shared instance and builds it on the first call; later calls ignore their
     * arguments.
     */
    public static NetworkManager getInstance(Context context, String appName, TryLoginProxy tryLoginProxy) {
        if (null == mNetManagerInstance) {
            mNetManagerInstance = new NetworkManager(context, appName, tryLoginProxy);
        }
        return mNetManagerInstance;
    }
    
    
    /**
     * Counts threads running requests plus tasks waiting in the request pool's queue. For example,
     * 5 active and 507 queued gives 512, which meets fMaxQueueSize, so both submit methods stop
     * executing new tasks at that point.
     */
    private int getQueueSize() {
        int httpRequestCount = mExecutorHttpRequest.getActiveCount() + mExecutorHttpRequest.getQueue().size();
        VivaLog.d(fTag, "httpRequestCount = " + httpRequestCount);
        return httpRequestCount;
    }
    
    /**
     * The new flag only affects tasks whose call() starts afterwards, because each callable checks
     * it when it begins running, not when it was queued.
     */
    public void onNetworkChanged(final boolean isNetworkConnected, final int apnType) {
        this.mIsNetworkConnected = isNetworkConnected;
        this.mCurrentApnType = apnType;
        VivaLog.d(fTag, "onNetworkChanged.mIsNetworkConnected = " + mIsNetworkConnected + ", mCurrentApnType = " + this.mCurrentApnType);
    }
    
    /**
     * http请求入口. 公共方法, 异步发送http请求.
     * 
     * @param request http请求对象
     */
    public void sendHttpRequest(VivaHttpRequest request) {
        // The task keeps the callable so that done() and cancel can reach the request and its
        // callback.
        HttpRequestTask task = new HttpRequestTask(new HttpRequestCallable(request));
        // At 512 or more pending requests the task is never executed. cancel(int) only delivers a
        // response carrying NC_REQUEST_QUEUE_FULLED to the callback and leaves the task state
        // alone.
        if (getQueueSize() >= fMaxQueueSize) {
            task.cancel(NC_REQUEST_QUEUE_FULLED);
        } else {
            mExecutorHttpRequest.execute(task);
        }
    }
    
    /**
     * http请求入口同步方法
     * sendHttpRequest(VivaHttpRequest request) 异步方法
     */
    public VivaHttpResponse getHttpResult(VivaHttpRequest request) throws IOException {
        // Runs on the caller's thread and bypasses the pools, the queue limit, retries and the
        // connectivity flag.
        return mHttpClient.send(request);
    }
    
    /**
     * getHttpResult(VivaHttpRequest request) 重载
     * @param cmwap 是否通过cmwap连接
     */
    public VivaHttpResponse getHttpResult(VivaHttpRequest request, boolean cmwap) throws IOException {
        return mHttpClient.send(request, cmwap);
    }
    
    public VivaHttpResponse getUploadHttpResult(VivaHttpRequest request, UploadCallback callback) throws IOException {
        // Synchronous upload used by UploadRequestCallable; the callback is handed through to the
        // client for the upload.
        return mHttpClient.sendImagesUpdate(request, callback);
    }
    
    /**
     * 销毁请求管理器
     * 
     */
    public void destroy() {
        VivaLog.d(fTag, "destroy");
        // Shuts down the request pool; tasks still queued are cancelled, so their callbacks
        // receive NC_REQUEST_SEND_FAILED.
        shutdownNow(mExecutorHttpRequest);
    }
    
    /**
     * 立即关闭执行器并取消尚未执行的任务
     * 
     * @param executor
     */
    private void shutdownNow(ThreadPoolExecutor executor) {
        // shutdownNow interrupts running tasks and returns the ones still queued. Each is an
        // HttpRequestTask submitted through execute, so the cast holds and its cancel override
        // reports to the callback.
        List<Runnable> list = executor.shutdownNow();
        VivaLog.e(fTag, "shutdownNow.list.size() = " + (list == null ? 0: list.size()));
        if (null != list) {
            for (Runnable r : list) {
                ((FutureTask< ? >)r).cancel(true);
            }
            list.clear();
        }
    }
    /**
     * 上传文件或者图片
     * 
     * @param request
     * @param callback
     */
    public void uploadFileRequest(VivaHttpRequest request, UploadCallback callback) {
        // Upload counterpart of sendHttpRequest: the callable also carries the progress callback
        // so a retry and a cancel can reach it.
        UploadRequestTask task = new UploadRequestTask(new UploadRequestCallable(request,callback));
        if (getQueueSize() >= fMaxQueueSize) {
            task.cancel(NC_REQUEST_QUEUE_FULLED);
        } else {
            mUploadHttpRequest.execute(task);
            // Recorded only after submission, so a queue-full refusal leaves the previously saved
            // task in place.
            saveUplaodTask  = task;
        }
    }
    
    /**
     * 取消文件上传
     */
    public void cancelUploadFileRequest() {
        // Removing first keeps a queued upload from ever starting. A running one is interrupted by
        // cancel(true), which also sets the upload callback's cancel flag. With no saved task,
        // remove finds nothing and the null check skips the cancel.
        mUploadHttpRequest.remove(saveUplaodTask);
        if (saveUplaodTask != null && !saveUplaodTask.isDone()) {
            saveUplaodTask.cancel(true);
        }
        saveUplaodTask = null;
    }
    
    /**
     * 异步http请求返回接口
     * 
     */
    public static interface OnHttpResponse
    {
        /**
         * http返回结果处理方法
         * 
         * @param response http返回数据
         */
        void onHttpResponse(VivaHttpResponse response);
    }
    
    /**
     * FutureTask whose done() hook turns each outcome of HttpRequestCallable into a callback, a
     * resend or an error code.
     */
    private class HttpRequestTask extends FutureTask<VivaHttpResponse> {
        
        private final HttpRequestCallable mCallable;
        
        private HttpRequestTask(Callable<VivaHttpResponse> callable) {
            super(callable);
            this.mCallable = (HttpRequestCallable)callable;
        }
        
        // 不管是正常的return 或者throw exception 都会调用这个方法
        @Override
        protected void done() {
            try {
                // done() runs after completion, so get() does not block; it rethrows a failure of
                // call() wrapped in ExecutionException, or throws CancellationException after a
                // cancel.
                VivaHttpResponse response = get();
                if (response != null && isCancelled() == false && mCallable.mRequest.getOnHttpResponse() != null) {
                    mCallable.mRequest.getOnHttpResponse().OnHttpCallback(response);
                }
            } catch (InterruptedException e) {
                VivaLog.e(fTag, "InterruptedException");
            } catch (ExecutionException e) {
                VivaLog.e(fTag, "ExecutionException");
                // A resend submits the same request object as a new task. Its counter was already
                // ticked in call(): with setRetryCount(2), the first failure is resent (1 < 2) and
                // the second is reported (2 < 2 is false).
                if (mCallable.mRequest.isCanRetry()) {
                    sendHttpRequest(mCallable.mRequest);
                } else {
                    // A socket timeout reports NC_NETWORK_TIMEOUT without touching task state.
                    // Other failures go through cancel(true), which reports
                    // NC_REQUEST_SEND_FAILED; super.cancel then changes nothing, because the task
                    // has already completed exceptionally.
                    if (e.getCause() instanceof SocketTimeoutException) {
                        cancel(NC_NETWORK_TIMEOUT);
                    } else {
                        cancel(true);
                    }
                }
            } catch (CancellationException e) {
                VivaLog.e(fTag, "CancellationException");
            }
        }
        
        /**
         * Each boolean cancel sends NC_REQUEST_SEND_FAILED to the callback before the state
         * changes, even when the task has already finished. This covers the rejection handler,
         * shutdownNow and done().
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            cancel(NC_REQUEST_SEND_FAILED);
            return super.cancel(mayInterruptIfRunning);
        }
        
        /**
         * 取消请求,回调事先注册的方法
         */
        private void cancel(int nativeStatusCode) {
            // Builds a response with no body and the given negative code. Because it does not
            // change the FutureTask state, it also serves the queue-full case for a task that
            // never ran.
            VivaLog.w(fTag, "cancel.nativeStatusCode = " + nativeStatusCode + ", " + this);
            if (mCallable.mRequest.getOnHttpResponse() != null) {
                mCallable.mRequest.getOnHttpResponse()
                        .OnHttpCallback(new VivaHttpResponse(null, nativeStatusCode, null));
            }
        }
        
        @Override
        public String toString() {
            StringBuffer sbuffer = new StringBuffer();
            sbuffer.append("HttpRequestTask [request = ").append(mCallable.mRequest).append("]");
            return sbuffer.toString();
        }
    }
    
    private class HttpRequestCallable implements Callable<VivaHttpResponse> {
        
        private final VivaHttpRequest mRequest;
        
        private HttpRequestCallable(VivaHttpRequest request) {
            this.mRequest = request;
        }
        
        @Override
        public VivaHttpResponse call() throws Exception {
            // A task queued while connected but started after a disconnect returns
            // NC_NETWORK_DISCONNECTED as a normal response, which done() forwards.
            if (mIsNetworkConnected) {
                // Counted before sending, so a failed attempt already counts toward the retry
                // budget checked in done().
                mRequest.tickRetryCount();
                return getHttpResult(mRequest, AndroidUtil.isNetworkConnectedByCmwap(mContext));

            } else {
                // 网络不可用
                return new VivaHttpResponse(null, NC_NETWORK_DISCONNECTED, null);
            }
            
        }
    }
    
    /**
     * Upload twin of HttpRequestTask; the difference is that cancelling also flags the upload
     * callback.
     */
    private class UploadRequestTask extends FutureTask<VivaHttpResponse> {
        private final UploadRequestCallable mCallable;
        
        private UploadRequestTask(Callable<VivaHttpResponse> callable) {
            super(callable);
            mCallable = (UploadRequestCallable)callable;

        }

        @Override
        protected void done() {
            try {
                VivaHttpResponse response = get();
                if (response != null && isCancelled() == false && mCallable.mRequest.getOnHttpResponse() != null) {
                    mCallable.mRequest.getOnHttpResponse().OnHttpCallback(response);
                }
            } catch (InterruptedException e) {
                VivaLog.e(fTag, "InterruptedException");
            } catch (ExecutionException e) {
                VivaLog.e(fTag, "ExecutionException");
                // The resubmitted task also replaces saveUplaodTask, so cancelUploadFileRequest
                // reaches the retry rather than the finished attempt.
                if (mCallable.mRequest.isCanRetry()) {
                    // A failed upload is retried through the upload pool with its progress callback.
                    uploadFileRequest(mCallable.mRequest, mCallable.getCallback());
                } else {
                    if (e.getCause() instanceof SocketTimeoutException) {
                        cancel(NC_NETWORK_TIMEOUT);
                    } else {
                        cancel(true);
                    }
                }
            } catch (CancellationException e) {
                VivaLog.e(fTag, "CancellationException");
            }
            
        }
        
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Sets the upload callback's cancel flag before reporting NC_REQUEST_SEND_FAILED. This
            // also happens on the non-retryable failure path in done().
            mCallable.getCallback().setCancel();
            cancel(NC_REQUEST_SEND_FAILED);
            return super.cancel(mayInterruptIfRunning);
        }
        
        /**
         * 取消请求,回调事先注册的方法
         */
        private void cancel(int nativeStatusCode) {
            VivaLog.w(fTag, "cancel.nativeStatusCode = " + nativeStatusCode + ", " + this);
            if (mCallable.mRequest.getOnHttpResponse() != null) {
                mCallable.mRequest.getOnHttpResponse()
                        .OnHttpCallback(new VivaHttpResponse(null, nativeStatusCode, null));
            }
        }
        
        @Override
        public String toString() {
            StringBuffer sbuffer = new StringBuffer();
            sbuffer.append("UploadRequestTask [request = ").append(mCallable.mRequest).append("]");
            return sbuffer.toString();
        }

    }
    
    /**
     * Holds the request and its upload callback; getCallback lets UploadRequestTask reach the
     * callback for retries and cancels.
     */
    private class UploadRequestCallable implements Callable<VivaHttpResponse> {
        
        private final VivaHttpRequest mRequest;
        private final UploadCallback mCallback;

        private UploadRequestCallable(VivaHttpRequest request, UploadCallback callback) {
            this.mRequest = request;
            this.mCallback = callback;
        }
        
        @Override
        public VivaHttpResponse call() throws Exception {
            // Same connectivity check and per-attempt tick as HttpRequestCallable, but sent
            // through the upload path with the progress callback.
            if (mIsNetworkConnected) {
                mRequest.tickRetryCount();
                return getUploadHttpResult(mRequest,mCallback);
            } else {
                // 网络不可用
                return new VivaHttpResponse(null, NC_NETWORK_DISCONNECTED, null);
            }
            
        }
        
        UploadCallback getCallback() {
            return mCallback;
        }
        
    }
    
    /**
     * 异步socket请求返回接口
     * 
     */
    public static interface OnSocketResponse<RspArgs>
    {
        /**
         * socket返回结果处理方法
         * 
         * @param isSuccess 网络是否正常
         * @param response socket返回数据
         */
        void onSocketResponse(boolean isSuccess, RspArgs response, int retCode);
    }
    
    /**
     * Tells callers whether a response code is one of the four negative codes this class produces
     * locally rather than a server status. For example, -104 gives true and 404 gives false.
     */
    public static boolean isNativeStatusCode(int errorCode) {
        if (NC_NETWORK_TIMEOUT == errorCode || NC_NETWORK_DISCONNECTED == errorCode
                || NC_REQUEST_SEND_FAILED == errorCode || NC_REQUEST_QUEUE_FULLED == errorCode) {
            return true;
        } else {
            return false;
        }
    }
    
    public static interface TryLoginProxy
    {
        void tryLogin();
    }
    
}
