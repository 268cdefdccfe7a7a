package evlaria.models.tasks;

/** The pickup queue the driver waits in: orders being prepared, orders ready and drivers waiting. */
public class PendingTasksData {
    private final int beingPrepared;
    private final int ready;
    private final int driversInQueue;

    public PendingTasksData(int beingPrepared, int ready, int driversInQueue) {
        this.beingPrepared = beingPrepared;
        this.ready = ready;
        this.driversInQueue = driversInQueue;
    }

    /** Something is waiting: an order or a driver. */
    public boolean hasData() {
        return beingPrepared > 0 || ready > 0 || driversInQueue > 0;
    }

    public int getBeingPrepared() {
        return beingPrepared;
    }

    public int getReady() {
        return ready;
    }

    public int getDriversInQueue() {
        return driversInQueue;
    }
}
