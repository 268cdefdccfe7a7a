/*
 * Mutable holder for one cursor, which stays null until a caller assigns it.
 */
package app.database;

import android.database.Cursor;

public final class CursorHolder {
  public Cursor cursor = null;

  public CursorHolder() {}

  public CursorHolder(CursorHolderToken token) {}
}
