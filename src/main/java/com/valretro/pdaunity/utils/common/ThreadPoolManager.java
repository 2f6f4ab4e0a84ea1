/*
 * Holds one fixed-size executor for the whole process, created lazily, and lets callers submit
 * work to it.
 */
package com.valretro.pdaunity.utils.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the paged downloads that the scan screens run in parallel. The screens
 * wait for the pages on their own thread (CountDownLatch), never on a pool thread.
 */
public class ThreadPoolManager {
    /**
     * Twice the cores plus one, as the pool threads mostly wait on the network.
     */
    private static final int POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2 + 1;

    private final ExecutorService mExecutor;

    private ThreadPoolManager() {
        // Tasks beyond POOL_SIZE running at once wait in the executor's unbounded queue. Nothing
        // here shuts the pool down.
        mExecutor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    /**
     * The holder class is loaded, and the pool built, only on the first getInstance call. Class
     * initialization makes this thread-safe without locks.
     */
    private static class ThreadPoolManagerHolder {
        private static final ThreadPoolManager instance = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerHolder.instance;
    }

    /**
     * 提交任务，在线程池中执行
     */
    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
