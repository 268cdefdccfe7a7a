/*
 * Lays out a signature pad that records touch points, with Cancel and Done below it. Done turns
 * the pad into a bitmap and submits it, together with the touch points, as the action's image. The
 * screen finishes with RESULT_OK only once the submission reports no error.
 */
package com.galvoria.client.ui.actions;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.ui.actions.views.SignatureViewWithTouchPointsDetection;
import com.galvoria.client.ui.activities.BaseActivity;
import com.galvoria.client.util.WayPointActionHandler;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import app.ui.click.CardClickListener;
import evlaria.actions.ActionData;

/** The signature of a take-signature action: the driver signs on the pad and it is sent as the action's image. */
public class TakeSignatureActivity extends BaseActivity {
    public static final String EXTRA_DISCLAIMER = "disclaimer";

    public SignatureViewWithTouchPointsDetection signatureView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        signatureView = new SignatureViewWithTouchPointsDetection(this);
        // A height of 0 with weight 1 lets the pad take all the height the two buttons leave.
        content.addView(signatureView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new CardClickListener(this));
        Button done = new Button(this);
        done.setId(R.id.signature_done);
        done.setText(R.string.done);
        done.setOnClickListener(v -> onPositiveButtonClicked());
        content.addView(cancel);
        content.addView(done);
        setContentView(content);
    }

    public void onNegativeButtonClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Sends the signature with its touch points; the action is done once the server has it. */
    public void onPositiveButtonClicked() {
        // No drawing, or a pad not yet laid out (getBitmap gives null), both end in the same
        // failure toast and nothing is submitted.
        Bitmap bitmap = signatureView.hasSignature() ? signatureView.getBitmap() : null;
        if (bitmap == null) {
            ToastUtil.showToast(this, R.string.failed_to_save_signature, Toast.LENGTH_SHORT);
            return;
        }
        // The touch points, as "x,y;x,y", travel as the extra data of the action.
        ActionData actionData = WayPointActionHandler.actionData(getIntent(), signatureView.getFormattedTouchPoints());
        getApp().getSDKClientInstance().getActionSubmitter().submitImage(actionData, bitmap,
                getApp().getSDKClientInstance().getCurrentUserName(), null, null, result -> {
                    // A failed submission keeps the screen and the signature, so Done can be tried
                    // again.
                    if (result.error != null) {
                        ToastUtil.showToast(this, R.string.action_not_submitted, Toast.LENGTH_SHORT);
                        return;
                    }
                    setResult(RESULT_OK);
                    finish();
                });
    }
}
