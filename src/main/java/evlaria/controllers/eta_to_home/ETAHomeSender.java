package evlaria.controllers.eta_to_home;

/** Sends the driver's estimated time to get home once the tasks are done, until the driver is home. */
public interface ETAHomeSender {
    /** With no task left to do, starts sending the ETA to home at every interval. */
    void startCalcETAToHomeIfNeeded();

    /** Stops the sending: the driver is home, has new tasks or the shift ended. */
    void cancelNextIterationForCalcETA();
}
