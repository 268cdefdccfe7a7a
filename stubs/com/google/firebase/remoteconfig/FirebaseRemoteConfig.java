// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: the fetched and activated values, the executor
// activation continues on and the A/B testing that takes the activated experiments.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.abt.FirebaseABTesting;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Holds the A/B testing, the executor and the fetched and activated caches as given, and turns an
 * experiments array into one string map per experiment.
 */
public class FirebaseRemoteConfig {
    public static final String TAG = "FirebaseRemoteConfig";

    @Nullable
    public final FirebaseABTesting firebaseAbt;
    @NonNull
    public final Executor executor;
    @NonNull
    public final ConfigCacheClient fetchedConfigsCache;
    @NonNull
    public final ConfigCacheClient activatedConfigsCache;

    public FirebaseRemoteConfig(@Nullable FirebaseABTesting firebaseAbt, @NonNull Executor executor,
            @NonNull ConfigCacheClient fetchedConfigsCache, @NonNull ConfigCacheClient activatedConfigsCache) {
        this.firebaseAbt = firebaseAbt;
        this.executor = executor;
        this.fetchedConfigsCache = fetchedConfigsCache;
        this.activatedConfigsCache = activatedConfigsCache;
    }

    /** Each experiment object of the array as a map of its values. */
    @NonNull
    public static List<Map<String, String>> toExperimentInfoMaps(@NonNull JSONArray abtExperiments)
            throws JSONException {
        List<Map<String, String>> experiments = new ArrayList<>();
        for (int i = 0; i < abtExperiments.length(); i++) {
            JSONObject experiment = abtExperiments.getJSONObject(i);
            Map<String, String> values = new HashMap<>();
            Iterator<String> keys = experiment.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, experiment.getString(key));
            }
            experiments.add(values);
        }
        return experiments;
    }
}
