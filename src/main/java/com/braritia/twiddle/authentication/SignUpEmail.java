/*
 * Collects a username, email and password for a new account and checks them before moving to
 * SignUpComplete. next validates the fields locally. checkAvailability then asks AuthHelper
 * whether the username is taken and, only if it is not, whether the email already has an account.
 * When both pass, the intent's existing extras plus the three values go to SignUpComplete. The
 * enabled flag, set through setNextEnabled, blocks new attempts while those checks run.
 */
package com.braritia.twiddle.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.LocaleBaseActivity;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.util.AppUtils;

public class SignUpEmail extends LocaleBaseActivity {

    EditText mUsernameView;
    TextInputLayout mUsernameLayout;
    EditText mEmailView;
    TextInputLayout mEmailLayout;
    EditText mPasswordView;
    TextInputLayout mPasswordLayout;
    View next;
    TextView nextText;
    ProgressBar nextProgress;
    View title;
    View description;

    /**
     * False while an availability check runs; next returns early until a callback sets it back to
     * true.
     */
    boolean enabled = true;

    /**
     * The disabled state shows the disabled background, a black label and a visible spinner. The
     * view still takes clicks, which next ignores through the flag.
     */
    private void setNextEnabled(boolean isEnabled) {
        enabled = isEnabled;
        if (enabled) {
            next.setBackground(getResources().getDrawable(R.drawable.button_background_gradient_high_radius));
            nextText.setTextColor(getResources().getColor(R.color.white));
            nextProgress.setVisibility(View.GONE);
        } else {
            next.setBackground(getResources().getDrawable(R.drawable.button_background_gradient_high_radius_disabled));
            nextText.setTextColor(getResources().getColor(R.color.black));
            nextProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_email);
        ButterKnife.bind(this);
        // While the callback's flag is true the title and description are hidden, and both return
        // when it is false.
        c.i.a.KeyboardToggleHelper.addListener(SignUpEmail.this,
                (isKeyboardOpen) -> {
                    title.setVisibility(isKeyboardOpen ? View.GONE : View.VISIBLE);
                    description.setVisibility(isKeyboardOpen ? View.GONE : View.VISIBLE);
                });
    }

    /**
     * Called from the back view's click handler in SignUpEmail_ViewBinding.
     */
    void back() {
        onBackPressed();
    }

    /**
     * Fields are checked in the order username, password, email, so the last failing one takes
     * focus. An empty username with an invalid email marks both fields and focuses email.
     * focusView is set whenever cancel is set.
     */
    void next() {
        if (!enabled) return;
        // Reset errors.
        mEmailLayout.setError(null);
        mPasswordLayout.setError(null);
        mUsernameLayout.setError(null);
        // Store values at the time of the sign-up attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        String username = mUsernameView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(username)) {
            mUsernameLayout.setError(getString(R.string.username_cannot_be_empty));
            focusView = mUsernameView;
            cancel = true;
        } else if (username.contains(" ")) {
            mUsernameLayout.setError(getString(R.string.username_cannot_have_spaces));
            focusView = mUsernameView;
            cancel = true;
        } else {
            mUsernameLayout.setError(null);
        }
        if (TextUtils.isEmpty(password) || !AppUtils.hasMinimumLength(password)) {
            mPasswordLayout.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        } else {
            mPasswordLayout.setError(null);
        }
        if (TextUtils.isEmpty(email)) {
            mEmailLayout.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!AppUtils.isEmailAddress(email)) {
            mEmailLayout.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        } else {
            mEmailLayout.setError(null);
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            checkAvailability();
        }
    }

    /**
     * The button stays disabled until a result arrives. Each callback does its view work inside
     * runOnUiThread, so the updates run on the main thread whichever thread delivers the result.
     */
    void checkAvailability() {
        setNextEnabled(false);
        AuthHelper.checkUsernameAvailable(mUsernameView.getText().toString(), "", new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(final Boolean usernameTaken) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A true value means the name is taken, so the error is shown and the
                        // email check is skipped.
                        if (usernameTaken) {
                            setNextEnabled(true);
                            mUsernameLayout.setError(getString(R.string.username_existrs));
                        } else {
                            AuthHelper.checkEmailExists(mEmailView.getText().toString(), new DataCallback<Boolean>() {
                                @Override
                                public void onDataAvailable(Boolean emailExists) {
                                    runOnUiThread(() -> {
                                        setNextEnabled(true);
                                        if (emailExists) {
                                            mEmailLayout.setError(getString(R.string.email_exists));
                                        } else {
                                            // The incoming extras are copied and extended, so
                                            // values from earlier screens reach SignUpComplete
                                            // along with the username, email and password. The
                                            // fields are read again here rather than carried over
                                            // from next.
                                            Bundle bundle = new Bundle(getIntent().getExtras());
                                            String username = mUsernameView.getText().toString();
                                            String email = mEmailView.getText().toString();
                                            String password = mPasswordView.getText().toString();
                                            bundle.putString("username", username);
                                            bundle.putString("email", email);
                                            bundle.putString("password", password);
                                            Intent intent = new Intent(SignUpEmail.this, SignUpComplete.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onDataError(String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setNextEnabled(true);
                        Toast.makeText(SignUpEmail.this, R.string.check_connection_try_again, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
