package com.galvoria.client.ui.interfaces;

/**
 * Something the driver asked for that may run only while on shift; a shift-aware screen runs it
 * at once when on shift, or once the shift has started.
 */
public interface OnShiftExecutable {
    void execute();
}
