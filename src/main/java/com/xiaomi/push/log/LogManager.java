package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the push SDK's log tasks one after another on a background thread: a task builds its part
 * (buildArchive), then onFinished may queue further tasks, such as the upload of a built archive.
 */
public class LogManager {

	final Context context;
	final List<BaseTask> pendingTasks = new ArrayList<>();
	/**
	 * One thread, so tasks never overlap and run in the order they were queued.
	 */
	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

	public LogManager(Context context) {
		// The application context is kept, so the manager holds no activity.
		this.context = context.getApplicationContext();
	}

	/** Runs the queued tasks after the delay, each task's buildArchive before its onFinished. */
	void processPendingTasks(long delayMillis) {
		mExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				List<BaseTask> tasks;
				// Take a copy and clear it under the lock. Tasks queued while this run goes on,
				// for example by onFinished, wait for the next processPendingTasks call.
				synchronized (pendingTasks) {
					tasks = new ArrayList<>(pendingTasks);
					pendingTasks.clear();
				}
				// If a task throws, the rest of this copy do not run, and they are not put back in
				// the queue.
				for (BaseTask task : tasks) {
					task.buildArchive();
					task.onFinished();
				}
			}
		}, delayMillis, TimeUnit.MILLISECONDS);
	}

	/** One step of the log work. */
	abstract class BaseTask {
		public abstract void buildArchive();

		public abstract void onFinished();
	}

	/**
	 * Upload of an archive with its title and description. The push service that receives logs is
	 * not reachable from this build, so the archive stays in the log cache folder.
	 */
	class UploadTask extends BaseTask {
		final String title;
		final String description;
		final File file;
		final boolean forceUpload;

		UploadTask(String title, String description, File file, boolean forceUpload) {
			this.title = title;
			this.description = description;
			this.file = file;
			this.forceUpload = forceUpload;
		}

		@Override
		public void buildArchive() {
		}

		@Override
		public void onFinished() {
		}
	}
}
