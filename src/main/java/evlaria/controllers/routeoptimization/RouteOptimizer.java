package evlaria.controllers.routeoptimization;

/** Orders the driver's open tasks into a route. */
public interface RouteOptimizer {
}
