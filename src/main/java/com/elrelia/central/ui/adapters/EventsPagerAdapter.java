/*
 * Shows one swipeable page per event of an events map overlay and keeps the pager and the
 * overlay's selection in step. Each page is inflated fresh in instantiateItem. All of its detail
 * containers are hidden, then the ones suited to the event's type or category are shown and filled
 * with address, time, heading, duration, speed and road type. A swipe reaches onPageSelected,
 * which moves the overlay's selection and focus and tells the outer listener. A selection made in
 * the overlay comes back through onEventSelected, which moves the pager, and a tap on the category
 * icon is forwarded with the overlay's currently selected event.
 */
package com.elrelia.central.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.CompassHeading;
import com.elrelia.central.data.dao.Event;
import com.elrelia.central.data.dao.EventType;
import com.elrelia.central.data.dao.MeasurementUnit;
import com.elrelia.central.ui.listeners.OnEventSelectedListener;
import com.elrelia.central.ui.widgets.events.EventOverlayItem;
import com.elrelia.central.ui.widgets.events.EventViewPager;
import com.elrelia.central.ui.widgets.events.EventsItemizedOverlay;
import com.elrelia.central.ui.widgets.events.PagerAdapter;
import com.elrelia.central.util.Logger;
import com.elrelia.central.util.Util;

public class EventsPagerAdapter extends PagerAdapter
                                implements EventViewPager.OnPageChangeListener,
                                           OnEventSelectedListener,
                                           View.OnClickListener {
    
    private static final String TAG = "EventsPagerAdapter";
    
    /**
     * Page count, assigned only in the constructor from the overlay's size, so events added to the
     * overlay later are not counted as pages.
     */
    private int SIZE = 0;
    
    private DataManager mDataManager;
    private Context mContext;
    private EventViewPager mViewPager;
    private EventsItemizedOverlay<EventOverlayItem> mEventsItemziedOverlay;
    private LayoutInflater mInflater;
    
    /**
     * These view fields are reassigned on every instantiateItem call, so they refer to the most
     * recently inflated page; the hide, show and populate helpers read them and so act on that
     * page only.
     */
    private LinearLayout mContainerTime;
    private LinearLayout mContainerHeading;
    private LinearLayout mContainerDuration;
    private LinearLayout mContainerSpeedLimit;
    private LinearLayout mContainerSpeed;
    private LinearLayout mContainerRoadType;
    
    private Button mImageEventCategoryIcon;
    
    private TextView mTextEventAddressHeader;
    private TextView mTextEventAddressText;
    
    private TextView mTextEventTime;
    private TextView mTextEventTimeSuffix;
    
    private TextView mTextEventHeading;
    
    private TextView mTextEventDurationMinutes;
    private TextView mTextEventDurationMinutesSuffix;
    private TextView mTextEventDurationSeconds;
    private TextView mTextEventDurationSecondsSuffix;
    
    private TextView mTextEventSpeedLimit;
    private TextView mTextEventSpeedLimitSuffix;
    
    private TextView mTextEventSpeed;
    private TextView mTextEventSpeedSuffix;
    
    private TextView mTextEventRoadType;
    
    private OnEventSelectedListener mOnEventSelectedListener;
    
    private OnEventCategoryIconClickedListener mOnEventCategoryIconClickedListener;
    
    /**
     * Registers itself with the overlay so overlay selections reach onEventSelected, and with the
     * pager so swipes reach onPageSelected. The page count is taken once here: an overlay of 5
     * events gives 5 pages, and a null overlay gives 0.
     */
    public EventsPagerAdapter(Context context, EventViewPager viewPager, EventsItemizedOverlay<EventOverlayItem> overlay, OnEventSelectedListener listener) {
        mEventsItemziedOverlay = overlay;
        // A trip with no events has no overlay, and then no pages.
        if (mEventsItemziedOverlay != null) {
            mEventsItemziedOverlay.setOnEventSelectedListener(this);
        }
        SIZE = mEventsItemziedOverlay != null ? mEventsItemziedOverlay.size() : 0;
        mContext = context;
        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(this);
        mOnEventSelectedListener = listener;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fetched with the application context; it later supplies the user's measurement unit for
        // the speed labels.
        mDataManager = DataManager.getInstance(mContext.getApplicationContext());

    }

    @Override
    public int getCount() {
        return SIZE;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated layouts themselves, since instantiateItem returns
        // eventItemLayout, so an identity comparison matches a page to its view.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are always recreated on data change.
        return POSITION_NONE;
    }
    
    @Override
    public Object instantiateItem(View view, int position) {
        
        // Inflated without a parent; the pager receives it through addView further down.
        View eventItemLayout = mInflater.inflate(R.layout.widget_pager_item_event, null);
        
        mContainerTime = (LinearLayout)eventItemLayout.findViewById(R.id.trips_event_panel_container_time);
        mContainerHeading = (LinearLayout)eventItemLayout.findViewById(R.id.trips_event_panel_container_heading);
        mContainerDuration = (LinearLayout)eventItemLayout.findViewById(R.id.trips_event_panel_container_duration);
        mContainerSpeedLimit = (LinearLayout)eventItemLayout.findViewById(R.id.trips_event_panel_container_speed_limit);
        mContainerSpeed = (LinearLayout)eventItemLayout.findViewById(R.id.trips_event_panel_container_speed);
        mContainerRoadType = (LinearLayout)eventItemLayout.findViewById(R.id.trips_event_panel_container_road_type);
        
        mImageEventCategoryIcon = (Button)eventItemLayout.findViewById(R.id.trips_event_panel_event_category_and_safety_icon);
        
        mTextEventAddressHeader = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_address_header);
        mTextEventAddressText = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_address_text);
        
        mTextEventTime = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_time);
        mTextEventTimeSuffix = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_time_suffix);
        
        mTextEventHeading = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_heading);
        
        mTextEventDurationMinutes = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_duration_minutes);
        mTextEventDurationMinutesSuffix = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_duration_minutes_suffix);
        mTextEventDurationSeconds = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_duration_seconds);
        mTextEventDurationSecondsSuffix = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_duration_seconds_suffix);
        
        mTextEventSpeedLimit = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_speed_limit);
        mTextEventSpeedLimitSuffix = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_speed_limit_suffix);
        
        mTextEventSpeed = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_speed);
        mTextEventSpeedSuffix = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_speed_suffix);

        mTextEventRoadType = (TextView)eventItemLayout.findViewById(R.id.trips_event_panel_road_type);
        

        // The position is used directly as the overlay's event index, so page n always shows
        // overlay event n.
        Event event = mEventsItemziedOverlay.getEvent(position);
        
        // Every page's icon shares this adapter as its click listener; onClick ignores which page
        // the button came from and uses the overlay's current selection instead.
        mImageEventCategoryIcon.setOnClickListener(this);
        
        // Order matters: the view fields above must be set before these helpers run. Hiding
        // everything first means only the containers chosen for this event end up visible, because
        // the show step only ever turns containers on.
        hideAllEventPanelDataContainers();
        showEventPanelDataContainersForEvent(event);
        populateEventViewsWithData(event);

        ((EventViewPager)view).addView(eventItemLayout, 0);
        
        return eventItemLayout;
    }
    
    @Override
    public void destroyItem(View view, int position, Object object) {
        ((EventViewPager)view).removeView((View)object);
    }
    
    /**
     * Selection, navigation and the previous/next checks are delegated to the overlay, which owns
     * the current index; these wrappers keep no state of their own.
     */
    public void setEventPageSelected(int index) {
        mEventsItemziedOverlay.setEventSelected(index);
    }
    
    public int getCurrentEventSelectedIndex() {
        return mEventsItemziedOverlay.getCurrentEventSelectedIndex();
    }
    
    public boolean hasPreviousEvent() {
        return mEventsItemziedOverlay.hasPreviousEvent();
    }
    
    public boolean hasNextEvent() {
        return mEventsItemziedOverlay.hasNextEvent();
    }
    
    public boolean previousEvent() {
       return mEventsItemziedOverlay.previousEvent();
    }
    
    public boolean nextEvent() {
       return mEventsItemziedOverlay.nextEvent();
    }
    
    public void setOnEventCategoryIconClickedListener(OnEventCategoryIconClickedListener lister) {
        mOnEventCategoryIconClickedListener = lister;
    }
    
    /*
     * 
     * The below methods are involved with displaying the appropriate details depending on the
     * type and category of the selected event.
     * 
     */
    
    private void hideAllEventPanelDataContainers() {
        mContainerTime.setVisibility(View.GONE);
        mContainerHeading.setVisibility(View.GONE);
        mContainerDuration.setVisibility(View.GONE);
        mContainerSpeedLimit.setVisibility(View.GONE);
        mContainerSpeed.setVisibility(View.GONE);
        mContainerRoadType.setVisibility(View.GONE);
    }
    
    /**
     * Time and heading are shown for every event. Trip start and end, estimated or not, show only
     * those two. A speed alert adds duration, speed limit and speed, and the two posted-speed
     * types also add road type. Any other type is decided by category: braking, lane handling,
     * accelerating and cornering add speed, and every other category keeps just time and heading.
     * The empty statements after the grouped case labels let them fall through to the shared
     * block.
     */
    private void showEventPanelDataContainersForEvent(Event event) {
        
        switch (event.getEventType()) {
        
            case TRIP_START: ;
            case TRIP_END: ;
            case ESTIMATED_TRIP_START: ;
            case ESTIMATED_TRIP_END: {
                
                mContainerTime.setVisibility(View.VISIBLE);
                mContainerHeading.setVisibility(View.VISIBLE);
                
                break;
            }
            
            case SPEED_ALERT: {
                
                mContainerTime.setVisibility(View.VISIBLE);
                mContainerHeading.setVisibility(View.VISIBLE);
                mContainerDuration.setVisibility(View.VISIBLE);
                mContainerSpeedLimit.setVisibility(View.VISIBLE);
                mContainerSpeed.setVisibility(View.VISIBLE);
                
                break;
            }
            
            case POSTED_SPEED_HW: ;
            case POSTED_SPEED_CITY: {
                
                mContainerTime.setVisibility(View.VISIBLE);
                mContainerHeading.setVisibility(View.VISIBLE);
                mContainerDuration.setVisibility(View.VISIBLE);
                mContainerSpeedLimit.setVisibility(View.VISIBLE);
                mContainerSpeed.setVisibility(View.VISIBLE);
                mContainerRoadType.setVisibility(View.VISIBLE);
                
                break;
            }
            
            default: {
                
                switch (event.getCategory()) {
                    
                    case BRAKING: ;
                    case LANE_HANDLING: ;
                    case ACCELERATING: ;
                    case CORNERING: {
                        
                        mContainerTime.setVisibility(View.VISIBLE);
                        mContainerHeading.setVisibility(View.VISIBLE);
                        mContainerSpeed.setVisibility(View.VISIBLE);
                        
                        break;
                    }
                    
                    default: {
                        
                        mContainerTime.setVisibility(View.VISIBLE);
                        mContainerHeading.setVisibility(View.VISIBLE);
                        
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Fills every field whichever containers are visible; text in hidden containers simply stays
     * out of sight.
     */
    private void populateEventViewsWithData(Event event) {
        
        //Set event address, if applicable.
        if (event.getAddress() != null) {
            
            Event.EventAddress address = event.getAddress();
            String streetName = address.getStreetName();
            String cityName = address.getCityName();
            
            // Example: street "Main St" with a city gives the header "Main St," and the city in
            // the second line. A street alone goes into the header, and otherwise the city goes
            // into the header whatever it holds. The second text view is set only in the first
            // case; otherwise it keeps the freshly inflated layout's text.
            if (!TextUtils.isEmpty(streetName) && !TextUtils.isEmpty(cityName)) {
                
                mTextEventAddressHeader.setText(streetName + ",");
                mTextEventAddressText.setText(cityName);
            } else if (!TextUtils.isEmpty(streetName)) {
                
                mTextEventAddressHeader.setText(streetName);
            } else {
               
                mTextEventAddressHeader.setText(cityName);
            }
        }
        
        //Set event time and suffix, if applicable.
        String eventTime =  (String)DateFormat.format("hh:mmaa", event.getTime());
        // The pattern ends in the two-letter AM/PM marker, which is split off as the suffix; for
        // example "09:05PM" becomes "09:05" and "PM".
        String eventTimeString = eventTime.substring(0, eventTime.length() - 2);
        String eventTimeSuffixString = eventTime.substring(eventTime.length() - 2, eventTime.length());
        mTextEventTime.setText(eventTimeString);
        mTextEventTimeSuffix.setText(eventTimeSuffixString);
        
        //Set compass heading, if applicable.
        if (event.getPoint() != null) {
            mTextEventHeading.setText(CompassHeading.getCompassHeading(event.getPoint().getHeading()).getLabel());
            
        } else {
            
           mTextEventHeading.setText("");
        }
        
        //Set time duration minute and seconds, along with their respective suffix.
        String[] duarationTime = Util.getTimeDurationAndSuffix(mContext, event.getDuration());
        mTextEventDurationMinutes.setText(duarationTime[0]);
        mTextEventDurationMinutesSuffix.setText(duarationTime[1]);
        mTextEventDurationSeconds.setText(duarationTime[2]);
        mTextEventDurationSecondsSuffix.setText(duarationTime[3]);
        
        //Set speed limit, speed and their respective measurement unit type.
        String eventMeasurementType = mDataManager.getUserMeasurementUnit().getSpeed();
        int eventSpeedLimit = event.getSpeedLimit();
        int eventSpeed = event.getSpeed();
        
        if (mDataManager.getUserMeasurementUnit() == MeasurementUnit.MILE) {
            eventSpeedLimit = MeasurementUnit.convertToMilesPerHours(eventSpeedLimit);
            eventSpeed = MeasurementUnit.convertToMilesPerHours(eventSpeed);
        }
        
        mTextEventSpeedLimit.setText(Integer.toString(eventSpeedLimit));
        mTextEventSpeedLimitSuffix.setText(eventMeasurementType);
        mTextEventSpeed.setText(Integer.toString(eventSpeed));
        mTextEventSpeedSuffix.setText(eventMeasurementType);
        
        //Set highway or city road type.
        if (event.getEventType() == EventType.POSTED_SPEED_HW) {
            
            mTextEventRoadType.setText(R.string.event_road_type_highway);
            
        } else if (event.getEventType() == EventType.POSTED_SPEED_CITY) {
            
            mTextEventRoadType.setText(R.string.event_road_type_non_highway);
        } else {
            
            mTextEventRoadType.setText("");
        }
    }
    
    /*
     * 
     * The below methods are setup to listen and respond to on page change in the underlining 
     * EventViewPager class. These methods will update the EventItemizedOverlay on what events 
     * the user intended to select regardless of if he or she chose an event marker or by swiping. 
     * Likewise, once events are selected by chose the map marker, the below methods will also 
     * update the EventViewPager to display the selected event details based off which event marker is selected.
     * 
     * @see onEventSelected method.
     */
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * Runs on a swipe and also directly from onEventSelected. It moves the overlay's current index
     * and focus to the page, then reports that page's event to the outer listener, if one was
     * given.
     */
    @Override
    public void onPageSelected(int position) {
        
        Logger.i(TAG, "onPageSelected: " + position);
        
        mEventsItemziedOverlay.setCurrentEventSelectedIndex(position);
        mEventsItemziedOverlay.setEventFocus(position);
        
        if (mOnEventSelectedListener != null) {
            mOnEventSelectedListener.onEventSelected(position, mEventsItemziedOverlay.getEvent(position));
        }
    }

    /*
     * 
     * The below method is setup to listen and respond to on event selected in the underlining 
     * EventItemizedOverlay class. This method will update the underlining EventViewPager to display 
     * the newly selected event details. 
     */
    
    @Override
    public void onEventSelected(int index, Event event) {
        Logger.i(TAG, "Event: " + event.getId() + " " + index);
        
        // Example: with the overlay's current index at 3, a selection of 3 or 4 runs
        // onPageSelected here, while a selection of 5 does not. In all three cases the pager is
        // then moved to the chosen index.
        if (index == mEventsItemziedOverlay.getCurrentEventSelectedIndex() || 
            index == mEventsItemziedOverlay.getCurrentEventSelectedIndex() + 1) {
            onPageSelected(index);
        }
        
        mViewPager.setCurrentItem(index);
    }
    
    /*
     * The below method implements the OnClickListener to our
     * EventCategoryAndSafetIcon.
     * 
     * @see onClick method.
     */
    
    @Override
    public void onClick(View view) {
        // Only the category icon is handled. The event passed on is the overlay's currently
        // selected one, which onPageSelected sets to the page last selected.
        if (view.getId() == R.id.trips_event_panel_event_category_and_safety_icon) {
            Event event = mEventsItemziedOverlay.getEvent(mEventsItemziedOverlay.getCurrentEventSelectedIndex());
            
            if (mOnEventCategoryIconClickedListener != null) {
                mOnEventCategoryIconClickedListener.OnEventCategoryIconClicked(event);
            }
       }
    }
    
    /*
     * 
     * Listeners
     * 
     */
    
    public interface OnEventCategoryIconClickedListener {
        
        /**
         * Receives the event whose category icon was tapped; it is called only when a listener has
         * been set.
         */
        void OnEventCategoryIconClicked(Event event);
    }
}
