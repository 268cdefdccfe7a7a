/*
 * Groups the parts of the route optimisation screen; its Presenter receives the result of an
 * optimise-route request.
 */
package com.galvoria.client.ui.route_optimization;

import androidx.annotation.NonNull;

import evlaria.driver.model.result.OptimizeRouteResult;

/** The route optimisation screen's parts. */
public interface RouteOptimizationContract {

    interface Presenter {
        void handleOptimizationResult(@NonNull OptimizeRouteResult result);
    }
}
