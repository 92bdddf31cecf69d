/*
 * Collects a new user's sign-up details across the three pages of a ViewFlipper and hands them to
 * RegisterController to register. The action bar's tick validates only the page being shown, then
 * flips forward, or on the last page calls submit. The back icon and the back key flip backward,
 * or close the activity from the first page. The birthday and departments are picked through
 * DatePickerFragment and DepartmentFilterActivity and kept in mDOBCalendar and mDepartments, which
 * validate and submit read later. The register outcome comes back through onRegisterSuccess or
 * onRegisterError.
 */
package com.zalmerix.bigcentral.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.controllers.RegisterController;
import com.zalmerix.bigcentral.dialogs.DatePickerFragment;
import com.zalmerix.bigcentral.fragment.DialogOverlay;
import com.zalmerix.bigcentral.models.Department;
import com.zalmerix.bigcentral.util.CommunicationUtility;
import com.zalmerix.bigcentral.util.DialogUtility;
import com.zalmerix.bigcentral.util.FontUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;

public class SignupActivity extends DialogActivity implements RegisterController.RegisterControllerView,
    View.OnClickListener, DatePickerDialog.OnDateSetListener
{
    private final static String TAG = SignupActivity.class.getSimpleName();
    /**
     * Indexes of the ViewFlipper children; they are compared with getDisplayedChild and passed to
     * validate, so they must follow the child order in the layout.
     */
    private final static int VIEW_STAGE_1 = 0;
    private final static int VIEW_STAGE_2 = 1;
    private final static int VIEW_STAGE_3 = 2;

    public final static int REQUEST_REGISTER = 3;

    /**
     * Request code for DepartmentFilterActivity; onActivityResult ignores results carrying any
     * other code.
     */
    private final static int ACTIVITY_DEPARTMENT_FILTER = 1;

    private ViewFlipper mViewFlipper;

    private EditText mTextFirstName;
    private EditText mTextLastName;
    private EditText mTextEmail;
    private EditText mTextPhone;
    private EditText mTextPassword;
    private EditText mTextVerifyPassword;
    private Button mButtonSex;
    private Button mButtonBirthday;
    private Button mButtonDepartment;

    /**
     * Gender code passed to beginRegister; it starts as "M" and toggleSex flips it between "M" and
     * "F".
     */
    private String mGender = "M";
    /**
     * Set only by onDateSet; while null, stage-three validation fails and submit sends an empty
     * birthday string.
     */
    private Calendar mDOBCalendar;
    /**
     * Departments returned by DepartmentFilterActivity and handed back to it on the next pick;
     * null when none are chosen.
     */
    private ArrayList<Department> mDepartments;

    /**
     * Receives this activity both when built and again in each beginRegister call; onDestroy
     * passes the teardown on to it.
     */
    private RegisterController mController;

    /**
     * Runs the delayed finish after a successful registration.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Activity created");
        setContentView(R.layout.activity_signup);

        mController = new RegisterController(this);

        // getElements must run first because setListeners, setFonts and prefillFields all read the
        // view fields it fills.
        getElements();
        setListeners();
        setFonts();
        prefillFields();
        setupActionBar();

        // Keeps the soft keyboard hidden when the activity first shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setListeners()
    {
        // Only these three buttons use this activity as click listener; onClick tells them apart
        // by view id.
        mButtonBirthday.setOnClickListener(this);
        mButtonDepartment.setOnClickListener(this);
        mButtonSex.setOnClickListener(this);
    }

    @Override
    protected void getElements()
    {
        // The DialogActivity version runs first, then this screen's own views are looked up.
        super.getElements();
        mViewFlipper = (ViewFlipper) findViewById(R.id.signup_flipper);

        mTextFirstName = (EditText) findViewById(R.id.signup_first_name);
        mTextLastName = (EditText) findViewById(R.id.signup_last_name);
        mTextEmail = (EditText) findViewById(R.id.signup_email);
        mTextPhone = (EditText) findViewById(R.id.signup_phone);
        mTextPassword = (EditText) findViewById(R.id.signup_password);
        mTextVerifyPassword = (EditText) findViewById(R.id.signup_verify_password);
        mButtonSex = (Button) findViewById(R.id.signup_sex);
        mButtonBirthday = (Button) findViewById(R.id.signup_birthday);
        mButtonDepartment = (Button) findViewById(R.id.signup_department);
    }

    @Override
    protected void setFonts()
    {
        String fontBold = getString(R.string.font_bold);
        String fontDefault = getString(R.string.font_default);

        // Every input and button gets the default font; the three stage titles below get the bold
        // font and all labels the default font.
        FontUtil.getInstance().setFont(mTextFirstName, this, fontDefault, false);
        FontUtil.getInstance().setFont(mTextLastName, this, fontDefault, false);
        FontUtil.getInstance().setFont(mTextEmail, this, fontDefault, false);
        FontUtil.getInstance().setFont(mTextPhone, this, fontDefault, false);
        FontUtil.getInstance().setFont(mTextPassword, this, fontDefault, false);
        FontUtil.getInstance().setFont(mTextVerifyPassword, this, fontDefault, false);
        FontUtil.getInstance().setFont(mButtonSex, this, fontDefault, false);
        FontUtil.getInstance().setFont(mButtonBirthday, this, fontDefault, false);
        FontUtil.getInstance().setFont(mButtonDepartment, this, fontDefault, false);

        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signup_stage1_title), this,
                fontBold, false);
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signup_stage2_title), this,
                fontBold, false);
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signup_stage3_title), this,
                fontBold, false);

        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signup_stage1_label), this,
                fontDefault, false);
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signup_stage2_label), this,
                fontDefault, false);
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signup_stage3_label), this,
                fontDefault, false);
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signup_email_label), this,
                fontDefault, false);
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signup_phone_label), this,
                fontDefault, false);
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signup_birthday_label), this,
                fontDefault, false);
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signup_department_label), this,
                fontDefault, false);
        FontUtil.getInstance().setFont((TextView) findViewById(R.id.signup_sex_label), this,
                fontDefault, false);
    }

    @Override
    public void onBackPressed()
    {
        // On stage two or three the back key slides back one page instead of leaving; only on
        // stage one does it close the activity.
        if (mViewFlipper.getDisplayedChild() != VIEW_STAGE_1)
        {
            mViewFlipper.setInAnimation(this, R.anim.slidein_left);
            mViewFlipper.setOutAnimation(this, R.anim.slideout_right);
            mViewFlipper.showPrevious();
        }
        else
        {
            super.onBackPressed();
            // Applied after the superclass handling so the close uses these animations.
            overridePendingTransition(R.anim.activity_show, R.anim.activity_slideout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the department filter is handled; a cancelled pick keeps
        // the previous selection.
        if (requestCode == ACTIVITY_DEPARTMENT_FILTER && resultCode == RESULT_OK)
        {
            ArrayList<Department> departments = data
                    .getParcelableArrayListExtra("departments");
            if (departments.size() > 0)
            {
                // At most three department values are shown, joined by ", ", with ", ..." added
                // when more were chosen: five picks A to E show "A, B, C, ...", while two picks
                // show "A, B".
                int length = Math.min(departments.size(), 3);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < length; i++)
                {
                    if (sb.length() == 0)
                    {
                        sb.append(departments.get(i).getValue());
                    }
                    else
                    {
                        sb.append(", " + departments.get(i).getValue());
                    }
                }

                if (departments.size() > 3)
                {
                    sb.append(", ...");
                }

                mDepartments = departments;
                mButtonDepartment.setText(sb);
                mButtonDepartment.setTextColor(getResources()
                        .getColor(R.color.text_color_dark_gray));
            }
            else
            {
                // An empty list clears the selection and restores the hint text and colour, so
                // stage three fails validation again.
                mDepartments = null;
                mButtonDepartment.setText(getResources().getString(R.string.reg_department));
                mButtonDepartment.setTextColor(getResources().getColor(R.color.hint));
            }
        }
    }

    /**
     * Checks only the fields of the given stage and colours each failing field in the error
     * colours and each passing one back in the hint colour. All checks run even after one fails,
     * so every problem on the page is marked at once; the result is false if any check failed.
     */
    private boolean validate(int stage)
    {
        boolean valid = true;
        int error = getResources().getColor(R.color.pink);
        int hintError = getResources().getColor(R.color.hint_error);
        int hint = getResources().getColor(R.color.hint);
        boolean hasProblem = false;
        if (stage == VIEW_STAGE_1)
        {
            // The email must match the platform's email address pattern.
            if (!Patterns.EMAIL_ADDRESS.matcher(mTextEmail.getText()).matches())
            {
                mTextEmail.setHintTextColor(hintError);
                mTextEmail.setTextColor(error);
                hasProblem = true;
            }
            else
            {
                mTextEmail.setHintTextColor(hint);
                mTextEmail.setTextColor(hint);
            }

            // The password only needs at least one character.
            if (mTextPassword.getText() != null && mTextPassword.getText().length() >= 1)
            {
                mTextPassword.setHintTextColor(hint);
            }
            else
            {
                mTextPassword.setHintTextColor(hintError);
                hasProblem = true;
            }

            // The second password must be non-empty and exactly equal to the first; compareTo
            // returns 0 only for equal strings.
            if (mTextPassword.getText() == null
                    || mTextVerifyPassword.getText() == null
                    || mTextVerifyPassword.getText().length() < 1
                    || mTextPassword.getText().toString()
                            .compareTo(mTextVerifyPassword.getText().toString()) != 0)
            {
                mTextVerifyPassword.setHintTextColor(hintError);
                mTextVerifyPassword.setTextColor(hintError);
                hasProblem = true;
            }
            else
            {
                mTextVerifyPassword.setHintTextColor(hint);
                mTextVerifyPassword.setTextColor(hint);
            }
        }
        else if (stage == VIEW_STAGE_2)
        {
            // First and last names each need at least one character; a single space passes.
            if (mTextFirstName.getText() != null && mTextFirstName.getText().length() >= 1)
            {
                mTextFirstName.setHintTextColor(hint);
            }
            else
            {
                mTextFirstName.setHintTextColor(hintError);
                hasProblem = true;
            }

            if (mTextLastName.getText() != null && mTextLastName.getText().length() >= 1)
            {
                mTextLastName.setHintTextColor(hint);
            }
            else
            {
                mTextLastName.setHintTextColor(hintError);
                hasProblem = true;
            }
        }
        else if (stage == VIEW_STAGE_3)
        {
            // Stage three needs a picked birthday and at least one department.
            if (mDOBCalendar == null)
            {
                mButtonBirthday.setTextColor(error);
                hasProblem = true;
            }
            else
            {
                mButtonBirthday.setTextColor(hint);
            }

            if (mDepartments == null || mDepartments.size() == 0)
            {
                mButtonDepartment.setTextColor(error);
                hasProblem = true;
            }
            else
            {
                mButtonDepartment.setTextColor(hint);
            }
        }

        if (hasProblem)
        {
            valid = false;
        }

        return valid;
    }

    /**
     * Offline, this only shows the no-connection dialog. Online, it shows a loading overlay and
     * passes every field to beginRegister, whose outcome arrives through onRegisterSuccess or
     * onRegisterError.
     */
    private void submit()
    {
        if (CommunicationUtility.isConnected(this))
        {
            DialogOverlay.showLoading(getSupportFragmentManager(), false);
            String dob = "";
            JSONArray departments = new JSONArray();
            String phone = "";

            if (mDOBCalendar != null)
            {
                // The birthday is sent as a date with a midnight time, e.g. 5 March 1990 becomes
                // "1990-03-05T00:00:00"; Locale.US keeps the digits ASCII whatever the device
                // locale.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                dob = df.format(mDOBCalendar.getTime());
                dob = dob.concat("T00:00:00");
            }

            if (mDepartments != null)
            {
                // Only each department's getNo value is sent, collected into a JSON array.
                for (Department department : mDepartments)
                {
                    departments.put(department.getNo());
                }
            }

            // An empty phone field is sent as an empty string.
            if (mTextPhone.getText() != null && mTextPhone.getText().length() > 0)
            {
                phone = mTextPhone.getText().toString();
            }

            mController.beginRegister(mTextPassword.getText().toString(), mTextEmail.getText()
                    .toString(), mTextFirstName.getText().toString(), mTextLastName.getText()
                    .toString(), dob, departments, phone, mGender, this);
        }
        else
        {
            DialogUtility.showNoConnection(this);
        }
    }

    /**
     * Fills names and email from the device owner's profile contact, falls back to a lone
     * com.google account for the email, and takes the phone number from the SIM line. The profile
     * content URI exists only from API 14, hence the version check and the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void prefillFields()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            Cursor c;
            c = getContentResolver().query(
                    android.provider.ContactsContract.Profile.CONTENT_URI, null, null,
                    null, null);
            int count = c.getCount();
            // The profile is used only when it yields exactly one row.
            if (count == 1)
            {
                if (c.moveToFirst())
                {
                    // A column absent from the profile row makes getColumnIndex return -1, and
                    // reading it can throw; the catch logs that and lets onCreate continue, with
                    // any field already filled left as it is.
                    try
                    {
                        mTextFirstName.setText(c.getString(c
                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                        mTextLastName
                                .setText(c.getString(c
                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                        mTextEmail
                                .setText(c.getString(c
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            c.close();
        }

        // The account name is used only when the profile gave no email and exactly one account of
        // that type exists, so no choice is made among several.
        if (mTextEmail.getText().length() == 0)
        {
            Account[] account = AccountManager.get(this).getAccountsByType("com.google");
            if (account != null && account.length == 1)
            {
                mTextEmail.setText(account[0].name);
            }
        }

        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number returns null when the number is unknown, and the phone field then stays
        // empty.
        String phoneNum = tMgr.getLine1Number();
        if (phoneNum != null)
        {
            mTextPhone.setText(phoneNum);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // DatePicker reports the month zero-based, as GregorianCalendar expects, so it is passed
        // straight through. The button then shows the date in the device locale's long format, in
        // the dark filled-in colour.
        mDOBCalendar = new GregorianCalendar(year, month, day);
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        mButtonBirthday.setText(df.format(mDOBCalendar.getTime()));
        mButtonBirthday.setTextColor(getResources().getColor(R.color.text_color_dark_gray));
    }

    @Override
    protected void onActionBarCancel()
    {
        // The back icon steps back one page and sets the title to that page's step, e.g. leaving
        // stage three shows step 2 of 3; on stage one it finishes the activity.
        int index = mViewFlipper.getDisplayedChild();
        mViewFlipper.setInAnimation(this, R.anim.slidein_left);
        mViewFlipper.setOutAnimation(this, R.anim.slideout_right);
        closeKeyboard();
        switch (index)
        {
            case VIEW_STAGE_1:
                overridePendingTransition(R.anim.activity_show, R.anim.fade_out);
                finish();
                overridePendingTransition(R.anim.activity_show, R.anim.activity_slideout);
                break;
            case VIEW_STAGE_2:
                getActionBarFragment().setTitle(
                        String.format(getString(R.string.title_register), 1, 3));
                mViewFlipper.showPrevious();
                break;
            case VIEW_STAGE_3:
                getActionBarFragment().setTitle(
                        String.format(getString(R.string.title_register), 2, 3));
                mViewFlipper.showPrevious();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActionBarSuccess()
    {
        // The tick moves forward only when the current stage validates, setting the title to the
        // next step; on stage three it submits instead of flipping. A failed check stays on the
        // page with the bad fields marked.
        int index = mViewFlipper.getDisplayedChild();
        mViewFlipper.setInAnimation(this, R.anim.slidein_right);
        mViewFlipper.setOutAnimation(this, R.anim.slideout_left);
        closeKeyboard();
        switch (index)
        {
            case VIEW_STAGE_1:
                if (validate(VIEW_STAGE_1))
                {
                    getActionBarFragment().setTitle(
                            String.format(getString(R.string.title_register), 2, 3));
                    mViewFlipper.showNext();
                }
                break;
            case VIEW_STAGE_2:
                if (validate(VIEW_STAGE_2))
                {
                    getActionBarFragment().setTitle(
                            String.format(getString(R.string.title_register), 3, 3));
                    mViewFlipper.showNext();
                }
                break;
            case VIEW_STAGE_3:
                if (validate(VIEW_STAGE_3))
                {
                    submit();
                }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.signup_birthday:
                // The picker opens on the previously chosen date, if any, and reports back through
                // onDateSet.
                DatePickerFragment dateFragment = DatePickerFragment.newInstance(mDOBCalendar);
                dateFragment.setParentListener(this);
                dateFragment.show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.signup_sex:
                toggleSex();
                break;
            case R.id.signup_department:
                // The current selection goes to the filter screen; its answer returns in
                // onActivityResult under ACTIVITY_DEPARTMENT_FILTER.
                Intent intent = new Intent(this, DepartmentFilterActivity.class);
                intent.putParcelableArrayListExtra("departments",
                        mDepartments);
                startActivityForResult(intent, ACTIVITY_DEPARTMENT_FILTER);
                overridePendingTransition(R.anim.slideup_in, R.anim.none);
                break;
            default:
                break;
        }
    }

    /**
     * Flips mGender between "M" and "F" and swaps the button's right-hand icon to match; any other
     * value is left unchanged.
     */
    private void toggleSex()
    {
        if (mGender.equals("M"))
        {
            mButtonSex.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                    .getDrawable(R.drawable.sex_toggle_f), null);
            mGender = "F";
        }
        else if (mGender.equals("F"))
        {
            mButtonSex.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                    .getDrawable(R.drawable.sex_toggle_m), null);
            mGender = "M";
        }
    }

    @Override
    protected void setupActionBar()
    {
        super.setupActionBar();
        // The title starts at step 1 of 3; onActionBarSuccess and onActionBarCancel keep the step
        // number in step with the page after that.
        getActionBarFragment().setTitle(String.format(getString(R.string.title_register), 1, 3));
        getActionBarFragment().getButtonAction().setImageResource(R.drawable.actionbar_tick);
        getActionBarFragment().getButtonCancel().setImageResource(R.drawable.actionbar_back);
    }

    @Override
    public void onRegisterSuccess()
    {
        // Reports RESULT_OK to the caller, shows a success overlay and finishes 1500 ms later, so
        // the overlay stays visible for that time.
        setResult(RESULT_OK);
        DialogOverlay.showSuccess(getSupportFragmentManager(),
                getString(R.string.reg_register_success));
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
                // After finish() so the closing animation replaces the default one.
                overridePendingTransition(R.anim.activity_show, R.anim.activity_slideout);
            }
        }, 1500);
    }

    @Override
    public void onRegisterError(String error)
    {
        // Shows the controller's message; the user stays on stage three and can press the tick
        // again to retry.
        DialogOverlay.showError(getSupportFragmentManager(), error);
    }

    @Override
    protected void onDestroy()
    {
        // The controller is told of the teardown before the superclass runs its own.
        if (mController != null)
        {
            mController.onDestroy();
        }
        super.onDestroy();
    }
}
