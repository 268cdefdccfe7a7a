package com.galvoria.client.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galvoria.client.R;
import com.galvoria.client.controllers.BringgApp;

/**
 * Base of the app's screens: reaches the application and what it holds.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The banner over the screen's content ("no internet" and other notices); null where the screen has none. */
    @Nullable
    public TextView topNotificationView;

    @NonNull
    public BringgApp getApp() {
        return (BringgApp) getApplication();
    }

    public boolean isActivityFinishing() {
        return isFinishing() || isDestroyed() || getSupportFragmentManager().isStateSaved();
    }

    /** A screen of one field above a Done button, for the action screens that ask for one value. */
    @NonNull
    public EditText setFieldWithDoneContent(int fieldId, int buttonId, @NonNull View.OnClickListener onDone) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        EditText field = new EditText(this);
        field.setId(fieldId);
        Button done = new Button(this);
        done.setId(buttonId);
        done.setText(R.string.done);
        done.setOnClickListener(onDone);
        content.addView(field);
        content.addView(done);
        setContentView(content);
        return field;
    }

    /** The amount typed in the field, or null with the field marked when it is no number. */
    @Nullable
    public Float amountIn(@NonNull EditText field) {
        try {
            return Float.parseFloat(field.getText().toString());
        } catch (NumberFormatException e) {
            field.setError(getString(R.string.cash_amount_invalid));
            return null;
        }
    }

    public void removeFragment(@NonNull Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
