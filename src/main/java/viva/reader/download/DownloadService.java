/*
 * Runs magazine downloads in the background. Callers send an intent through startService with a
 * type byte (ADD, START, PAUSE or REMOVE) and a Download, and onStartCommand routes each one to
 * its handler. One DownloadTask, created in onCreate and run on its own low-priority thread, works
 * through a queue of downloads; the service adds to, removes from or pauses entries in that queue
 * and records status changes through the download DAO. The task reports back through
 * DownloadCallback. handleDownloadResult then saves the state, sends it as a local broadcast on
 * DOWNLOAD_ACTION and posts toasts through the handler.
 */
package viva.reader.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import viva.reader.R;
import viva.reader.db.DAOFactory;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.util.CommonUtils;
import viva.reader.widget.ToastUtils;

public class DownloadService extends Service {
	private static final String className = DownloadService.class.getName();
	public static final byte ADD = 0x01;
	public static final byte START = 0x02;
	public static final byte PAUSE = 0x03;
	public static final byte REMOVE = 0x04;
	public static final String DOWNLOAD_ACTION = "download_action";

	ExecutorService executorService = Executors.newCachedThreadPool();
	Context context;

	DownloadTask downloadTask;
	
	public static final int MSG_WHAT_UPDATE_DB = 339;
	
	/**
	 * The handler belongs to the thread that creates the service, so showTost can be called from
	 * worker threads and the toast still appears on that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_UPDATE_DB:
				Bundle b = msg.getData();
				Toast.makeText(DownloadService.this, b.getString("msgStr") == null ? "" : b.getString("msgStr"), Toast.LENGTH_SHORT).show();
				break;	
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate() {
		// The task and its thread are set up before any start command arrives.
		initTask();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// addDownload and handleDownloadResult read this field, so they depend on a start command
		// having set it.
		context = getApplicationContext();
		// A null intent comes from a sticky restart; the service stays sticky.
		if (intent == null)
			return START_STICKY;

		// The default 0X7F matches no case, so an intent without a type does nothing.
		int type = intent.getIntExtra("type", 0X7F);
		Download download = intent.getParcelableExtra("download");
		
		switch (type) {
		case ADD:
			addDownload(download);
			break;
		case START:
			// START queues the download directly, with no existence check or insert as in ADD, and
			// then posts its current status to the DAO.
			downloadTask.addDownloadToStack(download);
			DAOFactory.getDownloadDAO().postUpdateDownload(download.getMagItem().getId(), download.getStatus());
			break;
		case PAUSE:
			pauseDownload(download);
			DAOFactory.getDownloadDAO().postUpdateDownload(download.getMagItem().getId(), download.getStatus());

			break;
		case REMOVE:
			ArrayList<Download> others = intent.getParcelableArrayListExtra("other");
			removeDownloads(others);
			break;
		default:
			break;
		}

		return super.onStartCommand(intent, flags, startId);
	}

	public static void startService(Context context, Download download,
			int type,ArrayList<Download> infos) {
		// ADD, START and PAUSE are counted as download tasks; REMOVE is not.
		if (REMOVE != type) {
			CommonUtils.getCommonInstance().countTask(context,
					CommonUtils.TaskType.task_download);
		}
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("download", download);
		intent.putExtra("type", type);
		// The extra list may be null; only the REMOVE branch reads it.
		intent.putParcelableArrayListExtra("other", infos);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		Intent intent = new Intent(context, DownloadService.class);
		context.stopService(intent);
	}

	/**
	 * Builds a minimal MagazineItem holding only the id and the vmag type, then goes through the
	 * ADD path.
	 */
	public static void startDownload(Context context, String id, int type) {
		MagazineItem item = new MagazineItem();
		item.setId(id);
		item.setVmagtype(type);
		DownloadService.startDownload(context, item);
	}

	public static void startDownload(Context context, MagazineItem magItem) {
		DownloadService.startService(context, new Download(magItem),
				DownloadService.ADD,null);
	}

	/**
	 * The null check keeps this to one task and one worker thread per service instance.
	 */
	private void initTask() {
		if (downloadTask == null) {
			downloadTask = new DownloadTask(new DownloadCallback() {
				@Override
				public void onFinishDownload(Download download) {
					handleDownloadResult(download,true);
				}
				
				@Override
				public void onDownloadResult(Download download) {
					handleDownloadResult(download,false);
				
				}

				@Override
				public void onStart(Download download) {
					DAOFactory.getDownloadDAO().updateDownload(download);

				}

			});

			Thread thread = new Thread() {

				@Override
				public void run() {
					downloadTask.run();
				}

			};
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}

	}

	private void pauseDownload(Download download) {
		if (downloadTask != null) {
			// Any status except 11 becomes 102. For example, a download at status 5 leaves here at
			// 102, while one at 11 keeps 11.
			if (download.getStatus() != 11) {
				download.setStatus((byte) 102);
			}
			if (downloadTask.getCurrentDownload() != null
					&& download.equals(downloadTask.getCurrentDownload())) {
				Download d = downloadTask.getCurrentDownload();
				d.setStatus(download.getStatus());
			} else {
				downloadTask.removeDownloadInStack(download);
			}

		}

	}
	
	 /**
	  * For each given download: its status is set to 102, its stored record is deleted by magazine
	  * id, and it is removed from the task's queue.
	  */
	 private void removeDownloads(final ArrayList<Download> downloads){
		 new Thread(){
				public void run() {
					// Runs off the main thread. Only the removed items are taken off the queue.
					for (Download down : downloads) {
						down.setStatus((byte) 102);
					   DAOFactory.getDownloadDAO().deleteDownload(down.getMagItem().getId());
					   downloadTask.removeDownloadInStack(down);
				}
			}
		}.start();
		
	   
     }

	/**
	 * The loading dialog shows at once, while the database check and queueing happen on a new
	 * thread. A download with no stored record is saved with status 102; since 102 is not below
	 * 100, it is stored but not queued by this call. An existing one is queued only if the status
	 * it carries is below 100.
	 */
	private void addDownload(final Download download) {
		ToastUtils.instance().showLoadingDialog(context);
		Thread t = new Thread() {
			public void run() {

				if (!DAOFactory.getDownloadDAO().isExist(download.getMagItem().getId())) {
					download.setStatus((byte) 102);
					DAOFactory.getDownloadDAO().addDownload(download);
				}
				byte status = download.getStatus();
				if (downloadTask != null) {
					if (status < 100) {

						downloadTask.addDownloadToStack(download);

					}
				}
			};
		};
		t.start();
	}

	/**
	 * Sends the text to the handler as msgStr, so the toast is shown on the handler's thread
	 * whatever thread calls this.
	 */
	public void showTost(String text) {
		Message msg = Message.obtain();
		msg.what = MSG_WHAT_UPDATE_DB;
		Bundle b = new Bundle();
		b.putString("msgStr", text);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	/**
	 * Broadcasts the download state; when isErr is set, the download is first saved
	 * and its message status is handled.
	 */
	final void handleDownloadResult(final Download nDownload,boolean isErr) {
		// isErr is true for local status changes that come through onFinishDownload; progress
		// reports arrive with false and skip saving.
		if(isErr){
			DAOFactory.getDownloadDAO().updateDownload(nDownload);
			
			switch (nDownload.getMsgStatus()) {
			case 11:
				// Message status 11 returns before the broadcast and any toast.
				return;
			case 12:
				showTost(context.getString(R.string.error_free_space_lack));
				break;
			case 14:
				// Message status 14 drops the stored record for this magazine but still broadcasts
				// below.
				DAOFactory.getDownloadDAO().deleteDownload(nDownload.getMagItem().getId());
				break;
			default:
				break;
			}
		
		}
		
		Intent intent = new Intent();
		intent.setAction(DOWNLOAD_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("download", nDownload);
		// Listeners registered for DOWNLOAD_ACTION get the whole Download in the "download" extra.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		
		// Status 103 shows the finish toast with brand name and caption; status 104 shows the
		// add-failed toast.
		if(nDownload.getStatus() == 103){
			showTost(nDownload.getMagItem().getBrandname()+" "+nDownload.getMagItem().getCatpion()+context.getString(R.string.download_finish));
		}else if (nDownload.getStatus() == 104){
			showTost(context.getString(R.string.download_add_failed));
		}

	}

	@Override
	public void onDestroy() {
		// Each queued download is saved with status 102 before the queue is cleared. The running
		// one is set to 102 and the task's mRunning flag is cleared. Any exception is swallowed so
		// that super.onDestroy still runs.
		try {
			for (Download download : downloadTask.getDownloadQueue()) {
				download.setStatus((byte) 102);
				DAOFactory.getDownloadDAO().updateDownload(download);
			}
			downloadTask.getDownloadQueue().clear();
			if (downloadTask != null && downloadTask.getCurrentDownload() != null) {
				downloadTask.getCurrentDownload().setStatus((byte) 102);
				downloadTask.mRunning = false;
			}
		} catch (Exception e) {
		}
		
		super.onDestroy();
	}


	/**
	 * Splits the task's status reports: a download just taken up (status 100) goes to onStart,
	 * other local changes (finish, failure, file checks) to onFinishDownload, progress to
	 * onDownloadResult.
	 */
	abstract static class DownloadCallback implements DownloadTask.DownloadListener {
		public abstract void onStart(Download download);

		public abstract void onFinishDownload(Download download);

		public abstract void onDownloadResult(Download download);

		@Override
		public void onStatusChanged(Download download, boolean isLocalChange) {
			if (!isLocalChange) {
				onDownloadResult(download);
			} else if (download.getStatus() == 100) {
				onStart(download);
			} else {
				onFinishDownload(download);
			}
		}
	}
}
