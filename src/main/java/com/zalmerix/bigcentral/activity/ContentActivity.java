/*
 * Hosts the app's main content: a dashboard fragment with other content fragments stacked on it in
 * one container, next to a drawer menu. A plain first launch may first ask EventController for a
 * daily event, at most once per weekday value. An unseen event opens EventActivity, and the
 * dashboard is set up once the check answers. Widget and notification launches open an entity or
 * news fragment over the dashboard instead. addContentFragment and onBackStackChanged share
 * mPreviousStackCount to detect pops and refresh the action bar of the fragment that becomes
 * visible. The activity also starts the video recorder and passes a recorded video on to
 * MyVideoActivity.
 */
package com.zalmerix.bigcentral.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.controllers.EventController;
import com.zalmerix.bigcentral.drawer.DrawerMenuFragment;
import com.zalmerix.bigcentral.fragment.ActionBarFragment;
import com.zalmerix.bigcentral.fragment.ContentFragment;
import com.zalmerix.bigcentral.fragment.DashboardFragment;
import com.zalmerix.bigcentral.fragment.DialogOverlay;
import com.zalmerix.bigcentral.fragment.EntityFragment;
import com.zalmerix.bigcentral.fragment.PartnerFragment;
import com.zalmerix.bigcentral.fragment.ProfileNewsFragment;
import com.zalmerix.bigcentral.models.Event;
import com.zalmerix.bigcentral.notifications.Notifications;
import com.zalmerix.bigcentral.util.CommunicationUtility;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;

import java.util.Calendar;

public class ContentActivity extends BaseActivity implements IRecordVideo, EventController.EventControllerView, FragmentManager.OnBackStackChangedListener {
	protected static final String TAG = ContentActivity.class.getSimpleName();
	
	/**
	 * Result code that EventActivity returns to ask for the partner's jobs list. onActivityResult
	 * answers it for REQUEST_EVENT.
	 */
	public static final int RESULT_EVENT_JOBS_LIST = 1;
	private static final int REQUEST_EVENT = 7;
	private static final int REQUEST_TAKE_VIDEO = 10;

    public static final String EXTRA_WIDGET_ENTITY_ID = "ExtraWidgetEntityId";
    public static final String EXTRA_NOTIFICATION = "ExtraNotification";

    /**
     * Stores the Calendar.DAY_OF_WEEK value (1 to 7) of the last event check. Since it is a
     * weekday and not a date, a new check runs only when today's weekday differs from the stored
     * one.
     */
    private static final String PREF_EVENT_DAY = "PrefEventDay";
    /**
     * Event ids already shown, each wrapped in brackets and concatenated. After events 5 and 12
     * the value is "[5][12]", and the brackets keep a lookup of "[5]" from matching "[15]".
     */
    private static final String PREF_EVENT_READ_IDS = "PrefEventReadIds";

    private EventController mEventController;

    private ProgressBar mProgress;

    /**
     * Back stack size after the last change. onBackStackChanged compares against it to detect a
     * pop, and getCurrentContentFragment uses it as the index of the top entry.
     */
    private int mPreviousStackCount;

    /**
     * Saved when EventActivity is launched, so onActivityResult can open that partner's fragment
     * after the activity returns.
     */
    private long mEventPartnerId;
    private String mEventPartnerFeed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Log.d(TAG, "Activity created");
		
		setContentView(R.layout.activity_content);

        getElements();
        setupActionBar();

        // The menu button stays hidden until setupDashboard shows it, which on the event-check
        // path waits for the check to answer.
        getActionBarFragment().getButtonMenu().setVisibility(View.GONE);

        // Widget and notification launches open their fragment on top of the dashboard and skip
        // the daily event check, so mEventController stays null on these paths. A screen that the
        // system recreates has its fragments and back stack restored already, and adds none.
        if(savedInstanceState != null) {
            // A recreated screen starts counting from the restored stack size, so the first back
            // stack change is compared against the real count.
            mPreviousStackCount = getSupportFragmentManager().getBackStackEntryCount();
            setupDashboard();
        } else if(getIntent() != null && getIntent().hasExtra(EXTRA_WIDGET_ENTITY_ID)) {
            setupDashboard();

            long id = getIntent().getLongExtra(EXTRA_WIDGET_ENTITY_ID, 0);

            ContentFragment fragment = EntityFragment.newInstance(id);
            addContentFragment(fragment, EntityFragment.getTag(id), true);
        } else if(getIntent() != null && getIntent().hasExtra(EXTRA_NOTIFICATION)) {
            setupDashboard();

            ContentFragment fragment = new ProfileNewsFragment();
            addContentFragment(fragment, ProfileNewsFragment.TAG, true);
        } else {
            mEventController = new EventController(this);

            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

            // When offline, no check runs and the day is not stored, so the next connected launch
            // still checks.
            if(CommunicationUtility.isConnected(this)) {
                if(SharedPreferencesUtil.getInt(this, PREF_EVENT_DAY, 0) != day) {
                    // The dashboard is not set up yet. onEventSuccess or onEventError does it once the
                    // check answers, and the progress bar stays visible until then.
                    mEventController.beginCheckEvent(this);
                    // The day is stored as soon as the request starts, whatever its outcome, so a
                    // failed check is not retried on the same weekday.
                    SharedPreferencesUtil.savePreferences(this, PREF_EVENT_DAY, day);
                } else {
                    setupDashboard();
                }
            } else {
                setupDashboard();
            }
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Notifications start only when a user is stored.
        if(BigCentralAuth.hasUser(this)) Notifications.getInstance().initialize(this);
    }

    @Override
	protected void onDestroy() {
        // Null when the launch came from a widget or notification or the system recreated the
        // screen, since the controller is only created on the event-check path.
        if(mEventController != null) mEventController.onDestroy();

		super.onDestroy();
	}

    protected void getElements() {
        super.getElements();

        mProgress = (ProgressBar) findViewById(R.id.content_progress);
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}

    @Override
    protected void setupActionBar() {
        getActionBarFragment().setType(ActionBarFragment.TYPE_DEFAULT);
        getActionBarFragment().getButtonMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawerMenu();
            }
        });
    }

    /**
     * setupDashboard can run on several paths, and the tag check keeps a single dashboard. The
     * dashboard is not added to the back stack, so it stays underneath when every other fragment
     * is popped.
     */
    private void setupDashboard() {
        getActionBarFragment().getButtonMenu().setVisibility(View.VISIBLE);

        mProgress.setVisibility(View.GONE);

        if(!containsContentFragment(DashboardFragment.TAG)) {
            DashboardFragment fragment = new DashboardFragment();
            addContentFragment(fragment, DashboardFragment.TAG, false);
        }
    }

	@Override
	protected void setFonts() {}

	@Override
	public void onBackPressed() {
        ContentFragment fragment = getCurrentContentFragment();

        // Back goes first to the visible fragment's own onBack, then closes an open drawer menu,
        // and only then falls through to the default behaviour.
        if(fragment == null || !fragment.onBack()) {
            if (isMenuOpen()) {
                closeMenu();
            } else {
                super.onBackPressed();
            }
        }
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to this screen refreshes the drawer menu's signed-in state.
        mFragmentDrawerMenu.checkLoggedIn();
    }

    public DrawerMenuFragment getDrawerMenu() {
        return mFragmentDrawerMenu;
    }

    @Override
    public void onEventSuccess(Event _event) {
        String eventIds = SharedPreferencesUtil.getString(this, PREF_EVENT_READ_IDS, "");

        // An event is shown only if it is non-null and its bracketed id is not yet stored. It is
        // then marked as read, so each event opens EventActivity at most once.
        if (_event != null && !eventIds.contains("[" + _event.getId() + "]")) {
            mEventPartnerId = _event.getPartner().getId();
            mEventPartnerFeed = _event.getPartner().getFeed();

            Intent i = new Intent(this, EventActivity.class);
            // These extras are keyed by string literals that the receiving activity has to read
            // under the same names.
            i.putExtra("ExtraId", _event.getPartner().getId());
            i.putExtra("ExtraVideo", _event.getVideo().getStreamUrl());
            i.putExtra("ExtraName", _event.getPartner().getName());
            i.putExtra("ExtraDescription", _event.getDescription());
            i.putExtra("ExtraLogo", _event.getPartner().getLogo().getHigh());
            startActivityForResult(i, REQUEST_EVENT);

            SharedPreferencesUtil.savePreferences(this, PREF_EVENT_READ_IDS, eventIds.concat("[" + _event.getId() + "]"));
        }

        // The dashboard is set up whether or not an event was shown. EventActivity opens on top of
        // it.
        setupDashboard();
    }

    @Override
    public void onEventError(String _error) {
        setupDashboard();
    }

    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        super.onActivityResult(_requestCode, _resultCode, _data);

        switch(_requestCode) {
            case REQUEST_TAKE_VIDEO:
                if(_resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, MyVideoActivity.class);
                    // Passes the recorded video's "ExtraVideo" value straight on to
                    // MyVideoActivity.
                    intent.putExtra("ExtraVideo", _data.getStringExtra("ExtraVideo"));
                    startActivity(intent);
                }
                break;

            case REQUEST_EVENT:
                if(_resultCode == RESULT_EVENT_JOBS_LIST) {
                    // Only the jobs-list result opens a fragment, using the partner id and feed
                    // saved when the event was launched.
                    ContentFragment fragment = PartnerFragment.newInstance(mEventPartnerId, mEventPartnerFeed);
                    addContentFragment(fragment, PartnerFragment.TAG, true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void openVideoRecorder() {
        Intent i = new Intent(this, RecordVideoActivity.class);
        startActivityForResult(i, REQUEST_TAKE_VIDEO);
    }

    /**
     * Adds rather than replaces, so earlier fragments stay in the container beneath. The tag
     * doubles as the back stack entry name, which lets onBackStackChanged and
     * getCurrentContentFragment look the fragment up from an entry.
     */
    public void addContentFragment(ContentFragment _fragment, String _tag, boolean _addToBackstack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_holder, _fragment, _tag);
        if(_addToBackstack) transaction.addToBackStack(_tag);
        transaction.commit();

        mPreviousStackCount = fragmentManager.getBackStackEntryCount();
    }

    @Override
    public void onBackStackChanged() {
        int lastStackCount = mPreviousStackCount;

        FragmentManager fragmentManager = getSupportFragmentManager();

        int currentStackCount = fragmentManager.getBackStackEntryCount();
        mPreviousStackCount = currentStackCount;

        // A pop shows up as a shrinking count. For example, going from 3 entries to 2 refreshes
        // the fragment named by the entry at index 1, and going down to 0 refreshes the dashboard.
        boolean poppedFragment = currentStackCount < lastStackCount;
        if(poppedFragment) {
            if(currentStackCount == 0) {
                ContentFragment f = (ContentFragment) fragmentManager.findFragmentByTag(DashboardFragment.TAG);
                f.updateActionBar();
            } else {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(currentStackCount-1);
                String tag = entry.getName();

                ContentFragment f = (ContentFragment) fragmentManager.findFragmentByTag(tag);
                f.updateActionBar();
            }
        }

        // Any overlay still open is hidden on every back stack change, whether fragments were
        // pushed or popped.
        DialogOverlay.hide(getSupportFragmentManager());
    }

    public void setCurrentContentFragment(String _tag) {
        // Pops back to the named entry. Flag 0 keeps that entry itself on the stack.
        getSupportFragmentManager().popBackStack(_tag, 0);
    }

    public ContentFragment getCurrentContentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if(fragmentManager.getBackStackEntryCount() > 0) {
            // The index comes from the recorded count and is clamped to 0, so a recorded count of
            // 0 with a non-empty stack reads the first entry.
            int index = mPreviousStackCount-1;
            if(index < 0) index = 0;

            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(index);
            String tag = entry.getName();

            Fragment f = fragmentManager.findFragmentByTag(tag);
            if(f instanceof ContentFragment) {
                return (ContentFragment) f;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public ContentFragment getContentFragment(String _tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return (ContentFragment) fragmentManager.findFragmentByTag(_tag);
    }

    public boolean containsContentFragment(String _tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentByTag(_tag);
        if(f != null) {
            return true;
        } else {
            return false;
        }
    }

    public void clearContentFragments() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The dashboard, which is not
        // on the stack, remains.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer menu, and the event is still passed on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (isMenuOpen()) closeMenu();
            else openMenu();
        }

        return super.onKeyDown(keyCode, event);
    }
}
