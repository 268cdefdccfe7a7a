// Stand-in for Firebase Remote Config's ConfigContainer: one set of fetched values, its fetch time and the
// A/B experiments it came with.
package com.google.firebase.remoteconfig.internal;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

public final class ConfigContainer {
    private final JSONObject configs;
    private final Date fetchTime;
    private final JSONArray abtExperiments;

    public ConfigContainer(@NonNull JSONObject configs, @NonNull Date fetchTime, @NonNull JSONArray abtExperiments) {
        this.configs = configs;
        this.fetchTime = fetchTime;
        this.abtExperiments = abtExperiments;
    }

    @NonNull
    public Date getFetchTime() {
        return fetchTime;
    }

    @NonNull
    public JSONArray getAbtExperiments() {
        return abtExperiments;
    }
}
