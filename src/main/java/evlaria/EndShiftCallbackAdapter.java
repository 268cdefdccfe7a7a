/*
 * Ends the server session whatever the end-shift outcome is. Success, failure with any response
 * code, and retry-later all call logoutFromServer on the same client.
 */
package evlaria;

import evlaria.shift.EndShiftCallback;

public class EndShiftCallbackAdapter implements EndShiftCallback {
    public final BringgSDKClient client;

    public EndShiftCallbackAdapter(BringgSDKClient client) {
        this.client = client;
    }

    @Override
    public void onEndShiftSuccess() {
        BringgSDKClient.logoutFromServer(this.client);
    }

    @Override
    public void onEndShiftFailure(int responseCode) {
        BringgSDKClient.logoutFromServer(this.client);
    }

    @Override
    public void onEndShiftRetryLater() {
        BringgSDKClient.logoutFromServer(this.client);
    }
}
