package com.zalmerix.bigcentral.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.adapter.JobsFilterAdapter;
import com.zalmerix.bigcentral.adapter.SeperatedListAdapter;
import com.zalmerix.bigcentral.models.JobsFilter;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;
import com.zalmerix.bigcentral.viewholders.JobFilterViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Jobs filter Fragment : display the 3 categories of filter
 *
 */
public class JobsFilterFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Enregistrement du TAG.
	 */
	public static final String TAG = JobsFilterFragment.class.getSimpleName();

	private ViewGroup mLayout;
	private ListView mList;

	private SeperatedListAdapter mAdapter;
	/**
	 * Duration read from resources and shared by open() and close(), so both animations last the
	 * same time.
	 */
	private int mAnimationDuration;

	/**
	 * Set when an animation starts, not when it ends. It reports the requested state even while
	 * the animation is still running.
	 */
	private boolean mIsOpen;
	
	/**
	 * Create a new instance with default arguments.
	 * @return new JobsFilterFragment instance
	 */
	public static JobsFilterFragment newInstance() {

		return new JobsFilterFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAnimationDuration = getResources().getInteger(R.integer.animation_duration);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_jobs_filter, container, false);

		mList = (ListView) mLayout.findViewById(R.id.filer_list);

		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Context context = getActivity();
		
		// Hide layout
		mLayout.setVisibility(View.GONE);

		// Create custom adapter
		mAdapter = new SeperatedListAdapter(context);

		// Create adapter for listing
		JobsFilterAdapter adapterList = new JobsFilterAdapter(context);
		
		// Set items with filter type and value id to identify the clicked item
		ArrayList<JobsFilter> itemsList = new ArrayList<JobsFilter>();
		// The third argument is the filter type that onItemClick switches on: 1 single-choice
		// list, 2 job type, 3 salary. Items must use the type of their section.
		itemsList.add(new JobsFilter(1, "ALL", JobsFilter.FILTER_LIST,
				R.drawable.job_filter_icon_list_all, R.string.jobs_filter_list_all));
		itemsList.add(new JobsFilter(2, "POPULAR", JobsFilter.FILTER_LIST,
				R.drawable.job_filter_icon_list_popular, R.string.jobs_filter_list_popular));
		adapterList.set(itemsList);

		// Create adapter for job type
		JobsFilterAdapter adapterType = new JobsFilterAdapter(context);
		
		// Set items with filter type and value id to identify the clicked item
		ArrayList<JobsFilter> itemType = new ArrayList<JobsFilter>();
		itemType.add(new JobsFilter(1, "CDD", JobsFilter.FILTER_TYPE,
				R.drawable.job_filter_icon_type_cdd, R.string.jobs_filter_type_cdd));
		itemType.add(new JobsFilter(2, "CDI", JobsFilter.FILTER_TYPE,
				R.drawable.job_filter_icon_type_cdi, R.string.jobs_filter_type_cdi));
		itemType.add(new JobsFilter(3, "Apprentissage", JobsFilter.FILTER_TYPE,
				R.drawable.job_filter_icon_type_learner, R.string.jobs_filter_type_learning));
		itemType.add(new JobsFilter(4, "Stage", JobsFilter.FILTER_TYPE,
				R.drawable.job_filter_icon_type_stage, R.string.jobs_filter_type_stage));
		itemType.add(new JobsFilter(5, "Contrat pro", JobsFilter.FILTER_TYPE,
				R.drawable.job_filter_icon_type_contract, R.string.jobs_filter_type_contract));
		adapterType.set(itemType);
		
		// Create adapter for job salary
		JobsFilterAdapter adapterSalary = new JobsFilterAdapter(context);
		
		// Set items with filter type and value id to identify the clicked item
		ArrayList<JobsFilter> itemSalary = new ArrayList<JobsFilter>();
		// The salary values contain spaces, "/" and "€". getFilterParam URL-encodes them before
		// they are used as a parameter.
		itemSalary.add(new JobsFilter(1, "< 500€", JobsFilter.FILTER_SALARY,
				R.drawable.job_filter_icon_salary, R.string.jobs_filter_salary_1));
		itemSalary.add(new JobsFilter(2, "500€ / 750€", JobsFilter.FILTER_SALARY,
				R.drawable.job_filter_icon_salary, R.string.jobs_filter_salary_2));
		itemSalary.add(new JobsFilter(3, "750€ / 1000€", JobsFilter.FILTER_SALARY,
				R.drawable.job_filter_icon_salary, R.string.jobs_filter_salary_3));
		itemSalary.add(new JobsFilter(4, "1000€ / 1250€", JobsFilter.FILTER_SALARY,
				R.drawable.job_filter_icon_salary, R.string.jobs_filter_salary_4));
		itemSalary.add(new JobsFilter(5, "1250€ / 1500€", JobsFilter.FILTER_SALARY,
				R.drawable.job_filter_icon_salary, R.string.jobs_filter_salary_5));
		itemSalary.add(new JobsFilter(6, "1500€ / 1750€", JobsFilter.FILTER_SALARY,
				R.drawable.job_filter_icon_salary, R.string.jobs_filter_salary_6));
		itemSalary.add(new JobsFilter(7, "1750€ / 2000€", JobsFilter.FILTER_SALARY,
				R.drawable.job_filter_icon_salary, R.string.jobs_filter_salary_7));
		itemSalary.add(new JobsFilter(8, ">2000€", JobsFilter.FILTER_SALARY,
				R.drawable.job_filter_icon_salary, R.string.jobs_filter_salary_8));
		adapterSalary.set(itemSalary);
		
		// Add our adapters in the global adapter
		mAdapter.addSection("", adapterList);
		mAdapter.addSection(getString(R.string.job_filter_header_type), adapterType);
		mAdapter.addSection(getString(R.string.job_filter_header_salary), adapterSalary);
		
		// Affect adapter and listener for list
		mList.setAdapter(mAdapter);
		
		mList.setOnItemClickListener(this);
    }
	
	/**
	 * Is the filter layout open?
	 */
	public boolean isOpen() {
		return mIsOpen;
	}
	
	/**
	 * Open the filter layout.
	 */
	public void open() {
		// Retrieve height of device
		int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

		// Scroll at top of the list
		mList.setSelectionAfterHeaderView();
		
		mIsOpen = true;

		// Create the animation
		AnimatorSet openAnimation = new AnimatorSet();
		// The panel slides from the bottom of the display to y 0 while fading in. Both move under
		// the one interpolator set on the AnimatorSet.
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(mLayout, "y", height, 0f);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mLayout, "alpha", 0f, 1f);
		openAnimation.setInterpolator(new DecelerateInterpolator());
		openAnimation.playTogether(yAnimator, alphaAnimator);
		openAnimation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Make layout visible
				mLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {}

			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		openAnimation.setDuration(mAnimationDuration);
		openAnimation.start();
	}
	
	/**
	 * Close the filter layout.
	 */
	public void close() {
		// Retrieve height of device
		int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		
		// Cleared at once, before the slide-out finishes.
		mIsOpen = false;
		
		// Create the animation
		AnimatorSet closeAnimation = new AnimatorSet();
		// The reverse of open(). The layout is not set back to GONE, so after closing it stays
		// VISIBLE, below the display, with alpha 0.
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(mLayout, "y", 0f, height);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mLayout, "alpha", 1f, 0f);
		closeAnimation.setInterpolator(new DecelerateInterpolator());
		closeAnimation.playTogether(yAnimator, alphaAnimator);
		closeAnimation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {}

			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		closeAnimation.setDuration(mAnimationDuration);
		closeAnimation.start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Context context = getActivity();
		
		// Retrieve JobsFilter clicked
		JobsFilter clickedItem = (JobsFilter) parent.getItemAtPosition(position);
		
		// If the clicked filter is list type, just 1 item can be selected, so unselect the old one
		if (clickedItem.getFilter() == JobsFilter.FILTER_LIST) {
			
			// For each item
			for (int j = 0; j < mList.getChildCount(); j++) {
				
				// Retrieve ViewHolder
				JobFilterViewHolder oldHolder = (JobFilterViewHolder) mList.getChildAt(j).getTag();

				// Compare the filter of this item with the filter of the clicked item
				if (oldHolder != null && oldHolder.getFilter() == clickedItem.getFilter()) {

					// Same filter : unselect it
					oldHolder.unselect();
				}
			}
		}
		
		// Retrieve ViewHolder
		JobFilterViewHolder holder = (JobFilterViewHolder) view.getTag();
		
		// Switch on clicked filter type
		switch (clickedItem.getFilter()) {
			// List
			case JobsFilter.FILTER_LIST : {
				// Save clicked item
				SharedPreferencesUtil.savePreferences(context, "PrefList", clickedItem.getValue());
				
				holder.select();
			}
			break;
			
			// Type
			case JobsFilter.FILTER_TYPE : {
				// Retrieve preferences which contains selected type items
				ArrayList<String> items = SharedPreferencesUtil.getStringArrayList(context, "PrefType");
				// Type and salary allow several choices. A click toggles the value's membership in
				// the stored list, the row's selection follows it, and the whole list is saved
				// back.
				if (items != null && items.contains(clickedItem.getValue())) {
					items.remove(clickedItem.getValue());
					
					holder.unselect();
				}
				else
				{
					items.add(clickedItem.getValue());
					
					holder.select();
				}
				SharedPreferencesUtil.savePreferences(context, "PrefType", items);
			}
			break;
			
			// Salary
			case JobsFilter.FILTER_SALARY : {
				// Retrieve preferences which contains selected salary items
				ArrayList<String> items = SharedPreferencesUtil.getStringArrayList(context, "PrefSalary");
				// Same toggle as the type filter, kept under PrefSalary.
				if (items != null && items.contains(clickedItem.getValue())) {
					items.remove(clickedItem.getValue());
					
					holder.unselect();
				}
				else
				{
					items.add(clickedItem.getValue());
					
					holder.select();
				}
				SharedPreferencesUtil.savePreferences(context, "PrefSalary", items);
			}
			break;

			default: break;
		}
	}
	
	/**
	 * Generate encoded parameter for a list of filters. 
	 * Retrieve preference and convert its content to a string like "value1,value2,value3..."
	 * The string is encoded before being returned.
	 * @param context : application context
	 * @param preferenceName : the preference to retrieve
	 * @return encoded parameter
	 */
	public static String getFilterParam(Context context, String preferenceName) {
		
		// Retrieve preferences which contains selected filter items
		ArrayList<String> items = SharedPreferencesUtil.getStringArrayList(context, preferenceName);
		
		// Build items string like "value1,value2,value3..."
		String paramString = "";
		// With no stored items the result stays "".
		if (items.size() > 0) {
			
			// Convert the items to a comma separated string
			String itemsString = items.toString();
			// Example: [CDD, Contrat pro] prints as "[CDD, Contrat pro]". This becomes
			// "[CDD,Contrat pro]", then "CDD,Contrat pro" once the brackets are cut. Encoding
			// gives "CDD%2CContrat+pro", and restoring the commas gives "CDD,Contrat+pro". A comma
			// inside a value would be indistinguishable from a separator.
			itemsString = itemsString.replace(", ", ",");
			
			// Remove brackets, encode it and restore the commas
			try 
			{
				paramString = URLEncoder.encode(itemsString.substring(1, itemsString.length() - 1), "UTF-8");
				paramString = paramString.replace("%2C", ",");
			} 
			catch (UnsupportedEncodingException e) 
			{
				// UTF-8 is a charset every Java platform must support, so this branch is not
				// expected to run.
				e.printStackTrace();
			}
		}
		
		return paramString;
	}
}
