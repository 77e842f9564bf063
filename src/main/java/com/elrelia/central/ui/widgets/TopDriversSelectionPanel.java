/*
 * Turns a pair of buttons in an inflated layout into a two-way highest/lowest score toggle. The
 * constructor looks up both buttons in the given view and registers the panel as their click
 * listener. onClick maps the clicked view's id to a State and passes it to setStateSelected, which
 * records the state, restyles both buttons and notifies the listener. setFakeStateSelected applies
 * the same styling without the notification, so code can set the shown state without the listener
 * seeing a change.
 */
package com.elrelia.central.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import com.elrelia.central.R;

public class TopDriversSelectionPanel implements View.OnClickListener {

   public enum State {
      STATE_HIGHEST_SCORES,
      STATE_LOWEST_SCORES
   }

   public interface OnSelectionPanelStateChangedListener {
      void onSelectionPanelStateChanged(State state);
   }

   private final Button buttonHighest;
   private final Button buttonLowest;

   private Resources mResources;
   private OnSelectionPanelStateChangedListener mOnSelectionPanelStateChangedListener;

   /**
    * Null until setStateSelected or setFakeStateSelected is first called; the constructor sets no
    * initial selection, so getStateSelected returns null before then.
    */
   private State mCurrentState;

   public TopDriversSelectionPanel(Context context, View view) {
      mResources = context.getResources();


      // Find Views of Button Highest And Button Low
      buttonHighest = (Button) view.findViewById(R.id.top_drivers_select_panel_button_highest);
      buttonLowest = (Button) view.findViewById(R.id.top_drivers_select_panel_button_lowest);
      // Listener Click
      buttonHighest.setOnClickListener(this);
      buttonLowest.setOnClickListener(this);
   }

   @Override
   public void onClick(View v) {
      // Both buttons share this listener, so the clicked view's id decides the state; a click from
      // any other view is ignored.
      int id = v.getId();
      if (id == R.id.top_drivers_select_panel_button_highest) {
         setStateSelected(State.STATE_HIGHEST_SCORES);
      } else if (id == R.id.top_drivers_select_panel_button_lowest) {
         setStateSelected(State.STATE_LOWEST_SCORES);
      }
   }

   public void setOnSelectionPanelStateChangedListener(OnSelectionPanelStateChangedListener listener) {
      mOnSelectionPanelStateChangedListener = listener;
   }

   public State getStateSelected() {
      return mCurrentState;
   }

   /**
    * The selected button gets a transparent background and the other its "unselected" drawable.
    * The listener is called on every call with a non-null state, even when the state is unchanged,
    * so clicking the already selected button still notifies it. A null state is stored but changes
    * no background and notifies nobody.
    */
   public void setStateSelected(State state) {
      mCurrentState = state;
      if (mCurrentState == State.STATE_HIGHEST_SCORES) {
         buttonHighest.setBackgroundResource(android.R.color.transparent);
         buttonLowest.setBackgroundResource(R.drawable.background_top_drivers_select_panel_lowest_unselected);
         if(mOnSelectionPanelStateChangedListener!=null){
            mOnSelectionPanelStateChangedListener.onSelectionPanelStateChanged(mCurrentState);
         }
      } else if (mCurrentState == State.STATE_LOWEST_SCORES) {
         buttonLowest.setBackgroundResource(android.R.color.transparent);
         buttonHighest.setBackgroundResource(R.drawable.background_top_drivers_select_panel_highest_unselected);
         if(mOnSelectionPanelStateChangedListener!=null){
            mOnSelectionPanelStateChangedListener.onSelectionPanelStateChanged(mCurrentState);
         }
      }
   }


   /**
    * Makes the same state and background changes as setStateSelected, but the listener is never
    * called.
    */
   public void setFakeStateSelected(State state) {
      mCurrentState = state;
      if (mCurrentState == State.STATE_HIGHEST_SCORES) {
         buttonHighest.setBackgroundResource(android.R.color.transparent);
         buttonLowest.setBackgroundResource(R.drawable.background_top_drivers_select_panel_lowest_unselected);

      } else if (mCurrentState == State.STATE_LOWEST_SCORES) {
         buttonLowest.setBackgroundResource(android.R.color.transparent);
         buttonHighest.setBackgroundResource(R.drawable.background_top_drivers_select_panel_highest_unselected);

      }
   }


}
