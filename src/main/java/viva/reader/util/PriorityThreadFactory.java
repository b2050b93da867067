package viva.reader.util;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 创建带名字、以指定优先级（android.os.Process 的线程优先级）运行的线程
 */
public class PriorityThreadFactory implements ThreadFactory {

	private final String mName;
	private final int mPriority;
	private final AtomicInteger mNumber = new AtomicInteger();

	public PriorityThreadFactory(String name, int priority) {
		mName = name;
		mPriority = priority;
	}

	@Override
	public Thread newThread(final Runnable r) {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(mPriority);
				r.run();
			}
		}, mName + "-" + mNumber.getAndIncrement());
	}
}
