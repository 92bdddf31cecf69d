/*
 * Shows an editable form of the signed-in user's profile, fills it from the stored user data, and
 * sends changes through ProfileEditController. Typing, toggling gender, picking a birthday or
 * choosing departments calls enableAction, which shows the tick on the action bar. Tapping the
 * tick opens a password confirmation activity, and only an OK result from it leads to submitEdit.
 * Department selection, account deletion and password confirmation are all activities started for
 * a result; onActivityResult tells them apart by request code. The controller answers through
 * onEditSuccess or onEditError and is released in onDestroy.
 */
package com.zalmerix.bigcentral.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ConfirmPasswordDialogActivity;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.DeleteAccountDialogActivity;
import com.zalmerix.bigcentral.activity.DepartmentFilterActivity;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.controllers.ProfileEditController;
import com.zalmerix.bigcentral.dialogs.DatePickerFragment;
import com.zalmerix.bigcentral.models.Department;
import com.zalmerix.bigcentral.models.User;
import com.zalmerix.bigcentral.util.CommunicationUtility;
import com.zalmerix.bigcentral.util.DatesTimesUtil;
import com.zalmerix.bigcentral.util.DialogUtility;
import com.zalmerix.bigcentral.util.FontUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;

public class ProfileEditFragment extends ContentFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TextWatcher, ProfileEditController.ProfileEditControllerView {
	public static final String						TAG									= ProfileEditFragment.class.getSimpleName();
	/**
	 * Request codes for the three activities started for a result. onActivityResult switches on
	 * them, so each value must stay distinct.
	 */
	private static final int						REQUEST_DEPARTMENT_FILTER			= 1;
	private static final int						REQUEST_DELETE_ACCOUNT				= 10;
	private static final int						REQUEST_EDIT						= 18;

	/**
	 * The password confirmation activity can return this result code instead of
	 * Activity.RESULT_OK. onActivityResult then clears the stored user and resets the content
	 * screens. Its value must differ from RESULT_OK and RESULT_CANCELED, or the branches would
	 * overlap.
	 */
	public static final int							RESULT_FORGOTTEN_PASSWORD			= 5;

	/**
	 * Currently selected departments. The field is null until bindData finds any, and it is set
	 * back to null when the filter returns an empty list. It is handed to the filter activity, and
	 * submitEdit turns it into a JSON array of department numbers.
	 */
	private ArrayList<Department>					mDepartments;

	private View									mLayout;
	private TextView								mTextFirstName;
	private TextView								mTextLastName;
	private TextView								mTextEmail;
	private TextView								mTextPhone;
	private TextView								mTextPassword;
	private TextView								mViewDeleteAccount;
	private Button									mButtonBirthday;
	private Button									mButtonDepartment;
	private Button									mButtonSex;

	/**
	 * bindData turns null into "M". toggleSex flips only "M" and "F", so any other stored value is
	 * kept unchanged, shows no icon and is submitted as it is.
	 */
	private String									mGender;
	/**
	 * bindData always creates this field, set to the current time when the profile has no
	 * birthday. submitEdit therefore always finds it non-null and sends its date.
	 */
	private Calendar								mCalendar;

	private ProfileEditController	mController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_profile_edit, container, false);

		// Created with this fragment as its view, so results come back through onEditSuccess and
		// onEditError.
		mController = new ProfileEditController(this);

		// getElements must run first, because setFonts, setListeners and bindData all use the
		// fields it fills.
		getElements();
		setFonts();
		setListeners();

		// The listeners are attached before this call, so the setText calls in bindData fire
		// onTextChanged and therefore enableAction while the form is being filled. The password
		// field is always set, so this happens on every open.
		bindData();

		return mLayout;
	}

	private void setListeners() {
		mButtonBirthday.setOnClickListener(this);
		mButtonDepartment.setOnClickListener(this);
		mButtonSex.setOnClickListener(this);
		mViewDeleteAccount.setOnClickListener(this);

		mTextFirstName.addTextChangedListener(this);
		mTextLastName.addTextChangedListener(this);
		mTextEmail.addTextChangedListener(this);
		mTextPhone.addTextChangedListener(this);
		mTextPassword.addTextChangedListener(this);
	}

	/**
	 * Copies the stored user into the form. An empty name or email leaves the field as the layout
	 * defines it, and the phone is also checked for null. The password comes from its own stored
	 * value, not from the user object.
	 */
	private void bindData() {
		// User
		User user = BigCentralAuth.getUserData(getActivity());
		// First name
		if (!user.getFirstName().isEmpty()) {
			mTextFirstName.setText(user.getFirstName());
		}
		// Last name
		if (!user.getLastName().isEmpty()) {
			mTextLastName.setText(user.getLastName());
		}
		// Email
		if (!user.getEmail().isEmpty()) {
			mTextEmail.setText(user.getEmail());
		}
		// Phone
		if (user.getProfile().getPhone() != null && !user.getProfile().getPhone().isEmpty()) {
			mTextPhone.setText(user.getProfile().getPhone());
		}
		// Password
		mTextPassword.setText(BigCentralAuth.getUserPassword(getActivity()));
		// Sex
		mGender = user.getProfile().getGender();
		// A profile without gender is treated as male, so toggleSex always has a value to compare.
		if (mGender == null) {
			mGender = "M";
		}

		// The drawable on the right of the button shows the current gender. A value other than "M"
		// or "F" leaves the button without an icon.
		if (mGender.equals("M")) {
			mButtonSex.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sex_toggle_m), null);
		} else if (mGender.equals("F")) {
			mButtonSex.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sex_toggle_f), null);
		}

		// Date of birth
		mCalendar = Calendar.getInstance();
		// The stored birthday is parsed with a date-time pattern and shown in the device locale's
		// long date format. The dark gray text colour marks that a value is set.
		if (user.getProfile().getBirthday() != null) {
			mCalendar.setTime(DatesTimesUtil.getDate(user.getProfile().getBirthday(), "yyyy-MM-dd'T'HH:mm:ss"));
			java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.getDefault());
			mButtonBirthday.setText(df.format(mCalendar.getTime()));
			mButtonBirthday.setTextColor(getResources().getColor(R.color.text_color_dark_gray));
		}

		// Departments
		ArrayList<Department> departments = user.getProfile().getDepartments();
		// Shows at most the first three department values, joined by ", ", and adds ", ..." when
		// there are more. For example, A, B, C, D gives "A, B, C, ...". An empty list leaves
		// mDepartments null and the button untouched.
		if (departments.size() > 0) {
			int length = Math.min(departments.size(), 3);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < length; i++) {
				if (sb.length() == 0) {
					sb.append(departments.get(i).getValue());
				} else {
					sb.append(", " + departments.get(i).getValue());
				}
			}
			if (departments.size() > 3) {
				sb.append(", ...");
			}
			mDepartments = departments;
			mButtonDepartment.setText(sb);
			mButtonDepartment.setTextColor(getResources().getColor(R.color.text_color_dark_gray));
		}
	}

	@Override
	protected void getElements() {
		mTextFirstName = (EditText) mLayout.findViewById(R.id.profile_edit_first_name);
		mTextLastName = (EditText) mLayout.findViewById(R.id.profile_edit_last_name);
		mTextEmail = (EditText) mLayout.findViewById(R.id.profile_edit_email);
		mTextPhone = (EditText) mLayout.findViewById(R.id.profile_edit_telephone);
		mTextPassword = (EditText) mLayout.findViewById(R.id.profile_edit_password);
		mViewDeleteAccount = (TextView) mLayout.findViewById(R.id.profile_edit_delete_account);
		mButtonBirthday = (Button) mLayout.findViewById(R.id.profile_edit_birthday);
		mButtonDepartment = (Button) mLayout.findViewById(R.id.profile_edit_department);
		mButtonSex = (Button) mLayout.findViewById(R.id.profile_edit_sex);
	}

	@Override
	public void updateActionBar() {
		// Resets the action bar and wires its action button to open the password confirmation. The
		// button's visibility is then handled by enableAction and onEditSuccess.
		final ContentActivity activity = (ContentActivity) getActivity();

		ActionBarFragment actionBar = activity.getActionBarFragment();
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_myprofile));

		actionBar.getButtonAction().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ConfirmPasswordDialogActivity.class);
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_DEPARTMENT_FILTER:
			if (resultCode == Activity.RESULT_OK) {
				// The filter activity returns its selection under the same "departments" key that
				// onClick uses to send it. The summary text is built as in bindData.
				ArrayList<Department> departments = data.getParcelableArrayListExtra("departments");

				if (departments.size() > 0) {
					int length = Math.min(departments.size(), 3);
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < length; i++) {
						if (sb.length() == 0) {
							sb.append(departments.get(i).getValue());
						} else {
							sb.append(", " + departments.get(i).getValue());
						}
					}
					if (departments.size() > 3) {
						sb.append(", ...");
					}
					mDepartments = departments;
					mButtonDepartment.setText(sb);
					mButtonDepartment.setTextColor(getResources().getColor(R.color.text_color_dark_gray));
				} else {
					// An empty selection resets the button to its placeholder text and drops
					// mDepartments, so submitEdit sends an empty department array.
					mDepartments = null;
					mButtonDepartment.setText(getResources().getString(R.string.profile_department));
				}

				// Any returned selection counts as a change, even an unchanged one.
				enableAction();
			}
			break;
		case REQUEST_DELETE_ACCOUNT:
			if (resultCode == Activity.RESULT_OK) {
				// After deletion is confirmed, the stored user is cleared. When that finishes, the
				// drawer menu is refreshed for the logged-out state, the content fragments are
				// cleared and the menu is closed.
				final ContentActivity activity = (ContentActivity) getActivity();
				// Clear user data
				BigCentralAuth.OnClearUserRequest callback = new BigCentralAuth.OnClearUserRequest() {
					@Override
					public void onFinish() {
						activity.getDrawerMenu().checkLoggedIn();
						activity.clearContentFragments();
						activity.closeMenu();
					}
				};
				BigCentralAuth.clearUser(callback, getActivity());
			}
			break;
		case REQUEST_EDIT:

			// Only a confirmed password submits the edit. Any result other than OK or
			// RESULT_FORGOTTEN_PASSWORD does nothing.
			if (resultCode == Activity.RESULT_OK) {
				submitEdit();
			}
			if (resultCode == RESULT_FORGOTTEN_PASSWORD) {
				// For a forgotten password, a loading overlay stays up while the user is cleared.
				// Then the same reset as account deletion runs, and the overlay is hidden.
				final ContentActivity activity = (ContentActivity) getActivity();

				// Show loading
				DialogOverlay.showLoading(getFragmentManager(), true);

				// Clear user data
				BigCentralAuth.OnClearUserRequest callback = new BigCentralAuth.OnClearUserRequest() {
					@Override
					public void onFinish() {
						// Hide loading
						DialogOverlay.hide(getFragmentManager());
						// Redraw menu
						activity.getDrawerMenu().checkLoggedIn();
						// Clear back stack
						activity.clearContentFragments();
						// Close menu
						activity.closeMenu();
					}
				};
				BigCentralAuth.clearUser(callback, getActivity());
			}
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Replaces mCalendar with midnight on the chosen day. The month is zero-based in both the
		// picker and GregorianCalendar, so it is passed through unchanged.
		mCalendar = new GregorianCalendar(year, month, day);
		java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.getDefault());
		mButtonBirthday.setText(df.format(mCalendar.getTime()));
		mButtonBirthday.setTextColor(getResources().getColor(R.color.text_color_dark_gray));
		enableAction();
	}

	@Override
	protected void setFonts() {
		Context context = getActivity();
		String fontDefault = getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextFirstName, context, fontDefault, false);
		FontUtil.getInstance().setFont(mTextLastName, context, fontDefault, false);
		FontUtil.getInstance().setFont(mTextEmail, context, fontDefault, false);
		FontUtil.getInstance().setFont(mTextPhone, context, fontDefault, false);
		FontUtil.getInstance().setFont(mTextPassword, context, fontDefault, false);
		FontUtil.getInstance().setFont(mButtonBirthday, context, fontDefault, false);
		FontUtil.getInstance().setFont(mButtonDepartment, context, fontDefault, false);
		FontUtil.getInstance().setFont(mButtonSex, context, fontDefault, false);
		FontUtil.getInstance().setFont(mViewDeleteAccount, context, fontDefault, false);
		FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.profile_edit_first_name_label), context, fontDefault, false);
		FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.profile_edit_last_name_label), context, fontDefault, false);
		FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.profile_edit_email_label), context, fontDefault, false);
		FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.profile_edit_password_label), context, fontDefault, false);
		FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.profile_edit_telephone_label), context, fontDefault, false);
		FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.profile_edit_birthday_label), context, fontDefault, false);
		FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.profile_edit_sex_label), context, fontDefault, false);
		FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.profile_edit_department_label), context, fontDefault, false);
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_edit_birthday:
			// The picker opens at the current mCalendar and reports back through onDateSet.
			DatePickerFragment dateFragment = DatePickerFragment.newInstance(mCalendar);
			dateFragment.setParentListener(this);
			dateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			break;
		case R.id.profile_edit_sex:
			toggleSex();
			break;
		case R.id.profile_edit_department:
			Intent intentDepartment = new Intent(getActivity(), DepartmentFilterActivity.class);
			// The current selection, possibly null, is passed so the filter can start from it. The
			// answer arrives in onActivityResult under REQUEST_DEPARTMENT_FILTER.
			intentDepartment.putParcelableArrayListExtra("departments", mDepartments);
			startActivityForResult(intentDepartment, REQUEST_DEPARTMENT_FILTER);
			getActivity().overridePendingTransition(R.anim.slideup_in, R.anim.none);
			break;
		case R.id.profile_edit_delete_account:
			Intent intentDeleteAccount = new Intent(getActivity(), DeleteAccountDialogActivity.class);
			startActivityForResult(intentDeleteAccount, REQUEST_DELETE_ACCOUNT);
			break;
		}
	}

	/**
	 * Flips between "M" and "F" and swaps the icon to match. The tick is shown even when the
	 * stored value is neither, in which case nothing changes.
	 */
	private void toggleSex() {
		if (mGender.equals("M")) {
			mButtonSex.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sex_toggle_f), null);
			mGender = "F";
		} else if (mGender.equals("F")) {
			mButtonSex.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sex_toggle_m), null);
			mGender = "M";
		}
		enableAction();
	}

	/**
	 * Switches the action button to the tick image and makes it visible. Tapping it then goes
	 * through the listener set in updateActionBar.
	 */
	private void enableAction() {
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		actionBar.setActionImage(R.drawable.actionbar_tick);
		actionBar.getButtonAction().setVisibility(View.VISIBLE);
	}

	// *****************************************
	// TextWatcher
	// *****************************************
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * A change in any of the five text fields, including programmatic setText, enables the tick.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		enableAction();
	}

	/**
	 * Without a connection, only a no-connection dialog is shown. Otherwise a loading overlay
	 * appears and the request data is built. A blank phone field is sent as an empty string.
	 */
	private void submitEdit() {
		if (CommunicationUtility.isConnected(getActivity())) {
			DialogOverlay.showLoading(getFragmentManager(), false);
			User user = BigCentralAuth.getUserData(getActivity());
			String dob = "";
			final JSONArray departments = new JSONArray();
			String phone = "";

			if (mCalendar != null) {
				// US locale keeps the digits ASCII whatever the device locale. The time part is
				// fixed, so 7 March 1990 becomes "1990-03-07T00:00:00".
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				dob = df.format(mCalendar.getTime()) + "T00:00:00";
			}

			if (mDepartments != null) {
				for (Department department : mDepartments) {
					departments.put(department.getNo());
				}
			}

			if (!(mTextPhone.getText() == null) && mTextPhone.getText().length() > 0) {
				phone = mTextPhone.getText().toString();
			}

			// Sends the user's UID, the password typed in the form and the stored password, along
			// with the edited fields.
			mController.beginEdit(user.getUID(), mTextPassword.getText().toString(), BigCentralAuth.getUserPassword(getActivity()), mTextEmail.getText().toString(), mTextFirstName.getText().toString(), mTextLastName.getText().toString(), dob,
				departments, phone, mGender, getActivity());

		} else {
			DialogUtility.showNoConnection(getActivity());
		}
	}

	// *****************************************
	// ProfileEditControllerView
	// *****************************************
	@Override
	public void onEditSuccess(User user, String password) {
		// Stores the returned user and password, hides the tick until the next change, and shows a
		// success overlay.
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		BigCentralAuth.setUser(user, password, getActivity());
		actionBar.getButtonAction().setVisibility(View.GONE);
		DialogOverlay.showSuccess(getFragmentManager(), "");
	}

	@Override
	public void onEditError(String error) {
		DialogOverlay.showError(getFragmentManager(), error);
	}

	// *****************************************
	// Life cycle
	// *****************************************

	@Override
	public void onDestroy() {
		// onDestroy can run without onCreateView having created the controller, hence the null
		// check.
		if (mController != null) {
			mController.onDestroy();
		}
		super.onDestroy();
	}
}
