/*
 * Plain Button with a two-state toggle: a click selects at once, while unselecting happens only if
 * the listener's onButtonUnSelected returns true. The state is shown by swapping the whole
 * background drawable rather than an image, and setFakeStatus sets it without any listener call.
 */
package com.elrelia.central.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.elrelia.central.R;

public class SubOUIncludingButton extends Button {
	
	private OnSelectionStatusChangedListener mOnSelectionStatusChangedListener = null;
	private Status mStatus = null;

	public SubOUIncludingButton(Context context) {
		super(context);
		init();
	}

	public SubOUIncludingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SubOUIncludingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * A new button starts unselected, with the unselected background already applied.
	 */
	private void init() {
		setButtonUnselected();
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
	 * Silent setter: anything other than STATUS_SELECTED, null included, results in the unselected
	 * state.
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
			// With no listener registered, a selected button cannot be unselected by clicking.
			boolean unselectedApproved = false;
			if (mOnSelectionStatusChangedListener != null) {
				unselectedApproved = mOnSelectionStatusChangedListener.onButtonUnSelected(this);
			}
			if (unselectedApproved) {
				setButtonUnselected();
			}
		} else {
			setButtonSelected();
			if (mOnSelectionStatusChangedListener != null) {
				mOnSelectionStatusChangedListener.onButtonSelected(this);
			}			
		}
	}
	
	/**
	 * Loads the drawable for the status on each change and sets it as the background, replacing
	 * any background given by XML attributes.
	 */
	private void setButtonUnselected() {
		mStatus = Status.STATUS_UNSELECTED;
		setBackgroundDrawable(getResources().getDrawable(mStatus.getImageResourceId()));
	}

	private void setButtonSelected() {
		mStatus = Status.STATUS_SELECTED;
		setBackgroundDrawable(getResources().getDrawable(mStatus.getImageResourceId()));
	}

	
	
	public enum Status {
		STATUS_UNSELECTED(R.drawable.background_ou_hierarchy_apply_panel_include_subunits_off),
		STATUS_SELECTED(R.drawable.background_ou_hierarchy_apply_panel_include_subunits_on);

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
		void onButtonSelected(SubOUIncludingButton button);
		boolean onButtonUnSelected(SubOUIncludingButton button);
	}
}
