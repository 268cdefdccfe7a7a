package com.galvoria.client.ui.login;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.ui.activities.ForegroundAwareActivity;

/**
 * The launcher: the login screen, shown while no driver is logged in.
 */
public class LoginActivity extends ForegroundAwareActivity {

    public static final String TAG = "LoginActivity";

    public EditText emailView;
    public EditText passwordView;
    public Button loginButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailView = findViewById(R.id.login_email);
        passwordView = findViewById(R.id.login_password);
        loginButton = findViewById(R.id.login_button);
    }
}
