/*
 * Asks the signed-in user to re-enter their password and checks it locally against the stored one,
 * returning RESULT_OK on a match. A second panel, reached through the forgot-password button,
 * sends an email address to SigninController.beginForgottenPassword. The two panels are switched
 * by visibility, and the back button is shown only while the forgot panel is up. A successful
 * reset shows a success overlay, then closes after 2 seconds with
 * ProfileEditFragment.RESULT_FORGOTTEN_PASSWORD. An analytics session runs from onStart to onStop.
 */
package com.zalmerix.bigcentral.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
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
import com.zalmerix.bigcentral.fragment.ProfileEditFragment;
import com.zalmerix.bigcentral.models.UserLogin;
import com.zalmerix.bigcentral.notifications.Notifications;
import com.zalmerix.bigcentral.util.CommunicationUtility;
import com.zalmerix.bigcentral.util.DialogUtility;
import com.zalmerix.bigcentral.util.FontUtil;

public class ConfirmPasswordDialogActivity extends FragmentActivity implements View.OnClickListener, SigninController.SigninControllerView {

    private ImageButton mButtonCancel;
	private ImageButton mButtonBack;
	private EditText mTextEmailForgot;
	private EditText mTextPassword;
    private Button mButtonConfirmSubmit;
    private Button mButtonForgotSubmit;
    private Button mButtonForgotPassword;

    /**
     * Reports back through the signin and forgotten-password callbacks below and is released in
     * onDestroy.
     */
    private SigninController mController;

	@Override
	public void onCreate (Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.dialog_confirm_password);

        mController = new SigninController(this);

		getElements();

		setFonts();
		setListeners();
	}

	private void setFonts() {
		String sFontDefault = getString(R.string.font_default);

        FontUtil.getInstance().setFont(mButtonConfirmSubmit, this, sFontDefault, false);
        FontUtil.getInstance().setFont(mButtonForgotPassword, this, sFontDefault, false);
		FontUtil.getInstance().setFont(mTextPassword, this, sFontDefault, false);
		FontUtil.getInstance().setFont(mTextEmailForgot, this, sFontDefault, false);
		FontUtil.getInstance().setFont((TextView) findViewById(R.id.confirm_password_title), this, sFontDefault, false);
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.confirm_password_title_forgot), this, sFontDefault, false);
	}

	private void setListeners() {
		mButtonCancel.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mButtonConfirmSubmit.setOnClickListener(this);
        mButtonForgotSubmit.setOnClickListener(this);
		mButtonForgotPassword.setOnClickListener(this);
	}

	private void getElements() {
		mButtonCancel = (ImageButton) findViewById(R.id.confirm_password_button_close);
		mButtonBack = (ImageButton) findViewById(R.id.confirm_password_button_back);
		mTextEmailForgot = (EditText) findViewById(R.id.confirm_password_forgot_email);
		mTextPassword = (EditText) findViewById(R.id.confirm_password_password);
		mButtonConfirmSubmit = (Button) findViewById(R.id.confirm_password_button_confirm);
        mButtonForgotSubmit = (Button) findViewById(R.id.confirm_password_button_forgot_submit);
		mButtonForgotPassword = (Button) findViewById(R.id.confirm_password_button_forgot_password);
	}

	/**
	 * Only hides the keyboard when a view has focus, because the window token is taken from the
	 * focused view.
	 */
	protected void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public void onClick(View _v) {
		switch (_v.getId()) {
            case R.id.confirm_password_button_close:
                // Closes without calling setResult, so the caller gets the default cancelled
                // result.
                finish();
                break;

            case R.id.confirm_password_button_back:
                // Returns to the confirm panel and hides the back button, which is only needed on
                // the forgot panel.
                findViewById(R.id.confirm_password_panel_confirm).setVisibility(View.VISIBLE);
                findViewById(R.id.confirm_password_panel_forgot).setVisibility(View.GONE);
                mButtonBack.setVisibility(View.GONE);
                break;

            case R.id.confirm_password_button_confirm:
                closeKeyboard();

                String password = mTextPassword.getText().toString();
                String userPassword = BigCentralAuth.getUserPassword(this);
                // An exact, case-sensitive string comparison against the password held by
                // BigCentralAuth. No request is sent.
                if(userPassword.equals(password)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogOverlay.showError(getSupportFragmentManager(), getString(R.string.error_confirm_password_incorrect));

                    // A wrong entry clears the field so the user types the password again from
                    // scratch.
                    mTextPassword.setText("");
                }
                break;

            case R.id.confirm_password_button_forgot_password:
                findViewById(R.id.confirm_password_panel_confirm).setVisibility(View.GONE);
                findViewById(R.id.confirm_password_panel_forgot).setVisibility(View.VISIBLE);
                mButtonBack.setVisibility(View.VISIBLE);
                break;

            case R.id.confirm_password_button_forgot_submit:
                if(CommunicationUtility.isConnected(this)) {
                    String email = mTextEmailForgot.getText().toString();
                    // An empty address sends nothing and turns the hint and text colours to error
                    // colours; nothing in this class sets them back.
                    if(!email.isEmpty()) {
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

            default:
                break;
		}
	}

    @Override
    public void onSigninSuccess(UserLogin _user, String _password) {
        if(_user != null) {
            // Stores the session token, the user and the password passed back, then starts
            // notifications for the new session before closing. A null user instead shows the
            // unknown-error message and keeps the dialog open.
            BigCentralAuth.setUser(_user.getSessionToken(), _user.getUser(), _password, this);
            DialogOverlay.hide(getSupportFragmentManager());
            Notifications.getInstance().initialize(getApplicationContext());
            finish();
        } else {
            DialogOverlay.showError(getSupportFragmentManager(), getString(R.string.unknown_error));
        }
    }

    @Override
    public void onSigninError(String _error) {
        DialogOverlay.showError(getSupportFragmentManager(), _error);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The analytics session is tied to onStart and onStop, so it spans only the time this
        // dialog is visible.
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
        // The 2000 ms delay keeps the success overlay on screen before the dialog closes with the
        // forgotten-password result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeKeyboard();
                setResult(ProfileEditFragment.RESULT_FORGOTTEN_PASSWORD);
                finish();
            }
        }, 2000);
    }

    @Override
    public void onForgottenPasswordError(String _error) {
        // An empty error text is replaced by the default error message so the overlay never shows
        // a blank error.
        if(_error.isEmpty()) {
            DialogOverlay.showError(getSupportFragmentManager(), getString(R.string.default_error));
        } else {
            DialogOverlay.showError(getSupportFragmentManager(), _error);
        }

        // The email field is cleared after every failed request.
        mTextEmailForgot.setText("");
    }

    @Override
    protected void onDestroy() {
        if(mController != null) mController.onDestroy();
        super.onDestroy();
    }
}
