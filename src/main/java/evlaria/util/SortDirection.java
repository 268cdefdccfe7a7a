package evlaria.util;

/** Order of a sorted list: oldest first or newest first. */
public enum SortDirection {
    ASCENDING,
    DESCENDING
}
