// Stand-in for Google datatransport's EventStoreConfig: the size limits of the event database.
package com.google.android.datatransport.runtime.scheduling.persistence;

public final class EventStoreConfig {
    private final long maxStorageSizeInBytes;
    private final int maxBlobByteSizePerRow;

    public EventStoreConfig(long maxStorageSizeInBytes, int maxBlobByteSizePerRow) {
        this.maxStorageSizeInBytes = maxStorageSizeInBytes;
        this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
    }

    /** The most payload bytes stored inline in one row. */
    public int getMaxBlobByteSizePerRow() {
        return maxBlobByteSizePerRow;
    }

    /** The most bytes the database may take. */
    public long getMaxStorageSizeInBytes() {
        return maxStorageSizeInBytes;
    }
}
