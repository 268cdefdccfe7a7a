package com.galvoria.client.controllers;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * The driver's choice of the hands-free voice assistant, kept in the app's preferences: whether it
 * is on, and whether the dialog offering it is still to be shown.
 */
public class VoiceAssistancePreference {

    public static final String ENABLED_KEY = "voice assistance enabled";
    public static final String DIALOG_SHOWN_KEY = "voice assistance dialog shown";

    @NonNull
    public final SharedPreferences preferences;

    public VoiceAssistancePreference(@NonNull SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isEnabled() {
        return preferences.getBoolean(ENABLED_KEY, false);
    }

    public boolean isDialogShouldBeShown() {
        return !isEnabled() && !preferences.getBoolean(DIALOG_SHOWN_KEY, false);
    }
}
