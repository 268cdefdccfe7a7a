package evlaria.account;

public final class KeyStoreUtils {
    private KeyStoreUtils() {
    }

    /** Told when the device authentication needed for the stored key is missing or has expired. */
    public interface OnUserNotAuthenticatedCallback {
        void onUserAuthenticationFailed();
    }
}
