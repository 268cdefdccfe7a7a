package evlaria.content.inventory;

/** Puts another item in the place of one of a waypoint's items; the replace screen works on it. */
public interface InventoryReplacer {
}
