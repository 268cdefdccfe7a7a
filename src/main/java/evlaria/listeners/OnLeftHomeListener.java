/*
 * A callback whose single method reports that the user left home.
 */
package evlaria.listeners;

public interface OnLeftHomeListener {
    void onUserLeftHome();
}
