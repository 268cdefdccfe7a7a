/*
 * An empty final class that declares no members, state or behavior.
 */
package messaging;

public final class RegistrationRpc {
}
