/*
 * Runs submitted tasks on one static pool of five threads; further tasks wait in its queue until a
 * thread is free.
 */
package com.torsavio.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池
 */
public class ThreadPoolHelper {
	private static final ExecutorService pool = Executors.newFixedThreadPool(5);

	public static void excute(Runnable runnable) {
		pool.execute(runnable);
	}
}
