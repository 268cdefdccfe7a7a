package com.galvoria.client.ui.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.util.WayPointActionHandler;

import app.ui.click.SecondaryClickHandler;

/** The tip of a take-tip action: the amount the driver was given at the waypoint, sent to the server. */
public class CollectTipActivity extends CollectCashActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.cash_collect).setOnClickListener(new SecondaryClickHandler(this));
    }

    public void collectTip() {
        Float amount = amountIn(amountField);
        if (amount != null) {
            getApp().getSDKClientInstance().apiManager.collectTip(getIntent().getLongExtra(WayPointActionHandler.EXTRA_WAY_POINT_ID, 0), amount);
            setResult(RESULT_OK);
            finish();
        }
    }
}
