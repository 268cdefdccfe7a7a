/*
 * Three possible outcomes of a floating inventory lookup: the scanned serial matched nothing,
 * matched one item, or matched several. The type has no private constructor, so other subclasses
 * are possible.
 */
package evlaria.driver.model.result;

import androidx.annotation.NonNull;

import evlaria.content.floating_inventory.FloatingInventoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** What a scanned serial matched among the floating inventory. */
public abstract class FloatingInventoryScanResult {

    public static final class NotFound extends FloatingInventoryScanResult {
        @NonNull
        public final String serial;

        public NotFound(@NonNull String serial) {
            this.serial = serial;
        }
    }

    public static final class ItemFound extends FloatingInventoryScanResult {
        @NonNull
        public final FloatingInventoryItem item;

        public ItemFound(@NonNull FloatingInventoryItem item) {
            this.item = item;
        }
    }

    public static final class MultipleItemsFound extends FloatingInventoryScanResult {
        @NonNull
        private final List<FloatingInventoryItem> items;

        public MultipleItemsFound(@NonNull Collection<FloatingInventoryItem> items) {
            // The items are copied into a new ArrayList, so later changes to the caller's
            // collection do not show here. getItems returns that internal list itself, so changes
            // made through it do.
            this.items = new ArrayList<>(items);
        }

        @NonNull
        public List<FloatingInventoryItem> getItems() {
            return items;
        }
    }
}
