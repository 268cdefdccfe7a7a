/*
 * Turns one JSON stop of a task into an object holding its status, coordinates, address,
 * customers, inventory, notes and answered questions. The constructor reads every field once and
 * falls back to defaults for missing keys. After that, only the status, cluster type, paid flag,
 * notes, done questions and local note counter change. Getters hand out the live customer,
 * inventory and note lists, so a caller that adds to them changes the waypoint itself. Done
 * questions are the exception: they come back as a copy made under a lock.
 */
package evlaria.models.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.Customer;
import evlaria.models.DoneQuestion;
import evlaria.models.InventoryItem;
import evlaria.models.NoteData;
import evlaria.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One stop of a task, parsed from an item of the task's "way_points" array.
 */
public class Waypoint implements Serializable {

    /**
     * Status codes; isStarted, isCheckedIn and isDone compare the stored status with these, and
     * setStatus accepts any int without checking it is one of them.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_CHECKED_IN = 2;
    public static final int STATUS_DONE = 3;

    private final long id;
    private final long taskId;
    private int status;
    private final double lat;
    private final double lng;
    @Nullable
    private final String address;
    @Nullable
    private final String addressSecondLine;
    @Nullable
    private final String phone;
    @Nullable
    private final Customer customer;
    @NonNull
    private final List<Customer> extraCustomers = new ArrayList<>();
    private final boolean flagged;
    private final boolean ignoreAutoCheckout;
    private final boolean mustApproveInventory;
    private final long scheduledAt;
    @Nullable
    private final Integer pickupDropOffOption;
    private int clusterType;
    private boolean paid;
    @NonNull
    private final List<InventoryItem> inventories = new ArrayList<>();
    @NonNull
    private final List<NoteData> notes = new CopyOnWriteArrayList<>();
    @NonNull
    private final Set<DoneQuestion> doneQuestions = new HashSet<>();
    private long localNoteIdCounter;

    public Waypoint(@NonNull JSONObject json, long taskId) {
        this.id = json.optLong("id");
        // A "task_id" in the JSON wins; the passed taskId is used only when that key is missing or
        // not a number.
        this.taskId = json.optLong("task_id", taskId);
        this.status = json.optInt("status", STATUS_PENDING);
        // Missing coordinates become 0, which cannot be told apart from a real zero latitude or
        // longitude.
        this.lat = json.optDouble("lat", 0);
        this.lng = json.optDouble("lng", 0);
        // isNull is true both for a missing key and for a JSON null, so either case gives null
        // rather than the text optString would return for a JSON null.
        this.address = json.isNull("address") ? null : json.optString("address");
        this.addressSecondLine = json.isNull("address_second_line") ? null : json.optString("address_second_line");
        this.phone = json.isNull("phone") ? null : json.optString("phone");
        JSONObject customerJson = json.optJSONObject("customer");
        // Only a JSON object yields a customer; a missing key or any other value type leaves it
        // null.
        this.customer = customerJson == null ? null : new Customer(customerJson);
        JSONArray extra = json.optJSONArray("extra_customers");
        if (extra != null) {
            for (int i = 0; i < extra.length(); i++) {
                JSONObject item = extra.optJSONObject(i);
                // Entries that are not objects are skipped, so a position in extraCustomers need
                // not match the position in the JSON array.
                if (item != null) {
                    extraCustomers.add(new Customer(item));
                }
            }
        }
        this.flagged = json.optBoolean("flagged", false);
        this.ignoreAutoCheckout = json.optBoolean("ignore_auto_checkout", false);
        this.mustApproveInventory = json.optBoolean("must_approve_inventory", false);
        // A missing or null "scheduled_at" becomes 0, which hasScheduledAt reads as not scheduled;
        // otherwise the server's date string goes through TimeUtil.
        this.scheduledAt = json.isNull("scheduled_at") ? 0 : TimeUtil.getTimeFromServerDateString(json.optString("scheduled_at"));
        // Kept as a nullable Integer so that "not given" stays distinct from option 0.
        this.pickupDropOffOption = json.isNull("pickup_dropoff_option") ? null : json.optInt("pickup_dropoff_option");
        JSONArray inventory = json.optJSONArray("inventory");
        if (inventory != null) {
            for (int i = 0; i < inventory.length(); i++) {
                JSONObject item = inventory.optJSONObject(i);
                if (item != null) {
                    inventories.add(new InventoryItem(item));
                }
            }
        }
        JSONArray notesJson = json.optJSONArray("notes");
        if (notesJson != null) {
            for (int i = 0; i < notesJson.length(); i++) {
                JSONObject note = notesJson.optJSONObject(i);
                if (note != null) {
                    // The note type is looked up from the note's numeric "type" and the author
                    // from "user_id"; a missing key reads as 0.
                    notes.add(new NoteData(note, evlaria.models.enums.NoteType.getById(note.optInt("type")), note.optLong("user_id")));
                }
            }
        }
        JSONArray done = json.optJSONArray("done_questions");
        // The null check sits in the loop condition, so a missing "done_questions" array simply
        // runs no iterations.
        for (int i = 0; done != null && i < done.length(); i++) {
            JSONObject item = done.optJSONObject(i);
            if (item != null) {
                // Each done question is tied to this waypoint's id, which is already set by this
                // point; the set drops duplicates as judged by DoneQuestion's equality.
                doneQuestions.add(new DoneQuestion(item.optLong("question_id"), item.optLong("task_inventory_id"), id));
            }
        }
    }

    public long getId() {
        return id;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isStarted() {
        return status == STATUS_STARTED;
    }

    public boolean isCheckedIn() {
        return status == STATUS_CHECKED_IN;
    }

    public boolean isDone() {
        return status == STATUS_DONE;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * The address with its second line, when there is one.
     */
    @Nullable
    public String getExtendedAddress() {
        // An empty or null first line is returned as is, so the second line never appears on its
        // own. Example: "Main St 1" with "Apt 4" gives "Main St 1, Apt 4".
        if (address == null || address.isEmpty()) {
            return address;
        }
        if (addressSecondLine == null || addressSecondLine.isEmpty()) {
            return address;
        }
        return address + ", " + addressSecondLine;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public Customer getCustomer() {
        return customer;
    }

    @NonNull
    public String getCustomerName() {
        // Returns "" rather than null when the stop has no customer.
        return customer != null ? customer.getName() : "";
    }

    @NonNull
    public List<Customer> getExtraCustomers() {
        return extraCustomers;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isIgnoreAutoCheckout() {
        return ignoreAutoCheckout;
    }

    public boolean isMustApproveInventory() {
        return mustApproveInventory;
    }

    public boolean hasScheduledAt() {
        return scheduledAt > 0;
    }

    /**
     * Epoch milliseconds, 0 when not scheduled.
     */
    public long getScheduledAt() {
        return scheduledAt;
    }

    /**
     * 0 pickup, 1 drop-off, 2 both, null when not given.
     */
    @Nullable
    public Integer getPickupDropOffOption() {
        return pickupDropOffOption;
    }

    public void setClusterType(int clusterType) {
        this.clusterType = clusterType;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @NonNull
    public List<InventoryItem> getInventories() {
        return inventories;
    }

    /**
     * Every inventory item with its sub items, depth first.
     */
    @NonNull
    public List<InventoryItem> getFlattenedInventoryList() {
        // Each top-level item adds the result of its own flatten call, in inventory order.
        List<InventoryItem> items = new ArrayList<>();
        for (InventoryItem item : inventories) {
            items.addAll(item.flatten());
        }
        return items;
    }

    public boolean hasInventories() {
        return !inventories.isEmpty();
    }

    /**
     * A pending item counts as pickup and any non-pending item as drop-off, so a stop with both
     * kinds returns true from both checks.
     */
    public boolean containsPickupInventory() {
        for (InventoryItem item : inventories) {
            if (item.isPending()) {
                return true;
            }
        }
        return false;
    }

    public boolean containsDropoffInventory() {
        for (InventoryItem item : inventories) {
            if (!item.isPending()) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public Collection<NoteData> getNotes() {
        return notes;
    }

    public void addNote(@NonNull NoteData note) {
        notes.add(note);
    }

    public void removeNote(long noteId) {
        // Looping over a copy-on-write list walks a snapshot, so removing inside the loop does not
        // throw; every note with a matching id is removed.
        for (NoteData note : notes) {
            if (note.getId() == noteId) {
                notes.remove(note);
            }
        }
    }

    /**
     * A negative id for a note made on the device: -1, -2, ...
     */
    public long generateNoteId() {
        // The counter starts at 0 and is decremented before it is returned, so the first call
        // gives -1. Ids from the device therefore stay negative and apart from the server's.
        return --localNoteIdCounter;
    }

    /**
     * True only when the question was not marked before.
     */
    public boolean markQuestionAsDone(@NonNull DoneQuestion doneQuestion) {
        // HashSet has no locking of its own, so both the add here and the copy in getDoneQuestions
        // lock the set itself; add returns false when an equal question is already there.
        synchronized (doneQuestions) {
            return doneQuestions.add(doneQuestion);
        }
    }

    @NonNull
    public Collection<DoneQuestion> getDoneQuestions() {
        synchronized (doneQuestions) {
            // The copy is taken under the lock, so callers can iterate it without holding the lock
            // or seeing later changes.
            return new ArrayList<>(doneQuestions);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Shows only the id, task id and status, not the address, phone or customer.
        return "Waypoint{id=" + id + ", taskId=" + taskId + ", status=" + status + '}';
    }
}
