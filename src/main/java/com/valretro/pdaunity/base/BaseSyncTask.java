/*
 * Holds a start delay fixed at construction and applies it, together with the priority change,
 * each time run executes.
 */
package com.valretro.pdaunity.base;

import android.os.Process;

import com.valretro.pdaunity.utils.tools.Log;

/**
 * Base of the background sync jobs that run on a plain Thread. Subclasses call super.run() first:
 * it lowers the thread to background priority, so a sync never competes with the screen, and
 * waits out the start delay given to the constructor.
 */
public class BaseSyncTask implements Runnable {
    /**
     * 启动延时（毫秒），0 表示立即执行
     */
    private final long mDelay;

    public BaseSyncTask() {
        // No delay: run only lowers the thread priority.
        this(0);
    }

    /**
     * @param delay 启动延时（毫秒）
     */
    public BaseSyncTask(int delay) {
        // The int is widened to the long field. Zero or negative values skip the sleep entirely.
        this.mDelay = delay;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (mDelay > 0) {
            try {
                Thread.sleep(mDelay);
            } catch (InterruptedException e) {
                Log.e(getClass().getSimpleName() + " 等待被中断");
                // Restoring the interrupt flag lets subclass code after super.run() see the
                // interruption. The rest of the delay is skipped, not resumed.
                Thread.currentThread().interrupt();
            }
        }
    }
}
