/*
 * Logs itself with its cause as soon as it is constructed, before anyone throws or catches it.
 */
package evlaria;

import android.util.Log;

public class SdkInitException extends RuntimeException {
    public SdkInitException(Throwable t) {
        super("Error initializing Bringg SDK", t);
        Log.e("BringgSDK", "Error initializing Bringg SDK", this);
    }
}
