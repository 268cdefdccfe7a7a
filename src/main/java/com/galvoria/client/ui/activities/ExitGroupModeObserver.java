package com.galvoria.client.ui.activities;

import androidx.annotation.NonNull;

import cardactions.ResultHandler;
import kotlin.jvm.functions.Function1;

/** The answer to leaving group mode from the selection toolbar, handled as from the modes button. */
public final class ExitGroupModeObserver implements Function1<Object, Object> {
    private final ResultHandler handler;

    public ExitGroupModeObserver(@NonNull DrawerScanWithModesActivity activity) {
        handler = new ResultHandler(activity);
    }

    @Override
    public Object invoke(Object action) {
        return handler.invoke(action);
    }
}
