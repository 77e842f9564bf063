/*
 * Button that cycles a trips screen between list, map and trip modes and shows the current mode's
 * label. Each click moves LIST to MAP, or to TRIP when DataManager reports privacy mode, and moves
 * MAP or TRIP back to LIST. After updating the label it calls the listener method named after the
 * mode that was left. setModeWithoutInvokingListeners sets the mode and label without any
 * callback.
 */
package com.elrelia.central.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;

public class TripsToggleModeButton extends Button {

   public interface OnToggleModeChangedListener {

      void onListModeSelected();

      void onMapModeSelected();

      void onTripModeSelected();
   }

   private OnToggleModeChangedListener mOnToggleModeChangedListener;

   public enum Mode {
      LIST(R.string.trips_action_bar_button_toggle_mode_list),
      MAP(R.string.trips_action_bar_button_toggle_mode_map),
      TRIP(R.string.trips_action_bar_button_toggle_mode_trip);

      /**
       * String resource for the label shown while this mode is current.
       */
      private int stringResourceId;

      Mode(int stringResourceId) {
         this.stringResourceId = stringResourceId;
      }

      public int getStringResourceId() {
         return stringResourceId;
      }
   }

   /**
    * Set to LIST by initialize in every constructor, so toggleModes never switches on an unset
    * mode.
    */
   private Mode mCurrentMode;
   private DataManager mDataManager;

   public TripsToggleModeButton(Context context) {
      super(context);
      mDataManager = DataManager.getInstance(context);
      initialize();
   }

   public TripsToggleModeButton(Context context, AttributeSet attrs) {
      super(context, attrs);
      mDataManager = DataManager.getInstance(context);
      initialize();
   }

   public TripsToggleModeButton(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      mDataManager = DataManager.getInstance(context);
      initialize();
   }

   public void setOnToggleModeChangedListener(OnToggleModeChangedListener onToggleModeChangedListener) {
      mOnToggleModeChangedListener = onToggleModeChangedListener;
   }

   public void setModeWithoutInvokingListeners(Mode mode) {
      mCurrentMode = mode;
      setText(mCurrentMode);
   }

   public Mode getCurrentMode() {
      return mCurrentMode;
   }

   @Override
   public boolean performClick() {
      // Toggling before super.performClick means an OnClickListener registered on the button
      // already sees the new mode.
      toggleModes();
      return super.performClick();
   }

   private void toggleModes() {
      // Each callback is named after the mode being left: leaving LIST calls onListModeSelected
      // although the new mode is MAP or TRIP.
      switch (mCurrentMode) {
         case LIST:
            // Privacy mode is read on every click, so a change to it takes effect on the next
            // toggle from LIST.
            mCurrentMode = mDataManager.isPrivacyMode() ? Mode.TRIP : Mode.MAP;
            setText(mCurrentMode);

            if (mOnToggleModeChangedListener != null) {
               mOnToggleModeChangedListener.onListModeSelected();
            }

            break;

         case MAP:
            mCurrentMode = Mode.LIST;
            setText(mCurrentMode);

            if (mOnToggleModeChangedListener != null) {
               mOnToggleModeChangedListener.onMapModeSelected();
            }

            break;

         case TRIP:
            mCurrentMode = Mode.LIST;
            setText(mCurrentMode);

            if (mOnToggleModeChangedListener != null) {
               mOnToggleModeChangedListener.onTripModeSelected();
            }

            break;
      }
   }

   private void initialize() {
      mCurrentMode = Mode.LIST;
      setText(mCurrentMode);
   }

   private void setText(Mode mode) {
      setText(getContext().getResources().getString(mode.getStringResourceId()));
   }

}
