// Stand-in for Play services measurement's executor factory (zzkc).
package com.google.android.gms.internal.measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface zzkc {
    ExecutorService zaa(int size, ThreadFactory factory, int priority);
}
