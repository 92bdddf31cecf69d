/*
 * Shows the comments of one entity as a scrolling list and lets the user post a new one. onCreate
 * reads the entity id and builds one JSONService for that entity's comments. It then runs
 * RefreshCommentsTask, which loads the first page and either fills the adapter or shows an empty
 * or error message. EndlessCommentsTask appends each following page when onScroll finds the user
 * near the end, and mIsExpanding keeps these loads one at a time. Posting goes through
 * CommentsController, which answers in onCommentSuccess or onCommentError. A success reports the
 * running count of added comments as the activity result and reloads the list from the first page.
 */
package com.zalmerix.bigcentral.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.adapter.CommentsListArrayAdapter;
import com.zalmerix.bigcentral.controllers.CommentsController;
import com.zalmerix.bigcentral.fragment.DialogOverlay;
import com.zalmerix.bigcentral.models.Comment;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.util.CommunicationUtility;
import com.zalmerix.bigcentral.util.DialogUtility;
import com.zalmerix.bigcentral.util.FontUtil;

import java.util.ArrayList;

public class CommentsActivity extends DialogActivity implements AbsListView.OnScrollListener, View.OnClickListener, CommentsController.CommentsControllerView {

    /**
     * Extra holding the entity id as a long; if the intent has no extras, mId stays 0 and the
     * service is built for id 0.
     */
    public static final String EXTRA_ID = "ExtraId";

    /**
     * Result extra carrying how many comments were posted successfully while this screen was open.
     */
    public static final String EXTRA_COMMENTS_ADDED = "ExtraCommentsAdded";

    private static final String TAG = CommentsActivity.class.getSimpleName();

    private CommentsController mController;
    private long mId;
    private TextView mTextComment;
    private Button mButtonSubmit;
    private ProgressBar mProgress;
    private TextView mTextError;
    private JSONService mService;
    private ListView mListComments;
    private CommentsListArrayAdapter mAdapter;

    /**
     * Running count of successful posts. Each success stores the total so far in the result, so
     * the caller sees every post and not just the last one.
     */
    private int mCommentsAdded = 0;

    // True while a next page loads, so that onScroll starts one load at a time.
    private boolean mIsExpanding = false;

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        Log.d(TAG, "Activity created");

        setContentView(R.layout.activity_comments);

        // The controller calls back onCommentSuccess or onCommentError on this activity and is
        // released in onDestroy.
        mController = new CommentsController(this);

        getElements();
        setFonts();
        setListeners();

        getActionBarFragment().setTitle(getString(R.string.title_comments));

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            mId = extras.getLong(EXTRA_ID);
        }

        // The adapter must exist before the refresh task finishes, because its onPostExecute
        // writes into mAdapter.
        setAdapter();

        // Built after mId is read, so the request targets the right entity. Both tasks share this
        // one service, asking it for NEW in one case and NEXT in the other.
        mService = new JSONService(new APIService(this).entityComments(mId), this, 0);

        new RefreshCommentsTask().execute();

        setupActionBar();

        // Keeps the soft keyboard closed when the screen opens, even though it has a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setAdapter() {
        mAdapter = new CommentsListArrayAdapter(this);
        mListComments.setAdapter(mAdapter);
    }

    private void setListeners() {
        mListComments.setOnScrollListener(this);
        mButtonSubmit.setOnClickListener(this);
    }

    protected void getElements() {
        super.getElements();

        mListComments = (ListView) findViewById(R.id.comments_list);
        mTextComment = (TextView) findViewById(R.id.comments_add_comment);
        mButtonSubmit = (Button) findViewById(R.id.comments_add_button);
        mProgress = (ProgressBar) findViewById(R.id.comments_progress);
        mTextError = (TextView) findViewById(R.id.comments_error);
    }

    @Override
    protected void setFonts() {
        String sFontDefault = getString(R.string.font_default);

        FontUtil.getInstance().setFont(mTextComment, this, sFontDefault, false);
        FontUtil.getInstance().setFont(mButtonSubmit, this, sFontDefault, false);
        FontUtil.getInstance().setFont(mTextError, this, sFontDefault, false);
    }

    @Override
    protected void onActionBarCancel() {
        finish();
        overridePendingTransition(R.anim.activity_show, R.anim.activity_slideout);
    }

    @Override
    protected void onActionBarSuccess() {

    }

    @Override
    public void onClick(View _v) {
        switch(_v.getId()) {
            case R.id.comments_add_button:
                closeKeyboard();

                if(CommunicationUtility.isConnected(this)) {
                    // Empty text sends nothing and turns the hint to the error colour. Both
                    // comment callbacks set it back to the normal hint colour.
                    if(mTextComment.getText().toString().length() > 0) {

                        // The loading overlay stays up until onCommentSuccess hides it or
                        // onCommentError replaces it with an error.
                        DialogOverlay.showLoading(getSupportFragmentManager(), false);
                        mController.beginComment(mId, mTextComment.getText().toString(), this);
                    } else {
                        mTextComment.setHintTextColor(getResources().getColor(R.color.hint_error));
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int items) {
        // Number of rows below the visible window. With 20 items, first 12 and 5 visible, that is
        // 3, which is at most 4, so the next page is requested unless one is loading already.
        int endPos = items - (first + visible);

        // With an empty list, items, first and visible are all 0, so endPos is 0 and any onScroll
        // call while the list is empty also starts a page load.
        if(endPos <= 4 && !mIsExpanding) {
            mIsExpanding = true;
            new EndlessCommentsTask().execute();
        }
    }

    @Override
    public void onCommentSuccess() {
        mCommentsAdded++;

        Intent i = new Intent();
        i.putExtra(EXTRA_COMMENTS_ADDED, mCommentsAdded);
        // The result is updated on every success, so leaving the screen at any time returns the
        // latest count.
        setResult(RESULT_OK, i);

        mTextComment.setText("");
        DialogOverlay.hide(getSupportFragmentManager());
        mTextComment.setHintTextColor(getResources().getColor(R.color.hint));

        // Clearing the list and showing the progress bar lets the refresh replace everything with
        // a fresh first page that includes the new comment.
        mAdapter.clear();
        mProgress.setVisibility(View.VISIBLE);
        mTextError.setVisibility(View.GONE);

        new RefreshCommentsTask().execute();
    }

    @Override
    public void onCommentError(String _error) {
        DialogOverlay.showError(getSupportFragmentManager(), _error);
        mTextComment.setHintTextColor(getResources().getColor(R.color.hint));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.activity_show, R.anim.activity_slideout);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the controller stops using this activity as its view.
        if(mController != null) mController.onDestroy();

        super.onDestroy();
    }

    /**
     * Loads the first page with a NEW request and replaces the adapter contents with it.
     */
    private class RefreshCommentsTask extends AsyncTask <Void, Void, ArrayList<Comment>> {

        @Override
        protected ArrayList<Comment> doInBackground(Void... params) {
            JSONResponse json = mService.get(JSONService.REQUEST_TYPE.NEW);

            // A failed request gives no response, and null here.
            return json != null ? Comment.constructFromDocument(json.json) : null;
        }

        @Override
        protected void onPostExecute(ArrayList<Comment> _data) {
            // An empty page shows the "no comments" message in place of the list, a failed
            // request the error message.
            if(_data != null && _data.size() > 0) {
                mAdapter.set(_data);

                mProgress.setVisibility(View.GONE);
                mTextError.setVisibility(View.GONE);
            } else {
                mProgress.setVisibility(View.GONE);

                mTextError.setText(getString(_data != null ? R.string.comments_empty : R.string.error));
                mTextError.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the following page with a NEXT request and appends it. A null result leaves the list
     * unchanged.
     */
    private class EndlessCommentsTask extends AsyncTask <Void, Void, ArrayList<Comment>> {

        @Override
        protected ArrayList<Comment> doInBackground(Void... params) {
            if(mService != null) {
                JSONResponse json = mService.get(JSONService.REQUEST_TYPE.NEXT);

                if(json != null) {
                    return Comment.constructFromDocument(json.json);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Comment> _data) {
            // Cleared on every outcome, so after a failed page the next scroll near the end tries
            // again.
            mIsExpanding = false;
            // An empty but non-null page appends nothing, yet still clears the flag, so further
            // scrolls keep asking for more.
            if(_data != null) {
                mAdapter.append(_data);
            }
        }
    }
}
