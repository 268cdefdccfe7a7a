// Stand-in for Firebase Installations: the installation id, made on this device and kept in
// SharedPreferences.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.UUID;

public class FirebaseInstallations {
    /** Guards the stored installation across instances. */
    private static final Object lockGenerateFid = new Object();

    private final SharedPreferences prefs;

    public FirebaseInstallations(@NonNull Context context) {
        this.prefs = context.getSharedPreferences("PersistedInstallation", Context.MODE_PRIVATE);
    }

    /** Registers the installation when it has no id yet; a forced refresh makes a new id. */
    public void doRegistrationOrRefresh(boolean forceRefresh) {
        synchronized (lockGenerateFid) {
            if (forceRefresh || prefs.getString("Fid", null) == null) {
                prefs.edit().putString("Fid", newFid()).apply();
            }
        }
    }

    private static String newFid() {
        UUID uuid = UUID.randomUUID();
        byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
