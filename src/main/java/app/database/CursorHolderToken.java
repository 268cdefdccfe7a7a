/*
 * Declares an empty final class whose instances hold no state.
 */
package app.database;

public final class CursorHolderToken {
}
