/*
 * Binds a list of sub organization units to rows that each show a name, a selection button and a
 * drill-down arrow, and forwards row events to one optional listener. getView inflates a row once,
 * caches its child views in a ViewHolder stored as the row's tag, and then rebinds the unit and
 * position on every call. The click and selection callbacks read that tag back to find which unit
 * was acted on. They report it to the listener together with the owning ListView. The listener is
 * also the source of each row's checked state.
 */
package com.elrelia.central.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.data.dao.SubOrganizationUnit;
import com.elrelia.central.ui.widgets.OrganizationUnitSelectionButton;

import java.util.List;

/**
 * {@link BaseAdapter} implementation for {@link ListView} of organization units
 * hierarchy.
 */
public class OrganizationUnitItemAdapter extends BaseAdapter implements View.OnClickListener,
		OrganizationUnitSelectionButton.OnSelectionStatusChangedListener {
	private static final String TAG = "OrganizationUnitItemAdapter";
	private Context mContext;
	/**
	 * May be null, in which case getCount, getItem and getItemId report 0, null and 0.
	 */
	private List<SubOrganizationUnit> mSubOrganizationUnits;
	/**
	 * Optional; when null, a bound row's selection button keeps whatever status it already had,
	 * and taps and selections are not reported anywhere.
	 */
	private OnOrganizationUnitsHierarchyLevelStateChangedListener mOnOrganizationUnitsHierarchyLevelStateChangedListener;
	/**
	 * Passed back in every listener callback so the receiver can tell which list raised the event.
	 */
	private ListView mListView;
	/**
	 * Controls both the row tap listener and the drill-down arrow; defaults to clickable.
	 */
	private boolean mIsItemClickable = true;
	private LayoutInflater mInflater;

	public OrganizationUnitItemAdapter(Context context,
			List<SubOrganizationUnit> subOrganizationUnits, ListView listView,
			OnOrganizationUnitsHierarchyLevelStateChangedListener listener) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOnOrganizationUnitsHierarchyLevelStateChangedListener = listener;
		mSubOrganizationUnits = subOrganizationUnits;
		mListView = listView;
	}

	@Override
	public int getCount() {
		return mSubOrganizationUnits != null ? mSubOrganizationUnits.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mSubOrganizationUnits != null ? mSubOrganizationUnits
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mSubOrganizationUnits != null ? mSubOrganizationUnits.get(
				position).getId() : 0;
	}

	/**
	 * Sets the item clickable ability.
	 * 
	 * @param isItemClickable
	 *            True if allows item click or false otherwise.
	 */
	public void setItemClickedAbility(boolean isItemClickable) {
		// The click listener is attached only when a row is first inflated, while the arrow is
		// re-evaluated on every bind, so call this before the list creates its rows.
		mIsItemClickable = isItemClickable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child lookups are cached once.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.widget_list_item_organization_unit, null);
			viewHolder = new ViewHolder();
			viewHolder.layoutHolder = (RelativeLayout) convertView
					.findViewById(R.id.ou_hierarchy_layout_holder);
			viewHolder.selectionButton = (OrganizationUnitSelectionButton) convertView
					.findViewById(R.id.ou_hierarchy_selection_button);
			viewHolder.textOUName = (TextView) convertView
					.findViewById(R.id.ou_hierarchy_ou_name);
			viewHolder.imageButtonClicked = (ImageView) convertView
					.findViewById(R.id.ou_hierarchy_button_click);

			// Rows inflated while clicking is disabled never get a tap listener, even if clicking
			// is enabled later.
			if (mIsItemClickable) {
				viewHolder.layoutHolder.setOnClickListener(this);
			}

			viewHolder.selectionButton
					.setOnSelectionStatusChangedListener(this);

			// The holder is kept as the tag so onClick and the selection callbacks can recover the
			// row's unit and position from the view.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SubOrganizationUnit ou = mSubOrganizationUnits.get(position);
		// Rewritten on every bind because a recycled row may still hold the unit and position of a
		// row that scrolled away.
		viewHolder.subOrganizationUnit = ou;
		viewHolder.position = position;
		// The listener owns the checked state; the button is set from it on each bind so recycled
		// rows do not show a stale selection.
		if (mOnOrganizationUnitsHierarchyLevelStateChangedListener != null) {
			if (mOnOrganizationUnitsHierarchyLevelStateChangedListener
					.isOrganizationUnitChecked(ou)) {
				viewHolder.selectionButton
						.setFakeStatus(OrganizationUnitSelectionButton.Status.STATUS_SELECTED);
			} else {
				viewHolder.selectionButton
						.setFakeStatus(OrganizationUnitSelectionButton.Status.STATUS_UNSELECTED);

			}
		}
		viewHolder.textOUName.setText(ou.getName());

		// The arrow appears only for a unit that has children while clicking is enabled; a leaf
		// unit, or any unit while clicking is off, leaves the arrow invisible but still taking
		// space.
		if (ou.containsSubOrganizationUnits() && mIsItemClickable) {
			viewHolder.imageButtonClicked.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageButtonClicked.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Expects the tapped view itself to carry the ViewHolder tag.
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		
		switch (v.getId()) {
		case R.id.ou_hierarchy_layout_holder:
			SubOrganizationUnit ou = viewHolder.subOrganizationUnit;
			if (mOnOrganizationUnitsHierarchyLevelStateChangedListener != null) {
				mOnOrganizationUnitsHierarchyLevelStateChangedListener
						.onOrganizationUnitSelected(mListView, ou,
								viewHolder.position);
			}
			break;
		}

	}

	private static class ViewHolder {
		int position;
		SubOrganizationUnit subOrganizationUnit;
		RelativeLayout layoutHolder;
		OrganizationUnitSelectionButton selectionButton;
		TextView textOUName;
		ImageView imageButtonClicked;
	}

	/**
	 * isOrganizationUnitChecked is queried on each bind and on every unselect attempt,
	 * onOrganizationUnitChecked follows a button selection, and onOrganizationUnitSelected follows
	 * a row tap.
	 */
	public static interface OnOrganizationUnitsHierarchyLevelStateChangedListener {

		public void onOrganizationUnitChecked(ListView list,
				SubOrganizationUnit subOrganizationUnitChecked, int position);

		public boolean isOrganizationUnitChecked(
				SubOrganizationUnit subOrganizationUnitToCheck);

		public void onOrganizationUnitSelected(ListView list,
				SubOrganizationUnit subOrganizationUnitSelected, int position);

	}

	@Override
	public void onButtonSelected(OrganizationUnitSelectionButton button) {
		// Expects the button's direct parent to be the view that carries the ViewHolder tag.
		ViewHolder viewHolder = (ViewHolder) ((View) button.getParent())
				.getTag();
		SubOrganizationUnit ou = viewHolder.subOrganizationUnit;

		if (mOnOrganizationUnitsHierarchyLevelStateChangedListener != null) {
			mOnOrganizationUnitsHierarchyLevelStateChangedListener
					.onOrganizationUnitChecked(mListView, ou,
							viewHolder.position);
		}
	}

	@Override
	public boolean onButtonUnSelected(OrganizationUnitSelectionButton button) {
		// Without a listener the result stays false.
		boolean result = false;

		ViewHolder viewHolder = (ViewHolder) ((View) button.getParent())
				.getTag();
		SubOrganizationUnit ou = viewHolder.subOrganizationUnit;

		if (mOnOrganizationUnitsHierarchyLevelStateChangedListener != null) {
			// Returns true only when the listener reports the unit as not checked.
			result = !mOnOrganizationUnitsHierarchyLevelStateChangedListener
					.isOrganizationUnitChecked(ou);
		}

		return result;
	}

}
