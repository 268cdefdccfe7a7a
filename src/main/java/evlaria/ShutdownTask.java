/*
 * Runs one of two shutdown steps chosen by type. With 0 it clears the SDK database, using the
 * no-logs variant when the server rejected authorization. Any other value ends the shift at the
 * last known location, then logs out whatever the result.
 */
package evlaria;

public final class ShutdownTask implements Runnable {
    public final int type;

    public final BringgSDKClient client;

    public ShutdownTask(BringgSDKClient client, int type) {
        this.type = type;
        this.client = client;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                if (client.unauthorizedByServer) {
                    client.getSdkDbStorage().clearStorageWithoutLogs();
                } else {
                    client.getSdkDbStorage().clearStorage();
                }
                return;
            default:
                client.shiftStatusUpdater.endShift(client.new EndShiftCallbackDelegate(new EndShiftCallbackAdapter(client)), client.getLastLocation());
        }
    }
}
