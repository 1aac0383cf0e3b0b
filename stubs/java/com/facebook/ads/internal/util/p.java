// Stand-in for the Audience Network SDK's internal util p: the thread factory of
// com.facebook.ads.internal.http.a's shared pool.
package com.facebook.ads.internal.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class p implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "ads-http-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
