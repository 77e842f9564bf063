package com.elrelia.central.data.dao;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrganizationUnitHierarchy implements Serializable {

	public static final int HIERARCHY_LEVEL_ORGANIZATION_NOT_FOUND = -1;

	private final SubOrganizationUnit mRootOrganizationUnit;
	private SubOrganizationUnit mSelectedOrganizationUnit;
	private boolean mIncludeSubUnits = true;

	private List<SubOrganizationUnit> mCacheSearchResult = null;

	public OrganizationUnitHierarchy(SubOrganizationUnit rootOrganizationUnit) {
		this.mRootOrganizationUnit = rootOrganizationUnit;
	}

	public boolean isFertileHierarchy() {
		// True only when the root has at least one child; a null child list counts as none.
		return !(this.mRootOrganizationUnit.getSubOrganizationUnits() == null || this.mRootOrganizationUnit.getSubOrganizationUnits().size() <= 0);

	}

	public SubOrganizationUnit getRootOrganizationUnit() {
		return mRootOrganizationUnit;
	}

	public SubOrganizationUnit getSelectedOrganizationUnit() {
		return mSelectedOrganizationUnit;
	}

	public void setSelectedOrganizationUnit(SubOrganizationUnit selectedOrganizationUnit) {
		mSelectedOrganizationUnit = selectedOrganizationUnit;
	}

	public boolean isOrganizationUnitChecked(SubOrganizationUnit subOrganizationUnit) {
		// Throws if no unit has been selected yet, because the selected unit is dereferenced
		// directly.
		return mSelectedOrganizationUnit.equals(subOrganizationUnit);
	}

	public void setDoIncludeSubUnites(boolean includeSubUnits) {
		this.mIncludeSubUnits = includeSubUnits;
	}

	public boolean doIncludeSubUnits() {
		return mIncludeSubUnits;
	}

	/**
	 * Search for matching items.
	 */
	public List<SubOrganizationUnit> searchFor(String query) {
		// The search result buffer exists only for the length of one call; the recursive helper
		// appends to it, so it must be created before the walk starts.
		this.mCacheSearchResult = new ArrayList<SubOrganizationUnit>();

		helperSearchFor(this.mRootOrganizationUnit, query);

		// A copy is returned so that clearing and dropping the buffer below cannot empty the
		// caller's list.
		List<SubOrganizationUnit> searchResults = new ArrayList<>(this.mCacheSearchResult);

		this.mCacheSearchResult.clear();
		this.mCacheSearchResult = null;

		return searchResults;
	}

	/**
	 * Recursive case. Check whether the currently visited organization unit is the one that we are looking for. Recursively search down the hierarchy if needed.
	 */
	private void helperSearchFor(SubOrganizationUnit subOrganizationUnit, String query) {
		// A matching unit is added before its children are visited, so results come in depth-first
		// pre-order with each parent ahead of its descendants.
		if (includeInResults(subOrganizationUnit, query)) {
			this.mCacheSearchResult.add(subOrganizationUnit);
		}

		if (subOrganizationUnit.containsSubOrganizationUnits()) {
			List<SubOrganizationUnit> subOrganizationUnits = subOrganizationUnit.getSubOrganizationUnits();
			for (SubOrganizationUnit suborganizationUnit : subOrganizationUnits) {
				helperSearchFor(suborganizationUnit, query);
			}
		}
	}

	/**
	 * Base case: checks whether the unit name contains the query, ignoring case.
	 */
	private boolean includeInResults(SubOrganizationUnit subOrganizationUnit, String query) {
		// Units with a null or empty name never match, not even an empty query. A null query
		// throws once a named unit is reached.
		if (!TextUtils.isEmpty(subOrganizationUnit.getName())) {
			String organizationUnitName = new String(subOrganizationUnit.getName());
			organizationUnitName = organizationUnitName.toLowerCase();

			// Compare by name.
			if (organizationUnitName.contains(query.toLowerCase())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the instance inside this hierarchy that equals the given organization unit, or null if none is found.
	 * Relies on the hierarchy holding no duplicate organization units.
	 */
	public SubOrganizationUnit getNewInstanceIfExist(SubOrganizationUnit subOrganizationUnit) {
		return getNewInstanceIfExistHelper(this.mRootOrganizationUnit, subOrganizationUnit);
	}

	/**
	 * Recursive search: returns toCompareWith if it equals the given organization unit, otherwise searches its sub
	 * organization units. Returns null when nothing matches.
	 */
	private SubOrganizationUnit getNewInstanceIfExistHelper(SubOrganizationUnit toCompareWith, SubOrganizationUnit subOrganizationUnit) {
		// Equality is by ID only, so the returned instance may hold a different name or children
		// than the argument.
		if (toCompareWith.equals(subOrganizationUnit)) {
			return toCompareWith;
		}

		List<SubOrganizationUnit> subOrganizationUnits = toCompareWith.getSubOrganizationUnits();
		if (subOrganizationUnits == null || subOrganizationUnits.size() <= 0) {
			return null;

		} else {
			for (SubOrganizationUnit compareSubOrganizationUnit : subOrganizationUnits) {
				SubOrganizationUnit resultSubOrganizationUnit = getNewInstanceIfExistHelper(compareSubOrganizationUnit, subOrganizationUnit);

				if (resultSubOrganizationUnit != null) {
					return resultSubOrganizationUnit;
				}
			}

			return null;
		}
	}

}
