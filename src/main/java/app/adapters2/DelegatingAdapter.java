/*
 * Wraps one of six unrelated objects so it can be passed where one of six callback interfaces is
 * expected. Each constructor stores its argument in target, and each interface method casts target
 * back to the single type it needs. An instance therefore works only through the interface
 * matching its constructor, and other calls throw ClassCastException. No state is kept beyond
 * target.
 */
package app.adapters2;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Toast;

import androidx.browser.trusted.TrustedWebActivityServiceConnection;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.galvoria.client.ui.Views.CameraControlView;
import com.galvoria.client.ui.Views.GalleryHorizontalView;
import com.galvoria.client.ui.activities.TaskActivity;
import com.galvoria.client.util.ui.dialogs.IDialogAction;
import com.galvoria.client.util.ui.toasts.BadTokenListener;

import evlaria.BringgSDKClient;
import evlaria.logging.BringgLog;
import evlaria.settings.DialerSettings;

import java.util.ArrayList;
import java.util.List;

public final class DelegatingAdapter implements CallbackToFutureAdapter.Resolver, BreadcrumbSource, GalleryHorizontalView.GalleryHorizontalViewListener, IDialogAction, BadTokenListener, DialerSettings {
    public final Object target;

    public DelegatingAdapter(CameraControlView view){
        target = view;
    }

    public DelegatingAdapter(AnalyticsDeferredProxy proxy){
        target = proxy;
    }

    public DelegatingAdapter(String message){
        target = message;
    }

    public DelegatingAdapter(ConnectionHolder holder){
        target = holder;
    }

    public DelegatingAdapter(TaskActivity activity){
        target = activity;
    }

    public DelegatingAdapter(BringgSDKClient client){
        target = client;
    }

    /**
     * Only valid when built from a TaskActivity; forwards the dialog action to that activity's
     * cancelGroup.
     */
    @Override
    public void onClick() {
        ((TaskActivity)target).cancelGroup();
    }

    /**
     * In state 0 the completer is queued in the holder to be completed later, in state 1 it is
     * completed now with the bound service, and the other states throw. The returned string
     * becomes the future's debug label.
     */
    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) throws Exception {
        ConnectionHolder holder = (ConnectionHolder)target;
        // 0: not yet connected, 1: connected, 2: disconnected, 3: connection failed
        switch (holder.state) {
            case 0:
                holder.pendingCompleters.add(completer);
                break;
            case 1:
                TrustedWebActivityServiceConnection service = holder.service;
                // State 1 without a service means the holder is inconsistent, so it throws instead
                // of completing with null.
                if (service == null) {
                    throw new IllegalStateException("ConnectionHolder state is incorrect.");
                }
                completer.set(service);
                break;
            case 2:
                throw new IllegalStateException("Service has been disconnected.");
            case 3:
                throw holder.connectionFailure;
            default:
                throw new IllegalStateException("Connection state is invalid");
        }
        return "ConnectionHolder, state = " + holder.state;
    }

    /**
     * The preference allows commas, so its negation means punctuation should be replaced; when the
     * key is unset getBoolean returns true and this returns false.
     */
    @Override
    public boolean getReplacePunctuationsToCharacters() {
        return !((BringgSDKClient)target).sharedPreferencesWrapper.getBoolean("pref_key_dialer_allow_commas", true);
    }

    @Override
    public void onBadTokenCaught(Toast toast) {
        // Target must be the message string given to the constructor; the toast itself is not
        // used.
        BringgLog.error("ToastUtil", "onBadTokenCaught exception, message: " + ((String)this.target));
    }

    @Override
    public void onImagesSelected(List imageIds) {
        final CameraControlView cam = (CameraControlView)target;
        Bundle bundle = new Bundle();
        // putIntegerArrayList needs an ArrayList, so the incoming list is copied into one.
        bundle.putIntegerArrayList("extra_image_ids", new ArrayList<>(imageIds));
        ResultReceiver receiver = cam.resultReceiver;
        if (receiver != null) {
            receiver.send(1, bundle);
        }

        // Closed even when no receiver is set, so the selection is then dropped.
        cam.fragmentListener.closeFragment();
    }
    @Override
    public void registerBreadcrumbHandler(final BreadcrumbHandler handler) {
        final AnalyticsDeferredProxy proxy = (AnalyticsDeferredProxy)target;
        // Locking the proxy keeps the disabled check, the list add and the registration together
        // against other code that locks on it.
        synchronized (proxy) {
            // handlers registered while breadcrumbs are disabled are kept for later
            if (proxy.breadcrumbSource instanceof DisabledBreadcrumbSource) {
                proxy.breadcrumbHandlerList.add(handler);
            }

            // Registered with the current source in both cases.
            proxy.breadcrumbSource.registerBreadcrumbHandler(handler);
        }
    }
}
