/*
 * Signs a user in with email and password and offers a password-reset dialog. onCreate binds the
 * views, pre-fills the email from the "email" extra and routes both the keyboard action and the
 * sign-in button into attemptLogin. attemptLogin validates both fields locally, then calls
 * TwiddleApp.getAuth().signInWithEmailAndPassword. Success clears the task stack through
 * openHomeScreen. Failure logs the exception and hands the email to AuthHelper.checkEmailExists
 * with a LogInResultCallback. setLoading switches the button between its idle and busy look around
 * that request.
 */
package com.braritia.twiddle.authentication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.LocaleBaseActivity;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

/**
 * The view fields are looked up once in onCreate, and every method below assumes onCreate has
 * already run.
 */
public class LogInActivity extends LocaleBaseActivity {


    // UI references.
    private EditText emailView;
    private EditText passwordView;
    private View backButton;
    private View progress;
    private View title;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextView signInButton;
    private View forgotPasswordButton;

    /**
     * Busy state blanks the label and shows the disabled background so the progress view stands
     * alone on the button; idle restores the log_in label. attemptLogin passes true just before
     * the network request starts.
     */
    void setLoading(boolean isLoading) {
        if (isLoading) {
            signInButton.setText("");
            signInButton.setBackground(getResources().getDrawable(R.drawable.button_background_gradient_high_radius_disabled));
            progress.setVisibility(View.VISIBLE);
        } else {
            signInButton.setText(R.string.log_in);
            signInButton.setBackground(getResources().getDrawable(R.drawable.button_background_gradient_high_radius));
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * finishAffinity closes this activity and those below it in the same task, so Back cannot
     * return to the log-in flow. The home intent is started from the application context, which is
     * not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed for the start to be allowed.
     */
    private void openHomeScreen() {
        androidx.core.app.ActivityCompat.finishAffinity(this);
        Intent intent = AppUtils.getHomeIntent(LogInActivity.this);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * Errors from a previous attempt are cleared first. The password is checked before the email,
     * so when both fail, focus ends on the email field. For example, an empty email with a short
     * password shows both errors and focuses email. focusView is set whenever cancel is set, so
     * requestFocus never gets null.
     */
    private void attemptLogin() {
        // Reset errors.
        emailLayout.setError(null);
        passwordLayout.setError(null);
        // Store values at the time of the login attempt.
        String email = emailView.getText().toString();
        final String password = passwordView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Empty input is rejected here, as is anything AppUtils.hasMinimumLength refuses.
        if (TextUtils.isEmpty(password) || !AppUtils.hasMinimumLength(password)) {
            passwordLayout.setError(getString(R.string.error_invalid_password));
            focusView = passwordView;
            cancel = true;
        } else {
            passwordLayout.setError(null);
        }
        if (TextUtils.isEmpty(email)) {
            emailLayout.setError(getString(R.string.error_field_required));
            focusView = emailView;
            cancel = true;
        } else if (!AppUtils.isEmailAddress(email)) {
            emailLayout.setError(getString(R.string.error_invalid_email));
            focusView = emailView;
            cancel = true;
        } else {
            emailLayout.setError(null);
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            setLoading(true);
            // The listener is scoped to this activity, so it is removed if the activity stops
            // before the task completes. On failure the email goes to AuthHelper.checkEmailExists,
            // whose LogInResultCallback reacts to the lookup.
            TwiddleApp.getAuth().signInWithEmailAndPassword(email, password).addOnCompleteListener(LogInActivity.this, task -> {
                if (task.isSuccessful()) {
                    openHomeScreen();
                } else {
                    Crashlytics.logException(task.getException());
                    LogInResultCallback signInCallback = new LogInResultCallback(LogInActivity.this);
                    AuthHelper.checkEmailExists(email, signInCallback);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        // Window shared-element transitions exist from Lollipop on. Entering runs 500 ms and
        // returning runs 1000 ms, both slowing toward the end.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getSharedElementEnterTransition().setDuration(500).setInterpolator(new DecelerateInterpolator());
            getWindow().getSharedElementReturnTransition().setDuration(1000).setInterpolator(new DecelerateInterpolator());
        }
        // Set up the login form.
        emailView = (EditText) findViewById(R.id.email);
        emailLayout = (TextInputLayout) findViewById(R.id.email_layout);
        progress = findViewById(R.id.progress);
        backButton = findViewById(R.id.back);
        title = findViewById(R.id.title);
        // Pre-fills the address passed by the calling screen; with no "email" extra the field
        // stays empty.
        emailLayout.getEditText().setText(getIntent().getStringExtra("email"));
        passwordLayout = (TextInputLayout) findViewById(R.id.password_layout);
        forgotPasswordButton = findViewById(R.id.forgot_password);
        passwordView = (EditText) findViewById(R.id.password);
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // R.id.login is matched as the editor action id, and IME_NULL covers the Enter
                // key. Returning true consumes the event, and other actions fall through to
                // default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    AppUtils.hideKeyboard(passwordView, LogInActivity.this);
                    return true;
                }
                return false;
            }
        });
        signInButton = (TextView) findViewById(R.id.email_sign_in_button);
        signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(passwordView, LogInActivity.this);
                attemptLogin();
            }
        });
        forgotPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LogInActivity.this);
                builder.setTitle(R.string.enter_email);
                // The input is wrapped in a LinearLayout so its margin layout params take effect
                // inside the dialog.
                final EditText input = new EditText(LogInActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                LinearLayout parent = new LinearLayout(LogInActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The values 20, 30, 20 and 20 pass through AppUtils.pxToDp and become the left,
                // top, right and bottom margins.
                params.setMargins((int) AppUtils.pxToDp(LogInActivity.this, 20), (int) AppUtils.pxToDp(LogInActivity.this, 30), (int) AppUtils.pxToDp(LogInActivity.this, 20), (int) AppUtils.pxToDp(LogInActivity.this, 20));
                input.setLayoutParams(params);
                parent.addView(input);
                builder.setView(parent);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is shown before the empty check, so the empty case
                        // must dismiss it before returning, and no reset request is sent.
                        final Dialog progressDialog = UiUtils.showProgressDialog(LogInActivity.this, getString(R.string.please_wait), "Validating email");
                        String email = input.getText().toString();
                        if (TextUtils.isEmpty(email)) { progressDialog.dismiss(); return; }
                        TwiddleApp.getAuth().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The dismiss is posted to the UI thread. The message that follows
                                // is reset_mail_success or reset_mail_fail, with no detail from
                                // the exception.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                                if (task.isSuccessful()) {
                                    UiUtils.showMessageDialog(LogInActivity.this, getString(R.string.reset_mail_success));
                                } else {
                                    UiUtils.showMessageDialog(LogInActivity.this, getString(R.string.reset_mail_fail));
                                }
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
        backButton.setOnClickListener(view -> onBackPressed());
        // While the callback's flag is true the title is hidden, and it reappears when the flag is
        // false.
        c.i.a.KeyboardToggleHelper.addListener(LogInActivity.this, isOpen -> title.setVisibility(isOpen ? View.GONE : View.VISIBLE));
    }


    /**
     * Only delegates to the default behaviour, which finishes the activity; the back view reaches
     * it through its click listener.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
