/*
 * Runs an action's onExecute either on the calling thread or on a shared fixed pool of three
 * threads, and turns failures into listener callbacks. Both execute overloads end in executePri,
 * directly or through ActionRunnable on the pool. The pool and its factory are static, so every
 * action subclass shares the same three threads and queues behind them. A MessageException becomes
 * an onFail call with a string resource id, and any other exception is rethrown unchecked.
 */
package viva.reader.base;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import viva.reader.R;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseAction<T extends IAction.IResultListener> implements
		IAction<IAction.IResultListener> {
	public String TAG = getClass().getName();
	/**
	 * Read once when the pool is built in the static initializer; assigning a new value later does
	 * not resize the pool.
	 */
	public static int THREAD_COUNT = 3;
	private static ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(THREAD_COUNT);
	static {
		// The pool starts threads lazily on first use, so setting the factory here, before any
		// task runs, makes every pool thread come from ActionThreadFactory.
		threadPool.setThreadFactory(new ActionThreadFactory());
	}

	protected abstract void onExecute(Context context,
			Map<String, Object> map, final T resultListener)
			throws Exception;

	@Override
	public void execute(final Context context, final Map<String, Object> map,
			final IResultListener resultListener) {
		this.executePri(context, map, resultListener, false);
	}

	@Override
	public void execute(final Context context, final Map<String, Object> map,
			final IResultListener resultListener, final boolean runOnOtherThread) {
		if (runOnOtherThread) {
			// Returns at once; onExecute and any onFail callback then run on a pool thread, not on
			// the caller's thread.
			this.threadPool.execute(new ActionRunnable(this,context,map,resultListener));
			return;
		}
		// Without the flag the action runs synchronously, and the caller waits until onExecute
		// returns.
		this.executePri(context, map, resultListener, false);
	}

	/**
	 * Single place where onExecute is invoked and its exceptions are sorted; the boolean only
	 * marks which path called it and changes nothing here.
	 */
	public void executePri(final Context context, final Map<String, Object> map,
			final IResultListener resultListener, final boolean b) {
		try {
			this.onExecute(context, map, (T)resultListener);
		} catch (Exception ex) {
			if (ex instanceof MessageException) {
				// IResultListener extends IFailListener, so this check passes for any non-null
				// listener.
				if (resultListener != null
						&& resultListener instanceof IFailListener) {
					ex.printStackTrace();
					final int resID = ((MessageException) ex).getResID();
					// A resource id of -1 means the exception carried none, so the generic
					// network_disable string is reported instead.
					if (resID != -1) {
						resultListener.onFail(resID);
					} else {
						resultListener.onFail(R.string.network_disable);
					}
					return;
				}
				// With no listener a MessageException is only logged and swallowed, and the caller
				// hears nothing.
				ex.printStackTrace();
				return;
			}
			// On a pool thread this escapes run, ending that task with no callback to the
			// listener.
			throw new RuntimeException(ex);
		}
	}

	/** Runs one action on a pool thread. */
	static class ActionRunnable implements Runnable {
		private final BaseAction<?> action;
		private final Context context;
		private final Map<String, Object> map;
		private final IResultListener resultListener;

		ActionRunnable(BaseAction<?> action, Context context, Map<String, Object> map, IResultListener resultListener) {
			this.action = action;
			this.context = context;
			this.map = map;
			this.resultListener = resultListener;
		}

		@Override
		public void run() {
			action.executePri(context, map, resultListener, true);
		}
	}

	/** Names the pool's threads and keeps them in the background. */
	static class ActionThreadFactory implements ThreadFactory {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BaseAction-" + count.incrementAndGet());
			// One step below normal priority, so action work yields to normal-priority threads.
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	}
}
