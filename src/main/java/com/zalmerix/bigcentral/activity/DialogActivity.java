/*
 * Base for screens with the dialog-style action bar. setupActionBar switches the bar to that type
 * and sends its cancel and action buttons to the two abstract hooks. Subclasses call
 * super.setupActionBar() before changing the title or icon.
 */
package com.zalmerix.bigcentral.activity;

import android.view.View;

import com.zalmerix.bigcentral.fragment.ActionBarFragment;

public abstract class DialogActivity extends BaseActivity
{

  @Override
  protected void setupActionBar()
  {
    // dialog-style action bar
    getActionBarFragment().setType(ActionBarFragment.TYPE_DIALOG);
    getActionBarFragment().getButtonCancel().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onActionBarCancel();
      }
    });
    getActionBarFragment().getButtonAction().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onActionBarSuccess();
      }
    });
  }

  protected abstract void onActionBarSuccess();

  protected abstract void onActionBarCancel();

}
