/*
 * Declares the read-only contract for a serializable inventory item: identity and owner ids,
 * BigDecimal pricing, several quantity counters, dimensions, scan and question state, and a tree
 * of sub-inventories reached through getSubInventory and flatten. Implementations must return
 * non-null notes, prices, SKU, group UUID, scan string and collections, while image, name,
 * assigned scan string and COC type may be null.
 */
package evlaria.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * Extending Serializable means each implementation's non-transient fields must themselves be
 * serializable for default Java serialization to succeed.
 */
public interface Inventory extends Serializable {

  String getTitle();
  long getInventoryId();
  @Nullable
  String getImage();
  @Nullable
  String getName();
  @NonNull
  String getNote();
  int getOriginalQuantity();
  @NonNull
  BigDecimal getPrice();
  int getQuantityBeforeChange();
  int getOriginalQuantityBeforeChange();
  long getParentInventoryId();
  int getLevel();
  int getSubItemsCount();
  int getRemainingSubItemsCount();
  @NonNull
  BigDecimal getPricingOnRejection();
  @NonNull
  BigDecimal getCost();
  @NonNull
  String getSku();
  int getCurrentQuantity();
  int getRemainingQuantity();
  int getRejectedQuantity();
  int getTargetQuantity();
  long getWayPointId();
  long getActionsConfigurationId();
  float getHeight();
  float getWidth();
  float getLength();
  float getWeight();
  @NonNull
  String getGroupUUID();
  long getId();
  @NonNull
  Set<Long> getDoneQuestionIds();
  long getTaskId();
  /**
   * The wildcard return types let implementations return lists of their own concrete subtype.
   */
  @NonNull
  List<? extends Inventory> flatten();
  @NonNull
  List<? extends Inventory> getSubInventory();
  boolean isQuestionDone(long questionId);
  boolean hasImage();
  boolean isPending();
  boolean hasActions();
  boolean isDropOffInventoryRejectedByPickupItem();
  boolean hasRemainingQty();
  boolean hasAnyAppliedQty();
  boolean isFullyApplied();
  boolean wasScanned();
  boolean isScannable();
  @Nullable
  String getAssignedScanString();
  boolean hasAssignedScan();
  boolean wasScannedOrHasAssignedScan();
  @NonNull
  String getExternalId();
  boolean hasSubInventory();
  boolean hasGroupUUID();
  boolean belongsToWayPoint();
  boolean isFullyAccepted();
  boolean isPartiallyAccepted();
  boolean isFullyRejected();
  boolean mustApprove();
  @NonNull
  String getScanString();
  boolean allSubInventoriesFullyApplied();
  boolean isRoot();
  @Nullable
  Integer getCOCType();
}
