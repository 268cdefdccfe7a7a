// Stand-in for Firebase A/B Testing: the experiments this device runs, as Remote Config last activated them.
package com.google.firebase.abt;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseABTesting {
    private List<Map<String, String>> experiments = Collections.emptyList();

    /** Replaces all experiments; each needs an experimentId and a variantId. */
    public synchronized void replaceAllExperiments(@NonNull List<Map<String, String>> replacementExperiments)
            throws AbtException {
        for (Map<String, String> experiment : replacementExperiments) {
            if (!experiment.containsKey("experimentId") || !experiment.containsKey("variantId")) {
                throw new AbtException("The experiment is missing experimentId or variantId.");
            }
        }
        experiments = Collections.unmodifiableList(new ArrayList<>(replacementExperiments));
    }
}
