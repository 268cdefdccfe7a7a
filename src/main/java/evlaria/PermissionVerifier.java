package evlaria;

/** Given by the host app: whether the SDK may use the device's location now. */
public interface PermissionVerifier {
    boolean hasLocationPermission();
}
