// Stand-in for Firebase A/B Testing's AbtException.
package com.google.firebase.abt;

import androidx.annotation.NonNull;

public class AbtException extends Exception {
    public AbtException(@NonNull String message) {
        super(message);
    }
}
