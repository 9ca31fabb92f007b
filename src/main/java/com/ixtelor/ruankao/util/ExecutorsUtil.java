/*
 * Holds one cached thread pool behind a lazily created instance; DatabaseInitUtil sends its init
 * and update work here so it runs off the caller's thread.
 */
package com.ixtelor.ruankao.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorsUtil {
    private static ExecutorService mCachedThreadExecutor;
    private static ExecutorsUtil mInstance;

    private ExecutorsUtil() {
        // Created with the first instance; the cached pool starts threads as tasks need them and
        // reuses idle ones.
        mCachedThreadExecutor = Executors.newCachedThreadPool(); //建立线程池
    }

    public static ExecutorsUtil getInstance() { //获得一个静态对象，让全部的线程同享；
        if (mInstance == null) {
            mInstance = new ExecutorsUtil();
        }

        return mInstance;
    }

    public void execute(Runnable runnable) { //在线程池中执行任务；
        // A null runnable is only logged and dropped, without throwing.
        if (mCachedThreadExecutor == null || runnable == null) {
            LogToFile.debug("ExecutorsUtil", "mCachedThreadExecutor or runnable is null");
            return;
        }

        mCachedThreadExecutor.execute(runnable);
    }
}
