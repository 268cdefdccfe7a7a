/*
 * Holds the pickup and drop-off cluster areas one cluster generation produced, along with an int
 * of flags. Both collections are set once at construction and exposed through getters.
 */
package evlaria.controllers.task;

import androidx.annotation.NonNull;

import evlaria.models.tasks.ClusterArea;

import java.util.Collection;
import java.util.Collections;

/**
 * The areas a ClusterCreator built. Bit 0 of the flags marks pickup areas, bit 4 drop-off areas.
 */
public class ClusterResult {

    /**
     * Read bit by bit: a value of 0x11 sets both bit 0 and bit 4, while 0x10 sets only bit 4.
     */
    public final int flags;
    @NonNull
    private final Collection<ClusterArea> pickupClusterAreas;
    @NonNull
    private final Collection<ClusterArea> dropOffClusterAreas;

    /**
     * Both area collections are Collections.emptyList(), which is immutable. A caller that adds to
     * them gets an UnsupportedOperationException.
     */
    public ClusterResult(int flags) {
        this(flags, Collections.emptyList(), Collections.emptyList());
    }

    /**
     * The collections are stored as given, not copied. The getters return the same references, so
     * later changes by the caller show through.
     */
    public ClusterResult(int flags, @NonNull Collection<ClusterArea> pickupClusterAreas,
                         @NonNull Collection<ClusterArea> dropOffClusterAreas) {
        this.flags = flags;
        this.pickupClusterAreas = pickupClusterAreas;
        this.dropOffClusterAreas = dropOffClusterAreas;
    }

    @NonNull
    public Collection<ClusterArea> getPickupClusterAreas() {
        return pickupClusterAreas;
    }

    @NonNull
    public Collection<ClusterArea> getDropOffClusterAreas() {
        return dropOffClusterAreas;
    }
}
