// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: the fetched (d) and activated (e) values, the
// executor activation continues on (c) and the A/B testing that takes the activated experiments (b).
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

public class FirebaseRemoteConfig {
    public static final String TAG = "FirebaseRemoteConfig";

    @Nullable
    public final FirebaseABTesting b;
    @NonNull
    public final Executor c;
    @NonNull
    public final ConfigCacheClient d;
    @NonNull
    public final ConfigCacheClient e;

    public FirebaseRemoteConfig(@Nullable FirebaseABTesting firebaseAbt, @NonNull Executor executor,
            @NonNull ConfigCacheClient fetchedConfigsCache, @NonNull ConfigCacheClient activatedConfigsCache) {
        this.b = firebaseAbt;
        this.c = executor;
        this.d = fetchedConfigsCache;
        this.e = activatedConfigsCache;
    }

    /** Each experiment object of the array as a map of its values. */
    @NonNull
    public static List<Map<String, String>> b(@NonNull JSONArray abtExperiments) throws JSONException {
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
