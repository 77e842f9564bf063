/*
 * Hosts a single fragment container that starts with a ManagerDashboardFragment and is replaced by
 * an OUHierarchyFragment or a DashboardFragment, each pushed on the back stack. The activity
 * registers itself as the listener of each fragment it creates, and after recreation re-registers
 * on the restored fragments. mOnBackPressedListener holds the hierarchy fragment while it is shown
 * so back presses reach it first; it is cleared whenever that fragment leaves by apply, cancel or
 * a delegated back press. A chosen hierarchy is stored in DataManager, and a chosen driver is
 * handed to DashboardActivity before its dashboard opens.
 */
package com.elrelia.central.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.ManagedDriver;
import com.elrelia.central.data.dao.OrganizationUnitHierarchy;
import com.elrelia.central.data.dao.SubOrganizationUnit;
import com.elrelia.central.data.dao.manager.Manager;
import com.elrelia.central.ui.fragment.DashboardFragment;
import com.elrelia.central.ui.fragment.ManagerDashboardFragment;
import com.elrelia.central.ui.fragment.OUHierarchyFragment;
import com.elrelia.central.ui.listeners.OnBackPressedListener;
import com.elrelia.central.ui.listeners.OnManagedDriverSelectedListener;
import com.elrelia.central.ui.listeners.OnOrganizationUnitChangeButtonClickedListener;

public class ManagerDashboardActivity extends FragmentActivity
implements OnOrganizationUnitChangeButtonClickedListener,
OUHierarchyFragment.OnOUHierarchySelectionStateChangedListener,
OnManagedDriverSelectedListener
{

	private static final String TAG = "ManagerDashboardActivity";
	/**
	 * The only fragment added with a tag; onCreate uses it to find the restored dashboard after
	 * recreation.
	 */
	private static final String FRAGMENT_TAG_MANAGER_DASHBOARD = "fragment_tag_top_drivers";
	private FragmentManager mFragmentManager;

	private DataManager mDataManager;
	
	/**
	 * Non-null only while the hierarchy fragment is shown; null means back presses go straight to
	 * the default handling.
	 */
	private OnBackPressedListener mOnBackPressedListener;

        /**
         * Null until setManager is called; this class only stores it and returns it.
         */
        private Manager mManager = null;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView( R.layout.activity_manager_dashboard );
		
		mFragmentManager = getSupportFragmentManager();
		mDataManager =  DataManager.getInstance(getApplicationContext());
		
		// A recreated activity has its fragments back from the fragment manager: instead of a new
		// dashboard, the restored fragments get the listeners and references that this class sets.
		if(savedInstanceState != null) {
			final ManagerDashboardFragment restoredFragment = (ManagerDashboardFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_MANAGER_DASHBOARD);
			if(restoredFragment != null) {
				restoredFragment.setOnOrganizationUnitChangeButtonClickedListener( ManagerDashboardActivity.this );
				restoredFragment.setOnManagedDriverSelectedListener( this );
			}
			final Fragment shownFragment = mFragmentManager.findFragmentById( R.id.manager_dashboard_fragment_container );
			if(shownFragment instanceof DashboardFragment) {
				// Restores the reference toMtd needs; mtd is not saved, so it starts again at
				// false.
				dashboardFragment = (DashboardFragment) shownFragment;
			}else if(shownFragment instanceof OUHierarchyFragment) {
				((OUHierarchyFragment) shownFragment).setOnOUHierarchySelectionStateChangedListener(this);
				mOnBackPressedListener = (OUHierarchyFragment) shownFragment;
			}
			// Returning here keeps the commit below from adding a second dashboard over the
			// restored one.
			return;
		}
		
		final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		
		final ManagerDashboardFragment fragment = new ManagerDashboardFragment();
		fragment.setOnOrganizationUnitChangeButtonClickedListener( ManagerDashboardActivity.this );
                fragment.setOnManagedDriverSelectedListener( this );
		
		// Added without addToBackStack, so it is the base: a back press from it falls to the
		// default handling and ends the activity.
		fragmentTransaction.add( R.id.manager_dashboard_fragment_container , fragment, FRAGMENT_TAG_MANAGER_DASHBOARD );
		fragmentTransaction.commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(mOnBackPressedListener != null) {
			// true means the fragment leaves the press to the default handling; false means it
			// consumed the press and stays shown.
			final boolean isDelegatingUpwards = mOnBackPressedListener.onBackPressed();
			if(isDelegatingUpwards ) {
				// The default handling pops the fragment off the back stack, so it no longer takes
				// back presses.
				mOnBackPressedListener = null;
				super.onBackPressed();
			}
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onOrganizationUnitChangeButtonClicked() {
		final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		
		final OUHierarchyFragment fragment = new OUHierarchyFragment();
		fragment.setOnOUHierarchySelectionStateChangedListener(this);
		// Set before the commit so a back press during the transition already reaches the
		// fragment.
		mOnBackPressedListener = fragment;
		
		// The first two animations play on this replace, and the last two when the back stack is
		// popped.
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
		
		
		fragmentTransaction.replace( R.id.manager_dashboard_fragment_container , fragment );
		// Lets popBackStack in onCancelSelection and onApplySelection, and the default back
		// handling, bring the dashboard back.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}



	@Override
	public void onCancelSelection() {
		mOnBackPressedListener = null;
		// Cleared before the pop so the leaving fragment gets no further back presses.
		mFragmentManager.popBackStack();
	}

	@Override
	public void onApplySelection(OrganizationUnitHierarchy organizationUnitHierarchy,
			SubOrganizationUnit newOrganizationUnit) {

		// Stored before the pop, so DataManager already holds the new hierarchy when the dashboard
		// returns.
		mDataManager.setOrganizationUnitHierarchy( organizationUnitHierarchy );
		
		mOnBackPressedListener = null;
		mFragmentManager.popBackStack();

	}

	@Override
	public void onManagedDriverSelected(ManagedDriver managedDriver) {
		// The driver goes through a static setter on DashboardActivity, not through fragment
		// arguments.
		DashboardActivity.setSelectedManagedDriver(managedDriver);
                final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		final DashboardFragment fragment = new DashboardFragment();
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
		                                        R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

		fragmentTransaction.replace( R.id.manager_dashboard_fragment_container , fragment );
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

		// Kept so toMtd reaches the dashboard now shown.
		this.dashboardFragment = fragment;
		// A new dashboard opens on the last 7 days.
		mtd = false;
	}

       	public void setManager( Manager manager ) {
	    mManager = manager;
	}
	
	public Manager getManager() {
	    return mManager;
	}

        private boolean mtd = false;
        private DashboardFragment dashboardFragment  = null;

        /**
         * Each call flips mtd: starting from false, the first call passes true to updateTo and the
         * second false. It relies on dashboardFragment having been set by onManagedDriverSelected
         * or by restore.
         */
        public void toMtd(View view) {
          mtd = !mtd;
          dashboardFragment.updateTo(mtd);
        }
}
