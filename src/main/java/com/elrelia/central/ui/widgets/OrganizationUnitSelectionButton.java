/*
 * Image button that toggles between an unselected and a selected icon. Selecting happens at once,
 * but unselecting needs the listener's consent. performClick runs toggle before
 * super.performClick, so the listener is asked before any OnClickListener runs. setFakeStatus
 * changes the state silently.
 */
package com.elrelia.central.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.elrelia.central.R;

public class OrganizationUnitSelectionButton extends ImageButton {
	
	private OnSelectionStatusChangedListener mOnSelectionStatusChangedListener = null;
	private Status mStatus = null;

	public OrganizationUnitSelectionButton(Context context) {
		super(context);
		init();
	}

	public OrganizationUnitSelectionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OrganizationUnitSelectionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Starts unselected and removes the background, so only the status icon is drawn.
	 */
	private void init() {
		setButtonUnselected();
		setBackgroundDrawable(null);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}	
	
	public void setOnSelectionStatusChangedListener(OnSelectionStatusChangedListener listener) {
		mOnSelectionStatusChangedListener = listener;
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	/**
	 * Changes the state without asking or telling the listener. Any value other than
	 * STATUS_SELECTED, null included, unselects the button.
	 */
	public void setFakeStatus(Status newStatus)
	{
		if (newStatus == Status.STATUS_SELECTED) {
			setButtonSelected();
		} else {
			setButtonUnselected();
		}
	}
	
	private void toggle() {
		if (mStatus == Status.STATUS_SELECTED) {
			// Unselecting defaults to refused: with no listener, or with a listener that returns
			// false, the button stays selected.
			boolean unselectedApproved = false;
			if (mOnSelectionStatusChangedListener != null) {
				unselectedApproved = mOnSelectionStatusChangedListener.onButtonUnSelected(this);
			}
			if (unselectedApproved) {
				setButtonUnselected();
			}
		} else {
			// The state and icon change before onButtonSelected is called, so the listener already
			// sees STATUS_SELECTED.
			setButtonSelected();
			if (mOnSelectionStatusChangedListener != null) {
				mOnSelectionStatusChangedListener.onButtonSelected(this);
			}			
		}
	}
	
	private void setButtonUnselected() {
		mStatus = Status.STATUS_UNSELECTED;
		this.setImageResource(mStatus.getImageResourceId());
	}

	private void setButtonSelected() {
		mStatus = Status.STATUS_SELECTED;
		this.setImageResource(mStatus.getImageResourceId());
	}

	
	
	public enum Status {
		STATUS_UNSELECTED(R.drawable.icon_ou_hierarchy_list_item_selection_unselected),
		STATUS_SELECTED(R.drawable.icon_ou_hierarchy_list_item_selection_selected);

		private final int imageResourceId;
		
		Status(int imageResourceId) {
			this.imageResourceId = imageResourceId;
		}
		
		public int getImageResourceId() {
			return imageResourceId;
		}
	}	
	
	
	public interface OnSelectionStatusChangedListener
	{
		void onButtonSelected(OrganizationUnitSelectionButton button);
		boolean onButtonUnSelected(OrganizationUnitSelectionButton button);
	}
}
