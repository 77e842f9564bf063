/*
 * Lets the user browse an organization unit hierarchy one level per page in a non-swipable pager,
 * search it by text, pick a unit and then apply or cancel that choice. onCreate gets the shared
 * services, onCreateView wraps the data manager's hierarchy in a manager, onActivityCreated binds
 * the views, and onStart attaches the pager adapter and jumps to its last page. While resumed, a
 * local broadcast receiver turns up requests into adapter step-ups, and the fragment broadcasts
 * show and hide requests for the up button whenever the level changes. Apply writes the
 * include-subunits flag into the hierarchy and reports the selected unit to the listener, while
 * cancel and back reset the selection and report cancellation.
 */
package com.elrelia.central.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.Configurations;
import com.elrelia.central.data.dao.OrganizationUnitHierarchy;
import com.elrelia.central.data.dao.OrganizationUnitHierarchyManager;
import com.elrelia.central.data.dao.SubOrganizationUnit;
import com.elrelia.central.ui.adapters.OrganizationUnitHierarchyAdapter;
import com.elrelia.central.ui.adapters.OrganizationUnitItemAdapter;
import com.elrelia.central.ui.listeners.OnBackPressedListener;
import com.elrelia.central.ui.widgets.NotSwipableViewPager;
import com.elrelia.central.ui.widgets.SearchBar;
import com.elrelia.central.ui.widgets.SubOUIncludingButton;
import com.elrelia.central.util.Logger;
import com.lanviza.sdk.LanviZa;

import java.util.Collections;
import java.util.List;

public class OUHierarchyFragment extends Fragment implements
		OrganizationUnitHierarchyAdapter.OnNavigatingOrganizationUnitHierarchyStateChangedListener,
		View.OnClickListener, SubOUIncludingButton.OnSelectionStatusChangedListener,
		SearchBar.OnSearchBarStateChangedListener, OnBackPressedListener {
	/**
	 * Callbacks to the host: onApplySelection gets the hierarchy together with its selected unit,
	 * and onCancelSelection comes after the manager's selection has been reset.
	 */
	public interface OnOUHierarchySelectionStateChangedListener {
		public void onApplySelection(OrganizationUnitHierarchy organizationUnitHierarchy,
				SubOrganizationUnit selectedOrganizationUnit);

		public void onCancelSelection();
	}

	private static final String TAG = "OUHierarchyFragment";

	private Context mContext;

	// Organization unit hierarchy stuff
	private DataManager mDataManager;
	/**
	 * Built in onCreateView over whatever hierarchy the data manager returns at that moment, and
	 * used for level checks, searching and resetting the selection.
	 */
	private OrganizationUnitHierarchyManager mOrganizationUnitHierarchyManager;
	/**
	 * Rebuilt in every onStart, so a restarted fragment gets a fresh adapter bound to the current
	 * pager.
	 */
	private OrganizationUnitHierarchyAdapter mOrganizationUnitHierarchyAdapter;

	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Exists only between onResume and onPause, so up requests are handled only while the fragment
	 * is resumed.
	 */
	private UpButtonReciever mUpButtonReciever;

	private InputMethodManager mInputMethodManager;

	/**
	 * Mirrors the include/exclude button and is written into the hierarchy only in onApply, so
	 * toggling and then cancelling leaves the hierarchy's flag unchanged.
	 */
	private boolean mDoIncludeSubunits;

	// UI stuff
	private SearchBar mSearchBar;
	private LinearLayout mLayoutNoResultsPanel;
	private NotSwipableViewPager mViewPager;
	private ListView mListSearchResults;
	private LinearLayout mLayoutApplyPanel;
	private SubOUIncludingButton mButtonIncludeExclude;
	private Button mButtonApply;
	private Button mButtonCancel;

	/**
	 * Stays null until results are first shown or hidden; null is handled like OU_HIERARCHY,
	 * because callers only test for SEARCH_RESULT.
	 */
	private VisibilityState mVisibilityState;

	private enum VisibilityState {
		OU_HIERARCHY, SEARCH_RESULT
	}

	/**
	 * Replaced on every search and refreshed only while mVisibilityState is SEARCH_RESULT.
	 */
	private OrganizationUnitItemAdapter mAdapterSearchresults;

	private OnOUHierarchySelectionStateChangedListener mOnOUHierarchySelectionStateChangedListener;

	public void setOnOUHierarchySelectionStateChangedListener(
			OnOUHierarchySelectionStateChangedListener onOUHierarchySelectionStateChangedListener) {
		this.mOnOUHierarchySelectionStateChangedListener = onOUHierarchySelectionStateChangedListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context outlives the activity; getActivity() must be non-null here,
		// which holds during onCreate.
		mContext = getActivity().getApplicationContext();

		// Get global instance of data manager
		mDataManager = DataManager.getInstance(mContext);

		// get local broadcast manager
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

		// Get input method manager
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onDestroy() {
		// Cleared on destroy, so no lifecycle step that uses them may run after this.
		mDataManager = null;
		mLocalBroadcastManager = null;

		super.onDestroy();
	}

	/**
	 * The manager is created before inflation, so each new view gets a manager before
	 * initializeUserControls reads its hierarchy.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// organizations hierarchy and its manager
		mOrganizationUnitHierarchyManager = new OrganizationUnitHierarchyManager(
				mDataManager.getOrganizationUnitHierarchy());

		return inflater.inflate(R.layout.fragment_ouhierarchy, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here, not in onCreateView, because it reads getView(), which is set only after
		// onCreateView returns.
		initializeUserControls();
	}

	@Override
	public void onStart() {
		super.onStart();

		// mViewPager already exists here because initializeUserControls ran in onActivityCreated,
		// which comes before onStart.
		mOrganizationUnitHierarchyAdapter = new OrganizationUnitHierarchyAdapter(mContext, mViewPager,
				mOrganizationUnitHierarchyManager);
		mOrganizationUnitHierarchyAdapter.setOnNavigatingOrganizationUnitHierarchyStateChangedListener(this);
		mViewPager.setAdapter(mOrganizationUnitHierarchyAdapter);

		// Select last level (organization unit hierarchy tree leaf)
		mViewPager.setCurrentItem(mOrganizationUnitHierarchyAdapter.getCount() - 1);

		// Check current level (organization unit hierarchy tree leaf) if it has
		// selected organization unit
		if (mViewPager.getCurrentItem() == 0
				&& mOrganizationUnitHierarchyManager.isCurrentLevelContainsCheckedOrganizationUnit()) {
			// The check passes only when the last index is 0, i.e. getCount() is 1; with three
			// pages the current item is 2 and the panel is left as it is.
			mLayoutApplyPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		LanviZa.onFragmentResumed(this);

		super.onResume();

		// register up button broadcast receiver
		mUpButtonReciever = new UpButtonReciever();

		// onReceive compares against this same action string, so the two must stay in step.
		IntentFilter filter = new IntentFilter(
				"com.elrelia.android.util.application_request_show_application_hierarchy_up");
		mLocalBroadcastManager.registerReceiver(mUpButtonReciever, filter);

		// Assign listener
		mSearchBar.setOnSearchBarStateChangedListener(this);

		// Request focus on search bar
		mSearchBar.requestFocus();

		// The up button is re-announced on each resume because onPause hides it; this uses the
		// manager's canUp, while level changes use the adapter's canStepUp.
		if (mOrganizationUnitHierarchyManager.canUp()) {
			showUpButton();
		} else {
			hideUpButton();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// remove search bar listener
		mSearchBar.setOnSearchBarStateChangedListener(null);
		// Closes the keyboard that the focus request in onResume may have opened.
		mInputMethodManager.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);

		hideUpButton();

		// unregister up button broadcast receiver
		mLocalBroadcastManager.unregisterReceiver(mUpButtonReciever);
		// Dropped after unregistering; the next onResume makes a new receiver.
		mUpButtonReciever = null;
	}

	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		// Only the apply and cancel buttons register this listener; the include/exclude button
		// reports through the selection callbacks.
		if (viewId == R.id.ou_hierarchy_apply_panel_button_apply) {
			onApply();
		} else if (viewId == R.id.ou_hierarchy_apply_panel_button_cancel) {
			onCancel();
		}
	}

	@Override
	public boolean onBackPressed() {

		// cancel
		onCancel();

		return false;
	}

	@Override
	public void onButtonSelected(SubOUIncludingButton button) {
		mDoIncludeSubunits = true;
	}

	@Override
	public boolean onButtonUnSelected(SubOUIncludingButton button) {
		// Returning true lets the button switch to its unselected state.
		mDoIncludeSubunits = false;

		// Allow transition to unselected
		return true;
	}

	/**
	 * The flag is written before the listener runs, so the listener sees the updated include
	 * state.
	 */
	private void onApply() {
		// Update include/exclude child organization unit
		mOrganizationUnitHierarchyManager.getOrganizationUnitHierarchy().setDoIncludeSubUnites(mDoIncludeSubunits);

		// Call listener
		if (mOnOUHierarchySelectionStateChangedListener != null) {
			OrganizationUnitHierarchy ouHierarchy = mOrganizationUnitHierarchyManager.getOrganizationUnitHierarchy();
			mOnOUHierarchySelectionStateChangedListener.onApplySelection(ouHierarchy,
					ouHierarchy.getSelectedOrganizationUnit());
		}
	}

	private void onCancel() {
		// The selection is reset even when no listener is set.
		mOrganizationUnitHierarchyManager.resetSelectedOrganizationUnit();

		if (mOnOUHierarchySelectionStateChangedListener != null) {
			mOnOUHierarchySelectionStateChangedListener.onCancelSelection();
		}
	}

	private void initializeUserControls() {
		View rootView = getView();

		mSearchBar = (SearchBar) rootView.findViewById(R.id.ou_hierarchy_search_bar);
		mLayoutNoResultsPanel = (LinearLayout) rootView.findViewById(R.id.ou_hierarchy_search_bar_no_results_panel);
		mViewPager = (NotSwipableViewPager) rootView.findViewById(R.id.ou_hierarchy_view_pager);
		// With paging off, levels change only through the adapter's drill-down and step-up, never
		// by swiping.
		mViewPager.setPagingEnabled(false);
		mListSearchResults = (ListView) rootView.findViewById(R.id.ou_hierarchy_search_result);
		mLayoutApplyPanel = (LinearLayout) rootView.findViewById(R.id.ou_hierarchy_apply_panel);
		mButtonIncludeExclude = (SubOUIncludingButton) rootView
				.findViewById(R.id.ou_hierarchy_apply_panel_button_include_exclude);
		mButtonApply = (Button) rootView.findViewById(R.id.ou_hierarchy_apply_panel_button_apply);
		mButtonCancel = (Button) rootView.findViewById(R.id.ou_hierarchy_apply_panel_button_cancel);

		// Set search bar hint
		Configurations config = mDataManager.getApplicationConfigurations();
		mSearchBar.setHint(mContext.getResources().getString(R.string.ou_hierarchy_search_bar_hint));
		// The search starts only once the query reaches the configured minimum length.
		mSearchBar.setMiniumumCharactersToSearch(config.getSearchBarAutoCompleteMinLength());

		// Register button click listeners
		mButtonIncludeExclude.setOnSelectionStatusChangedListener(this);
		mButtonApply.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);

		// Set include/exclude button status
		mDoIncludeSubunits = mOrganizationUnitHierarchyManager.getOrganizationUnitHierarchy().doIncludeSubUnits();
		if (mDoIncludeSubunits) {
			mButtonIncludeExclude.setFakeStatus(SubOUIncludingButton.Status.STATUS_SELECTED);
		} else {
			mButtonIncludeExclude.setFakeStatus(SubOUIncludingButton.Status.STATUS_UNSELECTED);
		}
	}

	@Override
	public void onOrganizationUnitSelected(SubOrganizationUnit organizationUnit) {
		// Any selection shows the apply panel; while results are listed, their adapter is
		// refreshed so the checked state is redrawn.
		mLayoutApplyPanel.setVisibility(View.VISIBLE);

		if (mVisibilityState == VisibilityState.SEARCH_RESULT) {
			mAdapterSearchresults.notifyDataSetChanged();
		}
	}

	/**
	 * The apply panel is shown only if the new current level holds a checked unit, and the up
	 * button is requested whenever the adapter can still step up.
	 */
	@Override
	public void onDrillDown(int newLevel) {

		// Show/hide apply panel, this is can be that last hierarchy level has
		// empty checked organization unit and hence apply panel should not be
		// shown
		if (mOrganizationUnitHierarchyManager.isCurrentLevelContainsCheckedOrganizationUnit()) {
			mLayoutApplyPanel.setVisibility(View.VISIBLE);
		} else {
			mLayoutApplyPanel.setVisibility(View.GONE);
		}

		// Show/Hide up button
		if (mOrganizationUnitHierarchyAdapter.canStepUp()) {
			showUpButton();
		} else {
			hideUpButton();
		}
	}

	/**
	 * Uses the same rules as onDrillDown, so whether the panel and up button show depends only on
	 * the level reached, not on the direction of travel.
	 */
	@Override
	public void onStepUp(int newLevel) {

		// Show/hide apply panel, this is can be that last hierarchy level has
		// empty checked organization unit and hence apply panel should not be
		// shown and first level not contains empty checked organization unit
		if (mOrganizationUnitHierarchyManager.isCurrentLevelContainsCheckedOrganizationUnit()) {
			mLayoutApplyPanel.setVisibility(View.VISIBLE);
		} else {
			mLayoutApplyPanel.setVisibility(View.GONE);
		}

		// Show/Hide up button
		if (mOrganizationUnitHierarchyAdapter.canStepUp()) {
			showUpButton();
		} else {
			hideUpButton();
		}
	}

	/**
	 * Sent through the local manager, so only receivers registered with it in this process get the
	 * request.
	 */
	private void showUpButton() {
		// Intent
		Intent intent = new Intent("com.elrelia.android.util.application_request_action_bar_show_up_button");

		// Send
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	private void hideUpButton() {
		// Intent
		Intent intent = new Intent("com.elrelia.android.util.application_request_action_bar_hide_up_button");

		// Send
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * The filter admits one action and onReceive checks it again, ignoring case, before stepping
	 * the adapter up one level.
	 */
	private class UpButtonReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equalsIgnoreCase(
							"com.elrelia.android.util.application_request_show_application_hierarchy_up")) {
				mOrganizationUnitHierarchyAdapter.stepUp();
			}
		}

	}

	// ############################### Search Bar callbacks #########################//

	@Override
	public void onStartTypingSearchQuery() {
		// Only logs; typing alone changes no view.
		Logger.i(TAG, "onStartTypingSearchQuery()");
	}

	@Override
	public void onStartSearch(String text) {
		List<SubOrganizationUnit> searchResults = mOrganizationUnitHierarchyManager
				.getOrganizationUnitHierarchy().searchFor(text);

		// Sorts the list from searchFor in place by name before it is shown.
		Collections.sort(searchResults, new SubOrganizationUnit.NameComparator());

		// Show search result
		showSearchResults(searchResults);
	}

	@Override
	public void onCancelSearch() {
		// Hide search results
		hideSearchResults();
	}

	private void showSearchResults(List<SubOrganizationUnit> searchResults) {
		mListSearchResults.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the pager's layout space while the results list covers
		// it.
		mViewPager.setVisibility(View.INVISIBLE);

		// The results adapter is handed the hierarchy adapter, and item clicks are turned off for
		// it.
		mAdapterSearchresults = new OrganizationUnitItemAdapter(getActivity(), searchResults, mListSearchResults,
				mOrganizationUnitHierarchyAdapter);
		mAdapterSearchresults.setItemClickedAbility(false);
		mListSearchResults.setAdapter(mAdapterSearchresults);

		// Show empty layout
		if (searchResults.size() == 0) {
			// A query that matches nothing gives size 0, so the no-results panel shows above an
			// empty but visible list.
			mLayoutNoResultsPanel.setVisibility(View.VISIBLE);
		} else {
			mLayoutNoResultsPanel.setVisibility(View.GONE);
		}

		mVisibilityState = VisibilityState.SEARCH_RESULT;
	}

	private void hideSearchResults() {
		mListSearchResults.setVisibility(View.GONE);
		mViewPager.setVisibility(View.VISIBLE);

		// A guard only; the panel always ends up GONE after hiding.
		if (mLayoutNoResultsPanel.getVisibility() == View.VISIBLE) {
			mLayoutNoResultsPanel.setVisibility(View.GONE);
		}

		// Back in hierarchy mode, selection callbacks stop refreshing the results adapter.
		mVisibilityState = VisibilityState.OU_HIERARCHY;
	}
}
