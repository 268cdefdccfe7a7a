/*
 * Parses one waypoint inventory item and, recursively, its sub items into a tree whose depth is
 * kept in level, then answers quantity, scan and question-state queries about it. Most fields are
 * fixed at parse time; currentQuantity, scanned and the done question ids change later through
 * setQuantity, setAsScanned and markQuestionDone. The quantity checks all combine
 * originalQuantity, currentQuantity and rejectedQuantity. The sub-item checks walk subInventory
 * either one level deep (getSubItemsCount, getRemainingSubItemsCount) or through the whole tree
 * (flatten, allSubInventoriesFullyApplied).
 */
package evlaria.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An inventory item of a waypoint, parsed from the server's waypoint inventory JSON. Sub items
 * come from "sub_inventory" and sit one level below their parent.
 */
public class InventoryItem implements Inventory {

    private final long id;
    private final long inventoryId;
    private final long taskId;
    private final long wayPointId;
    /**
     * Zero means the item has no parent, which isRoot relies on; it is read from JSON and not
     * derived from level.
     */
    private final long parentInventoryId;
    private final long actionsConfigurationId;
    private final int level;
    @Nullable
    private final String name;
    private final String title;
    @Nullable
    private final String image;
    @NonNull
    private final String note;
    @NonNull
    private final String sku;
    @NonNull
    private final String externalId;
    @NonNull
    private final String scanString;
    @Nullable
    private final String assignedScanString;
    @NonNull
    private final String groupUUID;
    private final int originalQuantity;
    /**
     * Snapshots taken at parse time, so the parsed values can still be read after setQuantity has
     * changed the current quantity.
     */
    private final int quantityBeforeChange;
    private final int originalQuantityBeforeChange;
    /**
     * The one mutable quantity: it starts as the parsed value and only setQuantity changes it.
     */
    private int currentQuantity;
    private final int rejectedQuantity;
    @NonNull
    private final BigDecimal price;
    @NonNull
    private final BigDecimal pricingOnRejection;
    @NonNull
    private final BigDecimal cost;
    private final float height;
    private final float width;
    private final float length;
    private final float weight;
    private final boolean pending;
    private final boolean scannable;
    private boolean scanned;
    private final boolean mustApprove;
    private final boolean hasActions;
    private final boolean dropOffRejectedByPickupItem;
    @Nullable
    private final Integer cocType;
    @NonNull
    private final Set<Long> doneQuestionIds = new HashSet<>();
    @NonNull
    private final List<InventoryItem> subInventory = new ArrayList<>();

    public InventoryItem(@NonNull JSONObject json) {
        // Top-level items start at level 0; the private constructor adds one for each nesting
        // step.
        this(json, 0);
    }

    private InventoryItem(@NonNull JSONObject json, int level) {
        id = json.optLong("id");
        inventoryId = json.optLong("inventory_id");
        taskId = json.optLong("task_id");
        wayPointId = json.optLong("way_point_id");
        parentInventoryId = json.optLong("parent_task_inventory_id");
        actionsConfigurationId = json.optLong("actions_configuration_id");
        this.level = level;
        name = optText(json, "name");
        // When "title" is absent the name is used, or an empty string when the name is null.
        title = json.optString("title", name == null ? "" : name);
        image = optText(json, "image");
        note = json.optString("note");
        sku = json.optString("sku");
        externalId = json.optString("external_id");
        scanString = json.optString("scan_string");
        assignedScanString = optText(json, "assigned_scan_string");
        groupUUID = json.optString("group_uuid");
        // "original_quantity" falls back to "quantity", and "quantity" falls back to the original,
        // so {"quantity":3} gives 3 and 3, while {"original_quantity":5,"quantity":2} gives 5 and
        // 2.
        originalQuantity = json.optInt("original_quantity", json.optInt("quantity"));
        currentQuantity = json.optInt("quantity", originalQuantity);
        quantityBeforeChange = currentQuantity;
        originalQuantityBeforeChange = originalQuantity;
        rejectedQuantity = json.optInt("rejected_quantity");
        price = decimal(json, "price");
        pricingOnRejection = decimal(json, "pricing_on_rejection");
        cost = decimal(json, "cost");
        height = (float) json.optDouble("height", 0);
        width = (float) json.optDouble("width", 0);
        length = (float) json.optDouble("length", 0);
        weight = (float) json.optDouble("weight", 0);
        pending = json.optBoolean("pending", false);
        scannable = json.optBoolean("scan_must_be_performed", false);
        scanned = json.optBoolean("scanned", false);
        mustApprove = json.optBoolean("must_approve", false);
        hasActions = json.optBoolean("has_actions", false);
        dropOffRejectedByPickupItem = json.optBoolean("rejected_by_pickup", false);
        // Null when the key is missing or holds JSON null; other values that are not numbers
        // become 0 through optInt.
        cocType = json.isNull("coc_type") ? null : json.optInt("coc_type");
        JSONArray done = json.optJSONArray("done_question_ids");
        if (done != null) {
            for (int i = 0; i < done.length(); i++) {
                // Ids go into a set, so a repeated id in the array is kept once.
                doneQuestionIds.add(done.optLong(i));
            }
        }
        JSONArray subs = json.optJSONArray("sub_inventory");
        if (subs != null) {
            // Each object entry becomes a child one level deeper, parsed recursively with the same
            // rules; entries that are not objects are skipped.
            for (int i = 0; i < subs.length(); i++) {
                JSONObject sub = subs.optJSONObject(i);
                if (sub != null) {
                    subInventory.add(new InventoryItem(sub, level + 1));
                }
            }
        }
    }

    @Nullable
    private static String optText(@NonNull JSONObject json, @NonNull String key) {
        // Returns null both when the key is missing and when it holds JSON null, so callers can
        // tell an unset value from text.
        return json.isNull(key) ? null : json.optString(key);
    }

    @NonNull
    private static BigDecimal decimal(@NonNull JSONObject json, @NonNull String key) {
        String value = json.optString(key);
        // Missing, null and empty values give zero, as does text BigDecimal cannot parse; "12.50"
        // becomes 12.50 with its scale kept.
        if (json.isNull(key) || value.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public long getInventoryId() {
        return inventoryId;
    }

    @Nullable
    @Override
    public String getImage() {
        return image;
    }

    @Nullable
    @Override
    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String getNote() {
        return note;
    }

    @Override
    public int getOriginalQuantity() {
        return originalQuantity;
    }

    @NonNull
    @Override
    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public int getQuantityBeforeChange() {
        return quantityBeforeChange;
    }

    @Override
    public int getOriginalQuantityBeforeChange() {
        return originalQuantityBeforeChange;
    }

    @Override
    public long getParentInventoryId() {
        return parentInventoryId;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getSubItemsCount() {
        // Counts direct children only, not deeper descendants.
        return subInventory.size();
    }

    @Override
    public int getRemainingSubItemsCount() {
        // Only direct children are checked; a child counts while it still has quantity left, so
        // two children with remaining quantities 0 and 3 give 1.
        int count = 0;
        for (InventoryItem item : subInventory) {
            if (!item.isFullyApplied()) {
                count++;
            }
        }
        return count;
    }

    @NonNull
    @Override
    public BigDecimal getPricingOnRejection() {
        return pricingOnRejection;
    }

    @NonNull
    @Override
    public BigDecimal getCost() {
        return cost;
    }

    @NonNull
    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public int getCurrentQuantity() {
        return currentQuantity;
    }

    public void setQuantity(int quantity) {
        // Only the current quantity changes; the before-change snapshots and the rejected quantity
        // stay as parsed.
        currentQuantity = quantity;
    }

    /**
     * The quantity neither delivered nor rejected yet.
     */
    @Override
    public int getRemainingQuantity() {
        // Example: original 5, current 2 and rejected 1 give 2; current 5 with rejected 1 would
        // give -1, which is clamped to 0.
        return Math.max(0, originalQuantity - currentQuantity - rejectedQuantity);
    }

    @Override
    public int getRejectedQuantity() {
        return rejectedQuantity;
    }

    /**
     * The quantity still expected: the original one less what was rejected.
     */
    @Override
    public int getTargetQuantity() {
        // Not clamped: original 5 with rejected 1 gives 4.
        return originalQuantity - rejectedQuantity;
    }

    @Override
    public long getWayPointId() {
        return wayPointId;
    }

    @Override
    public long getActionsConfigurationId() {
        return actionsConfigurationId;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getLength() {
        return length;
    }

    @Override
    public float getWeight() {
        return weight;
    }

    @NonNull
    @Override
    public String getGroupUUID() {
        return groupUUID;
    }

    @Override
    public long getId() {
        return id;
    }

    @NonNull
    @Override
    public Set<Long> getDoneQuestionIds() {
        // Returns the live set that markQuestionDone adds to, not a copy.
        return doneQuestionIds;
    }

    @Override
    public long getTaskId() {
        return taskId;
    }

    /**
     * This item followed by all its sub items, depth first.
     */
    @NonNull
    @Override
    public List<InventoryItem> flatten() {
        // Pre-order: for a parent A with children B (which has a child C) and D, the result is A,
        // B, C, D.
        List<InventoryItem> items = new ArrayList<>();
        items.add(this);
        for (InventoryItem sub : subInventory) {
            items.addAll(sub.flatten());
        }
        return items;
    }

    @NonNull
    @Override
    public List<InventoryItem> getSubInventory() {
        // The live child list; changing it changes the counts and tree walks above.
        return subInventory;
    }

    @Override
    public boolean isQuestionDone(long questionId) {
        return doneQuestionIds.contains(questionId);
    }

    public void markQuestionDone(long questionId) {
        doneQuestionIds.add(questionId);
    }

    @Override
    public boolean hasImage() {
        // An empty string counts as no image.
        return image != null && !image.isEmpty();
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public boolean hasActions() {
        return hasActions;
    }

    @Override
    public boolean isDropOffInventoryRejectedByPickupItem() {
        return dropOffRejectedByPickupItem;
    }

    @Override
    public boolean hasRemainingQty() {
        return getRemainingQuantity() > 0;
    }

    @Override
    public boolean hasAnyAppliedQty() {
        // True once anything was delivered or rejected, even if some quantity remains.
        return currentQuantity > 0 || rejectedQuantity > 0;
    }

    @Override
    public boolean isFullyApplied() {
        // Also true for an item whose original quantity is 0, since nothing remains for it.
        return !hasRemainingQty();
    }

    @Override
    public boolean wasScanned() {
        return scanned;
    }

    public void setAsScanned() {
        // One-way; nothing in this class clears the flag.
        scanned = true;
    }

    @Override
    public boolean isScannable() {
        return scannable;
    }

    @Nullable
    @Override
    public String getAssignedScanString() {
        return assignedScanString;
    }

    @Override
    public boolean hasAssignedScan() {
        // An empty assigned scan string counts as not assigned.
        return assignedScanString != null && !assignedScanString.isEmpty();
    }

    @Override
    public boolean wasScannedOrHasAssignedScan() {
        return wasScanned() || hasAssignedScan();
    }

    @NonNull
    @Override
    public String getExternalId() {
        return externalId;
    }

    @Override
    public boolean hasSubInventory() {
        return !subInventory.isEmpty();
    }

    @Override
    public boolean hasGroupUUID() {
        return !groupUUID.isEmpty();
    }

    @Override
    public boolean belongsToWayPoint() {
        // A waypoint id of 0 means the item is not tied to a waypoint.
        return wayPointId != 0;
    }

    @Override
    public boolean isFullyAccepted() {
        // A partial rejection, such as current 4 of 5 with 1 rejected, is not fully accepted.
        return currentQuantity == originalQuantity && rejectedQuantity == 0;
    }

    @Override
    public boolean isPartiallyAccepted() {
        // Rejections are ignored, so current 2 of 5 is partial whatever was rejected; 0 or the
        // full amount is not partial.
        return currentQuantity > 0 && currentQuantity < originalQuantity;
    }

    @Override
    public boolean isFullyRejected() {
        // Requires a positive original quantity, so an item with nothing ordered is not reported
        // as fully rejected.
        return originalQuantity > 0 && rejectedQuantity == originalQuantity;
    }

    @Override
    public boolean mustApprove() {
        return mustApprove;
    }

    @NonNull
    @Override
    public String getScanString() {
        return scanString;
    }

    @Override
    public boolean allSubInventoriesFullyApplied() {
        // Checks every descendant, not only direct children; an item with no sub items returns
        // true.
        for (InventoryItem sub : subInventory) {
            if (!sub.isFullyApplied() || !sub.allSubInventoriesFullyApplied()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isRoot() {
        // Decided by the parent id read from JSON, not by level.
        return parentInventoryId == 0;
    }

    @Nullable
    @Override
    public Integer getCOCType() {
        return cocType;
    }
}
