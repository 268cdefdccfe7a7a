/*
 * On creation, asks the client instance whether a driver is logged in; if one is, it opens the
 * task list and finishes without building the form. Otherwise it shows the email and password
 * form. login disables the button and passes the credentials to the login API. Its callback
 * handles the result on the UI thread: success opens the task list, while failure logs the error,
 * enables the button again and shows a toast.
 */
package com.galvoria.client.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.ui.activities.ForegroundAwareActivity;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import evlaria.account.LoginCallback;
import evlaria.account.LoginError;
import evlaria.logging.BringgLog;
import evlaria.models.User;

/**
 * The launcher: the login screen, shown while no driver is logged in. With a driver logged in it
 * goes straight to the task list.
 */
public class LoginActivity extends ForegroundAwareActivity {

    public static final String TAG = "LoginActivity";

    public EditText emailView;
    public EditText passwordView;
    public Button loginButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getApp().getSDKClientInstance().isLoggedIn()) {
            openTaskList();
            // The return skips setContentView, so the view fields stay null on this path and login
            // must not be reached.
            return;
        }
        setContentView(R.layout.activity_login);
        emailView = findViewById(R.id.login_email);
        passwordView = findViewById(R.id.login_password);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(view -> login());
    }

    /** Logs in with the email and password typed; the task list opens once the server accepts them. */
    public void login() {
        // Only the email is trimmed; the password is sent exactly as typed, including any leading
        // or trailing spaces.
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // Disabled so that a second tap cannot start another login while one is pending. It is
        // enabled again only on failure, because success leaves the screen.
        loginButton.setEnabled(false);
        getApp().getSDKClientInstance().getLoginApi().loginWithEmail(email, password, new LoginCallback() {
            @Override
            public void onLoginSuccess(@NonNull User user) {
                // runOnUiThread runs the action at once when already on the main thread, and posts
                // it there otherwise.
                runOnUiThread(() -> openTaskList());
            }

            @Override
            public void onLoginFailed(@NonNull LoginError error) {
                BringgLog.error(TAG, "login failed: " + error);
                runOnUiThread(() -> {
                    loginButton.setEnabled(true);
                    ToastUtil.showToast(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG);
                });
            }
        });
    }

    public void openTaskList() {
        startActivity(new Intent(this, TaskListActivity.class));
        // finish takes the login screen off the back stack, so Back from the task list does not
        // return here.
        finish();
    }
}
