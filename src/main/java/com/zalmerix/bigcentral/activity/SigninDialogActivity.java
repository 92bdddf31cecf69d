/*
 * Runs a sign-in dialog with two panels, one for email and password and one for a
 * forgotten-password request, switched by toggling their visibility alongside a back button. Each
 * submit checks connectivity, shows a loading overlay and hands the input to SigninController.
 * Results come back through the SigninControllerView callbacks, which replace the overlay with an
 * error or a success and may close the screen. Creating an account opens SignupActivity for a
 * result, and a successful registration closes this dialog as well. A Flurry analytics session is
 * open from onStart to onStop.
 */
package com.zalmerix.bigcentral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.controllers.SigninController;
import com.zalmerix.bigcentral.fragment.DialogOverlay;
import com.zalmerix.bigcentral.models.UserLogin;
import com.zalmerix.bigcentral.notifications.Notifications;
import com.zalmerix.bigcentral.util.CommunicationUtility;
import com.zalmerix.bigcentral.util.DialogUtility;
import com.zalmerix.bigcentral.util.FontUtil;

public class SigninDialogActivity extends FragmentActivity implements View.OnClickListener, SigninController.SigninControllerView {

    private static final String TAG = SigninDialogActivity.class.getSimpleName();

    private EditText mTextEmail;
    private EditText mTextEmailForgot;
    private EditText mTextPassword;

    private Button mButtonSignInSubmit;
    private Button mButtonForgotSubmit;
    private Button mButtonForgotPassword;
    private Button mButtonRegister;
    private ImageButton mButtonCancel;
    private ImageButton mButtonBack;

    /**
     * Created in onCreate with this activity as its view and released in onDestroy.
     */
    private SigninController mController;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Activity created");
        setContentView(R.layout.dialog_signin);

        mController = new SigninController(this);

        // getElements must run first, because setFonts and setListeners dereference the fields it
        // assigns and would throw a NullPointerException on null views.
        getElements();
        setFonts();
        setListeners();
    }

    private void setFonts() {
        String fontDefault = getString(R.string.font_default);
        // Buttons
        FontUtil.getInstance().setFont(mButtonForgotPassword, this, fontDefault, false);
        FontUtil.getInstance().setFont(mButtonRegister, this, fontDefault, false);
        FontUtil.getInstance().setFont(mButtonSignInSubmit, this, fontDefault, false);
        FontUtil.getInstance().setFont(mButtonForgotSubmit, this, fontDefault, false);
        // EditText
        FontUtil.getInstance().setFont(mTextEmail, this, fontDefault, false);
        FontUtil.getInstance().setFont(mTextPassword, this, fontDefault, false);
        FontUtil.getInstance().setFont(mTextEmailForgot, this, fontDefault, false);
        // TextViews
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signin_title), this, fontDefault, false);
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signin_title_forgot), this, fontDefault, false);
    }

    private void setListeners() {
        mButtonCancel.setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
        mButtonSignInSubmit.setOnClickListener(this);
        mButtonForgotSubmit.setOnClickListener(this);
        mButtonRegister.setOnClickListener(this);
        mButtonForgotPassword.setOnClickListener(this);
    }

    private void getElements() {
        mButtonCancel = (ImageButton) findViewById(R.id.signin_button_close);
        mButtonBack = (ImageButton) findViewById(R.id.signin_button_back);

        mTextEmail = (EditText) findViewById(R.id.signin_email);
        mTextEmailForgot = (EditText) findViewById(R.id.signin_forgot_email);
        mTextPassword = (EditText) findViewById(R.id.signin_password);

        mButtonSignInSubmit = (Button) findViewById(R.id.signin_button_signin_submit);
        mButtonForgotSubmit = (Button) findViewById(R.id.signin_button_forgot_submit);
        mButtonRegister = (Button) findViewById(R.id.signin_button_register);
        mButtonForgotPassword = (Button) findViewById(R.id.signin_button_forgot_password);
    }

    /**
     * The focused view supplies the window token needed to hide the keyboard, so nothing happens
     * when no view has focus.
     */
    protected void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * beginSignin takes the password before the email. The loading overlay stays up until
     * onSigninSuccess hides it or an error callback replaces it.
     */
    private void signin(String email, String pass) {
        DialogOverlay.showLoading(getSupportFragmentManager(), false);
        mController.beginSignin(pass, email, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signin_button_close: // Cancel
                finish();
                break;

            // Leaves the forgot panel for the sign-in panel and hides the back button again,
            // undoing the forgot-password case below.
            case R.id.signin_button_back: // Back
                findViewById(R.id.signin_panel_signin).setVisibility(View.VISIBLE);
                findViewById(R.id.signin_panel_forgot).setVisibility(View.GONE);
                mButtonBack.setVisibility(View.GONE);
                break;

            case R.id.signin_button_signin_submit: // Sign in
                // Check to see if internet is available
                if (CommunicationUtility.isConnected(this)) {
                    closeKeyboard();

                    // If either field is empty, nothing is sent and no message is shown; the
                    // dialog just stays as it is. The password check is skipped once the email
                    // check has already failed.
                    boolean hasProblem = false;

                    if (mTextEmail.getText().length() < 1)
                        hasProblem = true;

                    if (!hasProblem && mTextPassword.getText().length() < 1)
                        hasProblem = true;

                    if (!hasProblem) {
                        signin(mTextEmail.getText().toString(), mTextPassword.getText().toString());
                    }
                } else {
                    DialogUtility.showNoConnection(this);
                }
                break;

            case R.id.signin_button_register: // Create account clicked
                Intent intent = new Intent(this, SignupActivity.class);
                startActivityForResult(intent, SignupActivity.REQUEST_REGISTER);
                overridePendingTransition(R.anim.activity_slidein, R.anim.activity_hide);
                break;

            // Switches to the forgot panel and shows the back button, which is the only way back
            // to the sign-in panel other than closing.
            case R.id.signin_button_forgot_password: // Forgot password clicked
                findViewById(R.id.signin_panel_signin).setVisibility(View.GONE);
                findViewById(R.id.signin_panel_forgot).setVisibility(View.VISIBLE);
                mButtonBack.setVisibility(View.VISIBLE);
                break;

            case R.id.signin_button_forgot_submit:
                if (CommunicationUtility.isConnected(this)) {
                    String email = mTextEmailForgot.getText().toString();
                    // With an empty email no request is made, and the hint and text are recoloured
                    // to mark the field instead.
                    if (!email.isEmpty()) {
                        DialogOverlay.showLoading(getSupportFragmentManager(), true);
                        mController.beginForgottenPassword(email, this);
                    } else {
                        mTextEmailForgot.setHintTextColor(getResources().getColor(R.color.hint_error));
                        mTextEmailForgot.setTextColor(getResources().getColor(R.color.pink));
                    }
                } else {
                    DialogUtility.showNoConnection(this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK registration closes this dialog; a cancelled signup returns here with
        // the fields unchanged.
        if (requestCode == SignupActivity.REQUEST_REGISTER && resultCode == RESULT_OK)
            finish();
    }

    @Override
    public void onSigninSuccess(UserLogin user, String pass) {
        if (user != null) {
            BigCentralAuth.setUser(user.getSessionToken(), user.getUser(), pass, this);
            DialogOverlay.hide(getSupportFragmentManager());
            // Update Notifications account
            Notifications.getInstance().initialize(getApplicationContext());
            finish();
        } else {
            DialogOverlay.showError(getSupportFragmentManager(), getString(R.string.unknown_error));
        }
    }

    @Override
    public void onSigninError(String error) {
        DialogOverlay.showError(getSupportFragmentManager(), error);
        mTextPassword.setText("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period of the dialog forms one
        // Flurry session keyed by the configured string.
        FlurryAgent.onStartSession(this, getString(R.string.config_flurry));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onForgottenPasswordSuccess() {
        DialogOverlay.showSuccess(getSupportFragmentManager(), "");
        // Finish Signin Activity
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    public void onForgottenPasswordError(String error) {
        if (error.isEmpty()) {
            DialogOverlay.showError(getSupportFragmentManager(), getString(R.string.default_error));
        } else {
            DialogOverlay.showError(getSupportFragmentManager(), error);
        }
        mTextEmailForgot.setText("");
    }

    @Override
    protected void onDestroy() {
        // The controller is released before super.onDestroy, and the null check skips that step if
        // it was never created.
        if (mController != null) {
            mController.onDestroy();
        }
        super.onDestroy();
    }
}
