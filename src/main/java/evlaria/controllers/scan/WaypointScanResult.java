package evlaria.controllers.scan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.InventoryItem;
import evlaria.models.Scan;

/** The outcome of a scan at a waypoint. */
public abstract class WaypointScanResult {

    /** The server recorded the scan; the item is the waypoint's item it matched, if any. */
    public static final class Success extends WaypointScanResult {
        @NonNull
        public final Scan scan;
        @Nullable
        public final InventoryItem item;

        public Success(@NonNull Scan scan, @Nullable InventoryItem item) {
            this.scan = scan;
            this.item = item;
        }
    }

    public static final class Failure extends WaypointScanResult {
        @NonNull
        public final String reason;

        public Failure(@NonNull String reason) {
            this.reason = reason;
        }
    }
}
