package com.elrelia.central.data.dao;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class SubOrganizationUnit implements Serializable {

	private final long id;
	private final String name;

	// Hierarchy
	private SubOrganizationUnit parent;
	private List<SubOrganizationUnit> subOrganizationUnits;

	public SubOrganizationUnit(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return this.name;
	}

	public SubOrganizationUnit getParent() {
		return parent;
	}

	public void setParent(SubOrganizationUnit parent) {
		this.parent = parent;
	}

	public List<SubOrganizationUnit> getSubOrganizationUnits() {
		return subOrganizationUnits;
	}

	public void setSubOrganizationUnits(List<SubOrganizationUnit> subOrganizationUnits) {
		this.subOrganizationUnits = subOrganizationUnits;
	}

	public boolean containsSubOrganizationUnits() {
		return !(this.subOrganizationUnits == null || this.subOrganizationUnits.size() <= 0);

	}

	/**
	 * Comparison is done by ID.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof SubOrganizationUnit)) {
			return false;
		} else {
			SubOrganizationUnit unit = (SubOrganizationUnit) o;
			if (unit.getId() != this.getId()) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	/**
	 * This comparator compares {@link SubOrganizationUnit} by name. {@link SubOrganizationUnit}s with an empty or {@code null}
	 * name are placed at the beginning of the sorted collection.
	 */
	public static final class NameComparator implements Comparator<SubOrganizationUnit> {
		/**
		 * A null or empty name sorts first, and two such names compare equal. Other names compare
		 * without regard to case, so "alpha" and "Alpha" give 0.
		 */
		@Override
		public int compare(SubOrganizationUnit lhs, SubOrganizationUnit rhs) {
			// Empty or "null" names are placed at the beginning of the sorted collection.
			if (TextUtils.isEmpty(lhs.name) && TextUtils.isEmpty(rhs.getName())) {
				return 0;
			}
			if (TextUtils.isEmpty(lhs.name) && !TextUtils.isEmpty(rhs.getName())) {
				return -1;
			}
			if (!TextUtils.isEmpty(lhs.name) && TextUtils.isEmpty(rhs.getName())) {
				return 1;
			}

			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}

}
