/*
 * Drives breadcrumb-style navigation through an OrganizationUnitHierarchy by keeping a stack of
 * sibling lists, one per level from the root down to the level shown. The constructor records the
 * selected unit and builds the stack from it. drillDown pushes a unit's children, up pops back,
 * and the current level is always the top entry. Selection changes go to the shared hierarchy
 * object, and resetSelectedOrganizationUnit restores the unit selected at construction.
 */
package com.elrelia.central.data.dao;

import com.elrelia.central.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class OrganizationUnitHierarchyManager {

	private final static String TAG = "BreadCrunbsOrganizationUnitManager";

	private OrganizationUnitHierarchy mOrganizationUnitHierarchy;

	// The selected organization unit before making any change to the hierarchy.
	private SubOrganizationUnit mOriginalOrganizationUnit;
	/**
	 * The bottom entry is the root level and the top entry is the level on display; each entry is
	 * the very list a parent unit holds, not a copy.
	 */
	private Stack<List<SubOrganizationUnit>> mHierarchyStack;

	public OrganizationUnitHierarchyManager(OrganizationUnitHierarchy organizationUnitHierarchy) {	
		this.mOrganizationUnitHierarchy = organizationUnitHierarchy;

		// Captured before any navigation so that resetSelectedOrganizationUnit can undo later
		// selection changes.
		this.mOriginalOrganizationUnit = mOrganizationUnitHierarchy.getSelectedOrganizationUnit();

		initializeHierarchyStack();
		
		Logger.i(TAG, "");	
	}

	/**
	 * The hierarchy stack allows to drill down and up the hierarchy.
	 */
	private void initializeHierarchyStack() {
		this.mHierarchyStack = new Stack<>();
		// With no selected unit the loop never runs and the stack stays empty.
		SubOrganizationUnit subOrganizationUnit = this.mOrganizationUnitHierarchy.getSelectedOrganizationUnit();

		// Walks parent links upward, pushing each parent's children list, and a one-item root list
		// when the top unit equals the hierarchy root. For root R with child A and B selected
		// under A, it pushes A's children, then R's children, then [R].
		while (subOrganizationUnit != null) {
			SubOrganizationUnit tempParentOrganizationUnit = subOrganizationUnit.getParent();

			if (tempParentOrganizationUnit == null) {
				if (subOrganizationUnit.equals(this.mOrganizationUnitHierarchy.getRootOrganizationUnit())) {
					List<SubOrganizationUnit> singleRootList = new ArrayList<>();
					singleRootList.add(subOrganizationUnit);

					this.mHierarchyStack.add(singleRootList);
				}

			} else {
				List<SubOrganizationUnit> children = tempParentOrganizationUnit.getSubOrganizationUnits();

				this.mHierarchyStack.add(children);
			}

			subOrganizationUnit = tempParentOrganizationUnit;
		}

		// Reversal puts [R] at the bottom and the list holding the selected unit on top.
		Collections.reverse(this.mHierarchyStack);
	}

	// Hierarchy stack

	/**
	 * Check if up operation is allowed.
	 */
	public boolean canUp() {
		// True only when at least two levels exist, so the root level is never popped.
		return (this.mHierarchyStack.size() - 1 > 0);
	}

	/**
	 * Pops out current hierarchy level data from the hierarchy stack & up organization hierarchy level.
	 */
	public List<SubOrganizationUnit> up() {
		// On a one-entry stack the pop empties it and get(0) then throws, so canUp must be checked
		// first; both branches return the new top.
		this.mHierarchyStack.pop();

		int size = this.mHierarchyStack.size() - 1;

		if (size > 0) {
			return this.mHierarchyStack.get(size);

		} else {
			return this.mHierarchyStack.get(0);
		}
	}

	/**
	 * Check if drilling down the organization unit is allowed.
	 */
	public boolean canDrillDown(SubOrganizationUnit subOrganizationUnit) {
		return !(subOrganizationUnit.getSubOrganizationUnits() == null || subOrganizationUnit.getSubOrganizationUnits().size() <= 0);

	}

	/**
	 * Goes down to an sub organization level of organization hierarchy.
	 */
	public List<SubOrganizationUnit> drillDown(SubOrganizationUnit subOrganizationUnit) {
		List<SubOrganizationUnit> children = subOrganizationUnit.getSubOrganizationUnits();

		// There is no child check here; calling this where canDrillDown is false pushes a null or
		// empty level.
		this.mHierarchyStack.add(children);

		return children;
	}

	// Helpers

	public Stack<List<SubOrganizationUnit>> getHierarchyStack() {
		return mHierarchyStack;
	}

	public int getHierarchyStackSize() {
		return (this.mHierarchyStack != null) ? this.mHierarchyStack.size() : 0;
	}

	public List<SubOrganizationUnit> getHierarchyStackLevelOrganizationUnits(int position) {
		return this.mHierarchyStack.get(position);
	}

	// Delegate methods - OrganizationUnitHierarchy

	public void setSelectedOrganizationUnit(SubOrganizationUnit organizationUnit, int breadCrumbsIndex) {
		this.mOrganizationUnitHierarchy.setSelectedOrganizationUnit(organizationUnit);
	}

	public void resetSelectedOrganizationUnit() {
		this.mOrganizationUnitHierarchy.setSelectedOrganizationUnit(this.mOriginalOrganizationUnit);
	}

	public boolean isOrganizationUnitChecked(SubOrganizationUnit subOrganizationUnit) {
		return mOrganizationUnitHierarchy.isOrganizationUnitChecked(subOrganizationUnit);
	}

	public OrganizationUnitHierarchy getOrganizationUnitHierarchy() {
		return this.mOrganizationUnitHierarchy;
	}

	public List<SubOrganizationUnit> getCurrentLevelSubOrganizationUnits() {
		return this.mHierarchyStack.get(this.mHierarchyStack.size() - 1);
	}

	public boolean isCurrentLevelContainsCheckedOrganizationUnit() {
		// Membership uses SubOrganizationUnit.equals, so a different instance with the same id
		// still counts as checked.
		return this.mHierarchyStack.get(this.mHierarchyStack.size() - 1).contains(this.mOrganizationUnitHierarchy.getSelectedOrganizationUnit());
	}

}
