package evlaria.controllers.task;

import androidx.annotation.NonNull;

import evlaria.controllers.cluster.rules.ClusterSplitRule;

/**
 * Builds pickup and drop-off cluster areas from the driver's tasks.
 */
public interface ClusterCreator {

    void addSplitRule(@NonNull ClusterSplitRule rule);

    void removeSplitRule(@NonNull ClusterSplitRule rule);

    @NonNull
    ClusterResult generateClusters();
}
