/*
 * A Handler bound to the main looper that holds its owner only through a weak reference.
 * getOuterInstance returns null once the owner has been collected, so every caller must check for
 * null before using it.
 */
package com.galvoria.client.util.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/** A main-thread handler that does not keep its owner alive. */
public class StaticHandlerWrapper<T> extends Handler {
    @NonNull
    private final WeakReference<T> outerInstance;

    public StaticHandlerWrapper(@NonNull T outerInstance) {
        super(Looper.getMainLooper());
        this.outerInstance = new WeakReference<>(outerInstance);
    }

    @Nullable
    public T getOuterInstance() {
        return outerInstance.get();
    }
}
