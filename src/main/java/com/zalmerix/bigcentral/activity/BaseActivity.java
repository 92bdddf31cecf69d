package com.zalmerix.bigcentral.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.drawer.DrawerLayout;
import com.zalmerix.bigcentral.drawer.DrawerMenuFragment;
import com.zalmerix.bigcentral.fragment.ActionBarFragment;

/**
 * Base activity
 * Adds elements to control the menu drawer
 * @see com.zalmerix.bigcentral.drawer.DrawerLayout
 * @see com.zalmerix.bigcentral.drawer.DrawerMenuFragment
 * @see android.support.v4.app.FragmentActivity
 * @see com.zalmerix.bigcentral.drawer.DrawerLayout.OnToggleListener
 */
public abstract class BaseActivity extends FragmentActivity implements DrawerLayout.OnToggleListener {
	
	/**
	 * Animation duration
	 */
	private int mAnimationDuration;
	
	/**
	 * Fragment action bar
	 */
	private ActionBarFragment mFragmentActionBar;
	
	/**
	 * Fragment drawer menu
	 */
	protected DrawerMenuFragment mFragmentDrawerMenu;
	
	/**
	 * Layout drawer
	 */
	private DrawerLayout mLayoutDrawer;
	
	/**
	 * On activity created
	 */
	@Override
	protected void onCreate(Bundle pSavedInstanceState){
		super.onCreate(pSavedInstanceState);
		// Read once here; getAnimationDuration returns this stored value.
		mAnimationDuration = getResources().getInteger(R.integer.animation_duration);
	}
	
	/**
	 * On activity started
	 */
	@Override
	protected void onStart(){
		super.onStart();
		// Every session started here is ended in onStop, so Flurry calls stay paired for each
		// visible period.
		FlurryAgent.onStartSession(this, getString(R.string.config_flurry));
	}
	
	/**
	 * On activity stopped
	 */
	@Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Retrieves the fragments and setup the listeners
	 * */
	protected void getElements(){
		mFragmentActionBar = (ActionBarFragment)getSupportFragmentManager().findFragmentById(R.id.action_bar);
		mFragmentDrawerMenu = (DrawerMenuFragment)getSupportFragmentManager().findFragmentById(R.id.drawer_menu);
		mLayoutDrawer = (DrawerLayout)findViewById(R.id.drawer);
		// The drawer is optional. Layouts without it skip this wiring, and then the drawer methods
		// below must not be called, because mLayoutDrawer stays null.
		if(mLayoutDrawer != null){
			mLayoutDrawer.setListener(this);
			// When the drawer exists, the drawer menu and action bar fragments must be in the
			// layout too, or these calls fail.
			mLayoutDrawer.setDrawerMenuView(mFragmentDrawerMenu.getView());
			mLayoutDrawer.setDrawerOpenButton(mFragmentActionBar.getButtonMenu());
		}
		
	}
	
	/**
	 * Retrieves the action bar fragment
	 * @return returns NULL or the instance of the action bar fragment
	 */
	public ActionBarFragment getActionBarFragment(){
		// Null until getElements runs, and also when the layout has no action_bar fragment.
		return mFragmentActionBar;
	}
	
	/**
	 * Sets the correct fonts
	 */
	protected abstract void setFonts();

	/**
	 * Setup the action bar
	 */
	protected abstract void setupActionBar();
	
	/**
	 * Toggles the drawer menu
	 */
	protected void toggleDrawerMenu(){
		if(mLayoutDrawer.isOpen()){
			mLayoutDrawer.close(true);
		}else{
			mLayoutDrawer.open();		
		}		
	}
	
	/**
	 * Gets the animation duration constant
	 * @return The animation duration value
	 */
	public int getAnimationDuration(){
		return mAnimationDuration;
	}
	
	/**
	 * Checks if the menu drawer is open
	 * @return True if he drawer menu is open, false otherwise
	 */
	public boolean isMenuOpen(){
		return mLayoutDrawer.isOpen();
	}
	
	/**
	 * Closes the menu drawer
	 */
	public void closeMenu(){
		mLayoutDrawer.close(true);
	}
	
	/**
	 * Close's the drawer
	 * @param pAnimate True to animate the closing, false otherwise
	 */
	public void closeMenu(boolean pAnimate){
		mLayoutDrawer.close(pAnimate);
	}

	/**
	 * Opens the menu
	 */
	public void openMenu(){
		mLayoutDrawer.open();
	}
	
	/**
	 * Closes the keyboard
	 */
	public void closeKeyboard(){
		InputMethodManager lInputMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);				 
		// Without a focused view there is no window token, so nothing is hidden.
		if(getCurrentFocus() != null){
			lInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}		
	}
	
	/**
	 * On open
	 */
	@Override
	public void onOpen() {
		mFragmentDrawerMenu.onOpen();		
	}
}
