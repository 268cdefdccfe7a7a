// Stand-in for Play services base's executor factory (zam).
package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface zam {
    ExecutorService zaa(int size, int priority);

    ExecutorService zaa(int size, ThreadFactory factory, int priority);

    ExecutorService zaa(ThreadFactory factory, int priority);
}
