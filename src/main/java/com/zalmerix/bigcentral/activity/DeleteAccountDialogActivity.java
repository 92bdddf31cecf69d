/*
 * Deletes the signed-in user's account after the user re-enters a password. Tapping OK with a
 * non-empty password shows a loading overlay and passes the user ID and password to
 * DeleteAccountController, which answers through onDeleteAccountSuccess or onDeleteAccountError.
 * Success closes the dialog with RESULT_OK. An error swaps the overlay for a message and keeps the
 * dialog open for another try. A Flurry session spans onStart to onStop, and the controller is
 * released in onDestroy.
 */
package com.zalmerix.bigcentral.activity;

import android.content.Context;
import android.os.Bundle;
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
import com.zalmerix.bigcentral.controllers.DeleteAccountController;
import com.zalmerix.bigcentral.fragment.DialogOverlay;
import com.zalmerix.bigcentral.util.FontUtil;

public class DeleteAccountDialogActivity extends FragmentActivity implements View.OnClickListener,
    DeleteAccountController.DeleteAccountControllerView
{

  private static final String TAG = DeleteAccountDialogActivity.class.getSimpleName();

  private DeleteAccountController mController;

  private Button mButtonOk;

  private ImageButton mButtonClose;
  private EditText mTextPassword;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "Activity created");

    mController = new DeleteAccountController(this);
    setContentView(R.layout.dialog_delete_account);

    // The lookups fill the view fields, so they must run before setFonts and setListeners, which
    // read those fields.
    getElements();
    setFonts();
    setListeners();
  }

  private void setFonts()
  {
    String font = getString(R.string.font_default);
    FontUtil.getInstance().setFont(mButtonOk, this, font, false);
    FontUtil.getInstance().setFont(mTextPassword, this, font, false);
    FontUtil.getInstance().setFont((TextView) findViewById(R.id.delete_account_title), this, font, false);
  }

  private void setListeners()
  {
    mButtonOk.setOnClickListener(this);
    mButtonClose.setOnClickListener(this);
  }

  private void getElements()
  {
    mButtonOk = (Button) findViewById(R.id.delete_account_button_ok);
    mButtonClose = (ImageButton) findViewById(R.id.delete_account_button_close);
    mTextPassword = (EditText) findViewById(R.id.delete_account_password);
  }

  private void closeKeyboard()
  {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // With no focused view there is no window token to hide the keyboard from, so the call is
    // skipped.
    if (getCurrentFocus() != null)
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.delete_account_button_ok:
        // An empty password never reaches the controller; the field's hint and text turn to the
        // error colour instead.
        if (!mTextPassword.getText().toString().isEmpty())
        {
          long pkid = BigCentralAuth.getUserData(this).getUID();
          // The overlay goes up before the request starts; one of the two callbacks below takes it
          // down or replaces it with an error.
          DialogOverlay.showLoading(getSupportFragmentManager(), false);
          mController.beginDeleteAccount(pkid, mTextPassword.getText().toString(), this);
        }
        else
        {
          mTextPassword.setHintTextColor(getResources().getColor(R.color.hint_error));
          mTextPassword.setTextColor(getResources().getColor(R.color.hint_error));
        }
        break;
      case R.id.delete_account_button_close:
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        finish();
        break;
    }
  }

  @Override
  public void onDeleteAccountSuccess()
  {
    DialogOverlay.hide(getSupportFragmentManager());
    closeKeyboard();
    // RESULT_OK tells the caller the account deletion succeeded.
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void onDeleteAccountError(String error)
  {
    DialogOverlay.showError(getSupportFragmentManager(), error);
    closeKeyboard();
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    FlurryAgent.onStartSession(this, getString(R.string.config_flurry));
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

  @Override
  protected void onDestroy()
  {
    if (mController != null)
      mController.onDestroy();
    super.onDestroy();
  }
}
