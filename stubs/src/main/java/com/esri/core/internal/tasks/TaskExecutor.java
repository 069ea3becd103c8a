/*
 * Stand-in for the SDK's task executors, written from their uses in this repository: the
 * asynchronous calls of the tasks (executor) and of the local tables (pool) run on these. Their
 * threads are daemons, so they never keep a program alive.
 */
package com.esri.core.internal.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class TaskExecutor {

	private static final ThreadFactory DAEMONS = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "task");
			t.setDaemon(true);
			return t;
		}
	};

	public static final ExecutorService executor = Executors.newCachedThreadPool(DAEMONS);

	public static final ExecutorService pool = Executors.newCachedThreadPool(DAEMONS);

	private TaskExecutor() {
	}
}
