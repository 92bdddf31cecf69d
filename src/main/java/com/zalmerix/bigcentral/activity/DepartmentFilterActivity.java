/*
 * Lets the user pick departments as a filter and returns the picks to the caller. On creation a
 * RefreshService fetches the department list through the cached JSONService. onRefreshSuccess
 * builds Department objects, checks those whose number matches one passed in EXTRA_DEPARTMENTS,
 * subscribes to their check changes and fills the adapter. The search box and the All/Selected
 * buttons both drive the adapter's filter, and the Selected button's label shows the checked
 * count. The tick returns the checked departments under the same extra with RESULT_OK; cancel and
 * back return nothing.
 */
package com.zalmerix.bigcentral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.adapter.DepartmentListArrayAdapter;
import com.zalmerix.bigcentral.models.CheckableData;
import com.zalmerix.bigcentral.models.Department;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONDiskCache;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.FontUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class DepartmentFilterActivity extends DialogActivity implements View.OnClickListener, TextWatcher,
    CheckableData.CheckableDataListener, RefreshService.RefreshServiceListener, AdapterView.OnItemClickListener
{

  private static final String TAG = DepartmentFilterActivity.class.getSimpleName();

  /**
   * Intent key used both for the incoming pre-selection and for the returned selection.
   */
  public static final String EXTRA_DEPARTMENTS = "departments";

  private JSONService mService;
  private DepartmentListArrayAdapter mAdapter;

  private EditText mTextSearch;
  private ListView mListOptions;

  private Button mButtonAll;
  private Button mButtonSelected;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "Activity created");
    setContentView(R.layout.dialog_department);

    // cache the department list for one day
    mService = new JSONService(new APIService(this).department(), this, JSONDiskCache.CACHE_EXPIRY_LONG);
    getElements();
    setFonts();
    setListeners();
    setAdapter();
    // Runs before the refresh delivers any departments; onRefreshSuccess sets the label again once
    // they arrive.
    updateSelectedButton();

    // The service to run comes from onRefreshPrepare, and results come back through the onRefresh
    // callbacks.
    new RefreshService(getApplicationContext(), this).execute();

    setupActionBar();
  }

  private void setAdapter()
  {
    mAdapter = new DepartmentListArrayAdapter(this);
    mListOptions.setAdapter(mAdapter);
  }

  private void setListeners()
  {
    mListOptions.setOnItemClickListener(this);
    mTextSearch.addTextChangedListener(this);
    mButtonAll.setOnClickListener(this);
    mButtonSelected.setOnClickListener(this);
  }



  @Override
  protected void getElements()
  {
    super.getElements();
    mTextSearch = (EditText) findViewById(R.id.department_search);
    mListOptions = (ListView) findViewById(R.id.department_options);
    mButtonAll = (Button) findViewById(R.id.department_all);
    mButtonSelected = (Button) findViewById(R.id.department_selected);
  }

  @Override
  public void onBackPressed()
  {
    // Routes the back key through cancel, so it gets the same slide-down exit and sets no result.
    onActionBarCancel();
  }


  @Override
  protected void onActionBarSuccess()
  {
    // Only checked departments go back, read from the adapter at the moment of the tap.
    ArrayList<Department> selectedDepartments = mAdapter.getChecked();
    Intent data = new Intent();
    data.putParcelableArrayListExtra(EXTRA_DEPARTMENTS, selectedDepartments);

    setResult(RESULT_OK, data);
    finish();
    // Called after finish, so the closing screen slides down while the one below stays still.
    overridePendingTransition(R.anim.none, R.anim.slidedown_out);
  }

  @Override
  protected void onActionBarCancel()
  {
    finish();
    overridePendingTransition(R.anim.none, R.anim.slidedown_out);
  }

  /**
   * Paints a filter button as active (pink with white text) or inactive (grey with light grey
   * text).
   */
  private void toggleFilter(Button button, boolean enabled)
  {
    if (enabled)
    {
      button.setBackgroundResource(R.color.pink);
      button.setTextColor(getResources().getColor(R.color.text_color_white));
    }
    else
    {
      button.setBackgroundResource(R.color.editview_background_light_gray);
      button.setTextColor(getResources().getColor(R.color.text_light_grey));
    }
  }

  private void updateSelectedButton()
  {
    String text = String.format(getResources().getString(R.string.department_filter_selected),
        mAdapter.getNumChecked());
    mButtonSelected.setText(text);
  }


  @Override
  public void onChecked(CheckableData item)
  {
    mAdapter.notifyDataSetChanged();
    updateSelectedButton();
  }

  @Override
  public JSONService onRefreshPrepare()
  {
    return mService;
  }

  @Override
  public void onRefreshSuccess(JSONObject data)
  {
    ArrayList<Department> departments = Department.constructFromDocument(data, "items");
    // Null when the caller passed no pre-selection; then no department starts checked.
    ArrayList<Department> checked = getIntent().getParcelableArrayListExtra(EXTRA_DEPARTMENTS);

    for (Department department : departments)
    {
      department.addCheckableDataListener(this);

      if (checked != null)
        for (Department checkedDepartment : checked)
          if (department.getNo().equals(checkedDepartment.getNo()))
            department.setChecked(true);
    }

    // Listeners are attached before the list is shown, so check changes from here on reach
    // onChecked.
    mAdapter.set(departments);
    updateSelectedButton();
  }

  @Override
  public void onRefreshError(String error)
  {
  }

  @Override
  public void onRefreshNoConnection()
  {
  }

  @Override
  protected void setFonts()
  {
    String font = getString(R.string.font_default);
    FontUtil.getInstance().setFont(mButtonAll, this, font, false);
    FontUtil.getInstance().setFont(mButtonSelected, this, font, false);
  }


  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Department department = mAdapter.getItem(position);
    // updateSelectedButton is not called here; the count changes only if toggleChecked notifies
    // onChecked.
    department.toggleChecked();
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void afterTextChanged(Editable s)
  {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // Each keystroke refilters with the full current text.
    mAdapter.getFilter().filter(s);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.department_all:
        toggleFilter(mButtonAll, true);
        toggleFilter(mButtonSelected, false);
        // The mode is set before refiltering with the current search text, so the switch applies
        // at once without retyping.
        mAdapter.setFilterByChecked(false);
        mAdapter.getFilter().filter(mTextSearch.getText());
        break;
      case R.id.department_selected:
        toggleFilter(mButtonAll, false);
        toggleFilter(mButtonSelected, true);
        mAdapter.setFilterByChecked(true);
        mAdapter.getFilter().filter(mTextSearch.getText());
        break;
    }
  }

  @Override
  protected void setupActionBar()
  {
    super.setupActionBar();
    // Fills the title format with the fixed values 1 and 3.
    getActionBarFragment().setTitle(String.format(getString(R.string.title_departments), 1, 3));
    getActionBarFragment().getButtonAction().setImageResource(R.drawable.actionbar_tick);
  }

}
