/*
 * Declares an empty final class; instances carry no fields or behavior.
 */
package app.util;

public final class EmptyStateToken {
}
