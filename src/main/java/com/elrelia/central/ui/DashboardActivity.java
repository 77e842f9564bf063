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
import com.elrelia.central.data.DataManager.UserRole;
import com.elrelia.central.data.dao.ManagedDriver;
import com.elrelia.central.data.dao.OrganizationUnitHierarchy;
import com.elrelia.central.data.dao.SubOrganizationUnit;
import com.elrelia.central.ui.fragment.DashboardFragment;
import com.elrelia.central.ui.fragment.OUHierarchyFragment;
import com.elrelia.central.ui.fragment.OUHierarchyFragment.OnOUHierarchySelectionStateChangedListener;
import com.elrelia.central.ui.fragment.TopDriversFragment;
import com.elrelia.central.ui.listeners.OnBackPressedListener;
import com.elrelia.central.ui.listeners.OnManagedDriverSelectedListener;
import com.elrelia.central.ui.listeners.OnOrganizationUnitChangeButtonClickedListener;
import com.elrelia.central.util.Logger;

/**
 * This class is responsible for holding a managed application container for the dashboard fragments.<br><br>
 *
 * Dashboard activity supports both Drivers and Managers.
 */
public class DashboardActivity extends FragmentActivity implements OnManagedDriverSelectedListener,
		OnOrganizationUnitChangeButtonClickedListener, OnOUHierarchySelectionStateChangedListener
{

	private static final String TAG = "DashboardActivity";
	private static final String FRAGMENT_TAG_TOP_DRIVERS = "fragment_tag_top_drivers";
	private FragmentManager mFragmentManager;
	private DataManager mDataManager;
	/**
	 * Stays null for managers until a driver is selected, so toMtd needs a dashboard fragment to
	 * exist first.
	 */
	private DashboardFragment dashboardFragment=null;

	/**
	 * Listener that receives the user's back button presses while set.<br>
	 * When it is null, back presses go straight to the default handling.
	 */
	private OnBackPressedListener mOnBackPressedListener;

	/**
	 * Static so fragments can read the selected driver through getSelectedManagedDriver; it is
	 * cleared when this activity finishes, so it outlives only a recreation of the activity.
	 */
	private static ManagedDriver sManagedDriver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dashboard);


		mFragmentManager = getSupportFragmentManager();
		mDataManager = DataManager.getInstance(getApplicationContext());
		
		// A recreated activity has its fragments back from the fragment manager: instead of new
		// fragments, the restored ones get the listeners and references that this class sets.
		if(savedInstanceState != null)
		{
			TopDriversFragment topDriversFragment = (TopDriversFragment) mFragmentManager.findFragmentByTag(DashboardActivity.FRAGMENT_TAG_TOP_DRIVERS);
			if(topDriversFragment != null)
			{
				topDriversFragment.setOnManagedDriverSelectedListener(this);
				topDriversFragment.setOnOrganizationUnitChangeButtonClickedListener(this);
			}
			Fragment shownFragment = mFragmentManager.findFragmentById(R.id.dashboard_fragment_container);
			if(shownFragment instanceof DashboardFragment)
			{
				dashboardFragment = (DashboardFragment) shownFragment;
			}
			else if(shownFragment instanceof OUHierarchyFragment)
			{
				((OUHierarchyFragment) shownFragment).setOnOUHierarchySelectionStateChangedListener(this);
				mOnBackPressedListener = (OUHierarchyFragment) shownFragment;
			}
			return;
		}

		UserRole userRole = mDataManager.getUserRole();
		// Drivers see their own dashboard directly; managers start on the top drivers list, and
		// any other role gets an empty container.
		if(userRole == UserRole.DRIVER)
		{
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			dashboardFragment = new DashboardFragment();
			fragmentTransaction.add(R.id.dashboard_fragment_container, dashboardFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
		else if(userRole == UserRole.MANAGER || userRole == UserRole.MANAGER_AND_DRIVER)
		{
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			TopDriversFragment topDriversFragment = new TopDriversFragment();
			topDriversFragment.setOnManagedDriverSelectedListener(this);
			topDriversFragment.setOnOrganizationUnitChangeButtonClickedListener(this);
			// Tagged so onApplySelection can find this fragment again after the hierarchy changes.
			fragmentTransaction.add(R.id.dashboard_fragment_container, topDriversFragment, DashboardActivity.FRAGMENT_TAG_TOP_DRIVERS);
			fragmentTransaction.commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Logger.i(TAG, "onDestroy()");
		
		mOnBackPressedListener = null;

		// Kept when the activity is only recreated, so that the restored dashboard shows the same
		// driver.
		if (isFinishing()) {
			sManagedDriver = null;
		}
	}
	
	@Override
	public void onManagedDriverSelected(ManagedDriver managedDriver) {

		// Stored before the fragment is created so the new dashboard can read the chosen driver.
		sManagedDriver = managedDriver;

		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		dashboardFragment = new DashboardFragment();
		// A new dashboard opens on the last 7 days.
		mtd = false;
		
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
		fragmentTransaction.replace(R.id.dashboard_fragment_container, dashboardFragment);
		// Added to the back stack so Back returns to the top drivers list.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	@Override
	public void onOrganizationUnitChangeButtonClicked() {
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		OUHierarchyFragment organizationUnitChangeFragment = new OUHierarchyFragment();
		organizationUnitChangeFragment.setOnOUHierarchySelectionStateChangedListener(this);
		// The hierarchy fragment handles Back while it is shown; the listener is cleared on cancel
		// or apply.
		mOnBackPressedListener = organizationUnitChangeFragment;
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
		fragmentTransaction.replace(R.id.dashboard_fragment_container, organizationUnitChangeFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	@Override
	public void onCancelSelection() {
		mOnBackPressedListener = null;
		mFragmentManager.popBackStack();
	}
	
	@Override
	public void onApplySelection(OrganizationUnitHierarchy newOrganizationUnitHierarchy, SubOrganizationUnit rootOrganizationUnit) {
		// update the hierarchy
		mDataManager.setOrganizationUnitHierarchy(newOrganizationUnitHierarchy);
		
		// Assumes the top drivers fragment exists, which holds only for manager roles.
		TopDriversFragment topDriversFragment = (TopDriversFragment) mFragmentManager.findFragmentByTag(DashboardActivity.FRAGMENT_TAG_TOP_DRIVERS);
		topDriversFragment.resetFragmentState();
		
		mOnBackPressedListener = null;
		mFragmentManager.popBackStack();
	}
	
	/**
	 * Will forward the backpress to currently relevant fragments.<br>
	 * This is also responsible for forwarding the back button press upwards when no fragments were able to handle it.
	 * 
	 */
	@Override
	public void onBackPressed() {
		ElreLiaActivity.backPressed();
		if (mOnBackPressedListener != null) {
			// The fragment returns true when it did not consume the press and the default handling
			// should run.
			boolean isDelegatingUpwards = mOnBackPressedListener.onBackPressed();
			if (isDelegatingUpwards) {
				// The default handling pops the fragment off the back stack, so it no longer takes
				// back presses.
				mOnBackPressedListener = null;
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	public static ManagedDriver getSelectedManagedDriver() {
		return sManagedDriver;
	}

	public static void setSelectedManagedDriver(ManagedDriver managedDriver) { sManagedDriver = managedDriver; }

	private boolean mtd = false;

	public void toMtd(View view) {
		// Each call flips between the two views, starting from false.
		mtd = !mtd;
		dashboardFragment.updateTo(mtd);
	}
}
