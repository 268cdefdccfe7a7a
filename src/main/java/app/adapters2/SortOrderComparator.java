/*
 * Provides four orderings in one Comparator, chosen by kind: byte arrays, report file names, tasks
 * by priority and delivery blocks by start time. The shared static instances cover each kind, and
 * compare casts both arguments to the type its kind expects.
 */
package app.adapters2;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import evlaria.models.DeliveryBlock;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.TaskComparator;

import java.io.File;
import java.util.Comparator;

public final class SortOrderComparator implements Comparator {
    public final int kind;
    public static final SortOrderComparator byteArrays = new SortOrderComparator(0);
    public static final SortOrderComparator fileNames = new SortOrderComparator(1);
    public static final SortOrderComparator taskPriority = new SortOrderComparator(2);
    public static final SortOrderComparator blockStart = new SortOrderComparator(3);

    public SortOrderComparator(int kind){
        this.kind= kind;
    }
    @Override
    public final int compare(Object a, Object b) {
        switch (kind)
        {
            case 0:
            {
                // lexicographic comparison of byte arrays, nulls first
                byte[] left = (byte[]) a;
                byte[] right = (byte[]) b;
                if (left == right) {
                    return 0;
                }
                if (left == null) {
                    return -1;
                }
                if (right == null) {
                    return 1;
                }
                int common = Math.min(left.length, right.length);
                for (int i = 0; i < common; i++) {
                    if (left[i] != right[i]) {
                        // Bytes are signed, so a byte of 0x80 (-128) sorts before 0x01; the
                        // difference stays within -255 to 255 and cannot overflow.
                        return left[i] - right[i];
                    }
                }
                // With an equal common prefix the shorter array sorts first, e.g. {1,2} against
                // {1,2,3} gives -1.
                return left.length - right.length;
            }
            case 1:
            {
                // compares the fixed-length name prefixes of report files
                int prefixLength = CrashlyticsReportPersistence.EVENT_NAME_LENGTH;
                // A name shorter than the prefix length makes substring throw
                // StringIndexOutOfBoundsException.
                return ((File) a).getName().substring(0, prefixLength).compareTo(((File) b).getName().substring(0, prefixLength));
            }
            case 2:
                return TaskComparator.compareByPriority((Task) a, (Task)b);
            // Any kind other than 0 to 2 orders DeliveryBlocks; Long.compare avoids the overflow
            // that subtracting start times could cause.
            default:
                return Long.compare(((DeliveryBlock) a).getStartMs(), ((DeliveryBlock) b).getStartMs());
        }
    }
}
