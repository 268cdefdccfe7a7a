package com.galvoria.client.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.util.WayPointActionHandler;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import app.ui.click.PrimaryClickHandler;
import app.ui.click.SecondaryClickHandler;

/** The fee, discount and price of a task; after done, the field that loses focus sends the three. */
public class EditPricingActivity extends BaseActivity {
    public EditText feeField;
    public EditText discountField;
    public EditText priceField;
    public boolean doneClicked;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        priceField = setFieldWithDoneContent(View.NO_ID, View.NO_ID, new SecondaryClickHandler(this));
        ViewGroup content = (ViewGroup) priceField.getParent();
        feeField = new EditText(this);
        discountField = new EditText(this);
        content.addView(feeField, 0);
        content.addView(discountField, 1);
        content.addView(DialogUtil.button(this, R.string.cancel, new PrimaryClickHandler(this)));
        for (EditText field : new EditText[]{feeField, discountField, priceField}) {
            field.setOnFocusChangeListener((view, hasFocus) -> onFieldFocusChanged(hasFocus));
        }
        feeField.requestFocus();
    }

    public void onFieldFocusChanged(boolean hasFocus) {
        if (hasFocus || !doneClicked) {
            return;
        }
        doneClicked = false;
        Float fee = amountIn(feeField);
        Float discount = amountIn(discountField);
        Float price = amountIn(priceField);
        if (fee != null && discount != null && price != null) {
            getApp().getSDKClientInstance().apiManager.updatePricing(
                    getIntent().getLongExtra(WayPointActionHandler.EXTRA_TASK_ID, 0), fee, discount, price);
            setResult(RESULT_OK);
            finish();
        }
    }
}
