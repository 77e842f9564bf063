/*
 * Image button that flips between two map view modes on each click, shows the icon stored with the
 * current mode, and reports the new mode to one listener. performClick runs toggle before
 * super.performClick, so the mode listener fires ahead of any ordinary OnClickListener.
 * setFakeMode sets the mode without notifying anyone.
 */
package com.elrelia.central.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.elrelia.central.R;

public class MapViewModeButton extends ImageButton {
	
	public interface OnMapViewModeChangedListener
	{
		void onMapViewModeChanged(Mode currentMode);
	}
	
	/**
	 * Each constant carries the drawable id that is shown while that mode is current.
	 */
	public enum Mode {
		REGULAR(R.drawable.icon_map_view_mode_satellite),
		SATELLITE(R.drawable.icon_map_view_mode_regular);
		
		private final int imageResourceId;
		
		Mode(int imageResourceId) {
			this.imageResourceId = imageResourceId;
		}
		
		public int getImageResourceId() {
			return imageResourceId;
		}
	}
	
	private static final String TAG = "MapViewModeButton";
	
	
	private Mode mMode = null;
	private OnMapViewModeChangedListener mOnMapViewModeChangedListener = null;
	
	public MapViewModeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
		
	}

	public MapViewModeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public MapViewModeButton(Context context) {
		super(context);
		initialize();
	}
	
	/**
	 * Every constructor ends here, so a new button starts in REGULAR with its icon already set.
	 */
	private void initialize() {
		mMode = Mode.REGULAR;
		setImageResource(mMode.getImageResourceId());
	}
	
	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}	

	
	private void toggle() {
		if (mMode == Mode.REGULAR) {
			mMode = Mode.SATELLITE;
        }
        else 
        {
        	mMode = Mode.REGULAR;
        }
		setImageResource(mMode.getImageResourceId());
		if (mOnMapViewModeChangedListener != null) {
			mOnMapViewModeChangedListener.onMapViewModeChanged(mMode);
		}
	}
	

	public void setOnMapViewModeChangedListener(OnMapViewModeChangedListener listener) {
		mOnMapViewModeChangedListener = listener;
	}


	/**
	 * Sets the mode and icon without calling the listener. newMode must not be null, since its
	 * icon id is read at once.
	 */
	public void setFakeMode(Mode newMode)
	{
		mMode = newMode;
		setImageResource(mMode.getImageResourceId());
	}
	
	public Mode getCurrentMode() {
		return mMode;
	}
}
