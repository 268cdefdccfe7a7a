package evlaria.connection.enums;

/** The server environment the SDK works against. */
public enum BringgEnvironment {
    PRODUCTION,
    STAGING,
    LOCAL
}
