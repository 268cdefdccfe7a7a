// Stand-in for Firebase Crashlytics' ImmutableList: a list of report parts that cannot be changed once made.
package com.google.firebase.crashlytics.internal.model;

import androidx.annotation.NonNull;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

public final class ImmutableList<E> extends AbstractList<E> implements RandomAccess {
    private final List<E> immutableList;

    private ImmutableList(List<E> list) {
        this.immutableList = list;
    }

    @NonNull
    public static <E> ImmutableList<E> from(@NonNull List<E> list) {
        return new ImmutableList<>(new ArrayList<>(list));
    }

    @Override
    public E get(int index) {
        return immutableList.get(index);
    }

    @Override
    public int size() {
        return immutableList.size();
    }
}
