package evlaria.driver.model.result;

import androidx.annotation.NonNull;

import evlaria.models.Inventory;

/** What scanning a waypoint's inventory did. */
public abstract class InventoryScanResult {

    /** The scanned item was counted. */
    public static final class Success extends InventoryScanResult {
        @NonNull
        private final Inventory inventory;

        public Success(@NonNull Inventory inventory) {
            this.inventory = inventory;
        }

        @NonNull
        public Inventory getInventory() {
            return inventory;
        }
    }

    /** No item of the waypoint has the scanned code. */
    public static final class NotFound extends InventoryScanResult {
        @NonNull
        public final String scanString;

        public NotFound(@NonNull String scanString) {
            this.scanString = scanString;
        }
    }

    /** Every unit of the scanned item was counted already. */
    public static final class AlreadyScanned extends InventoryScanResult {
        @NonNull
        public final Inventory inventory;

        public AlreadyScanned(@NonNull Inventory inventory) {
            this.inventory = inventory;
        }
    }

    /** The server did not take the count. */
    public static final class Failure extends InventoryScanResult {
        @NonNull
        public final String scanString;

        public Failure(@NonNull String scanString) {
            this.scanString = scanString;
        }
    }
}
