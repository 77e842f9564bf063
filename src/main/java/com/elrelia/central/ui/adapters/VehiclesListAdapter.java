/*
 * Binds a list of Vehicle records to rows of a ListView, reusing inflated rows through a
 * ViewHolder kept in each row's tag. getView fills in the name, the driver and an identifier line
 * built by getRegistrationVinLabelString. It then shows either a compass-heading and speed block
 * for moving vehicles or a parked-since date for stopped ones. Privacy mode from DataManager hides
 * the address and the click target, checked only when a row is first inflated. Row clicks reach
 * the caller only after setOnVehicleSelectedListener registers the adapter itself as the
 * ListView's item click listener.
 */
package com.elrelia.central.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.CompassHeading;
import com.elrelia.central.data.dao.MeasurementUnit;
import com.elrelia.central.data.dao.Vehicle;

import java.util.List;

public class VehiclesListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
  
  private static final String TAG = "VehiclesListAdapter";
  /**
   * Pattern for android.text.format.DateFormat: full month name, two-digit day, four-digit year,
   * then hour and minute.
   */
  private static final String DATE_FORMAT_PARKING_SINCE = "MMMM dd, yyyy kk:mm";
  
  private LayoutInflater mInflater;

    public interface OnVehicleSelectedListener {
        void onVehicleSelected(Vehicle vehicle);
    }

    private ListView mListView;
  private List<Vehicle> mVehicles;
  private MeasurementUnit mMeasurementUnit;
  private DataManager mDataManager;
  private OnVehicleSelectedListener mOnVehicleSelectedListener;
  
  public VehiclesListAdapter(Context context, ListView listView, List<Vehicle> vehicles, MeasurementUnit measurementUnit) {
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mListView = listView;
    mVehicles = vehicles;
    mMeasurementUnit = measurementUnit;
    mDataManager = DataManager.getInstance(context);
  }

  @Override
  public int getCount() {
    // A null list yields zero rows, so getView is never asked for a position.
    return mVehicles != null ? mVehicles.size() : 0;
  }

  @Override
  public Object getItem(int index) {
    return mVehicles != null ? mVehicles.get(index) : null;
  }

  @Override
  public long getItemId(int index) {
    // The row id is the vehicle's own id, not its position, which is what allows hasStableIds to
    // return true.
    return mVehicles != null && mVehicles.size() > 0 ? mVehicles.get(index).getId() : 0;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }
  
  /**
   * Only replaces the reference without notifying observers, so rows redraw only after
   * notifyDataSetChanged is called.
   */
  public void setVehiclesList(List<Vehicle> vehicles) {
    mVehicles = vehicles;
  }
  
  public List<Vehicle> getVehiclesList() {
    return mVehicles;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    Vehicle vehicle;
    
    // A null convertView means no recycled row is available, so a new one is inflated and its
    // child views are looked up once.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.widget_live_fleet_list_item_vehilce, parent, false);

      viewHolder = new ViewHolder();
      
      viewHolder.imageVehicleIcon = (ImageView) convertView.findViewById(R.id.live_fleet_vehilce_icon);
      viewHolder.textVehicleDisplayName = (TextView) convertView.findViewById(R.id.live_fleet_vehilce_display_name);
      viewHolder.textVehicleDriverName = (TextView) convertView.findViewById(R.id.live_fleet_vehilce_driver_name);
      viewHolder.textVehicleRegistrationVinLabel = (TextView) convertView.findViewById(R.id.live_fleet_vehilce_registration_vin_or_label);
      viewHolder.textParkedSince = (TextView) convertView.findViewById(R.id.live_fleet_vehicle_parked_since);
      viewHolder.textVehicleHeading = (TextView) convertView.findViewById(R.id.live_fleet_vehicle_heading);
      viewHolder.textVehicleSpeed = (TextView) convertView.findViewById(R.id.live_fleet_vehicle_speed);
      viewHolder.textVehicleAddress = (TextView) convertView.findViewById(R.id.live_fleet_vehicle_address);
      viewHolder.layoutVehicleMotionMoving = (LinearLayout) convertView.findViewById(R.id.live_fleet_vehicle_holder_motion_moving_vehicle);
      viewHolder.layoutVehicleMotionParking = (LinearLayout) convertView.findViewById(R.id.live_fleet_vehicle_holder_motion_parking_vehicle);
      
      // Privacy mode is read only here, so recycled rows keep the visibility chosen when they were
      // inflated.
      int visibility = mDataManager.isPrivacyMode() ? View.GONE : View.VISIBLE;
      
      viewHolder.textVehicleAddress.setVisibility(visibility);
      
      View vehicleClick = convertView.findViewById(R.id.live_fleet_vehicle_button_click);
      vehicleClick.setVisibility(visibility);
      
      convertView.setTag(viewHolder);
    } else {
      // Recycled rows carry the holder stored by setTag above, avoiding repeated findViewById
      // calls.
      viewHolder = (ViewHolder) convertView.getTag();
    }
    
    // No null check here, unlike getItem; getView is only called for positions below getCount.
    vehicle = mVehicles.get(position);

    viewHolder.textVehicleDisplayName.setText(vehicle.getDisplayName());
    // Java string concatenation prints a null name part as the text "null".
    viewHolder.textVehicleDriverName.setText(vehicle.getDriverFirstName() + " " + vehicle.getDriverLastName());
    
    String regPlateVin = getRegistrationVinLabelString(vehicle);
    
    /*
     * (Registration Plate | VIN or Label) OR (VIN | Label) OR (Label)
     */
    if (!TextUtils.isEmpty(regPlateVin)) {
    	viewHolder.textVehicleRegistrationVinLabel.setVisibility(View.VISIBLE);
    	viewHolder.textVehicleRegistrationVinLabel.setText(regPlateVin);
    } else {
    	viewHolder.textVehicleRegistrationVinLabel.setVisibility(View.GONE);
    }
    
    boolean isInMotion = vehicle.isInMotion();
    // Both branches set both motion layouts and the icon, because a recycled row may still show
    // the other state.
    if (isInMotion) {
      // The raw GPS heading is mapped to a CompassHeading that supplies both the directional icon
      // and its text label.
      int heading = vehicle.getGpsPoint().getHeading();
      CompassHeading compassHeading = CompassHeading.getCompassHeading(heading);
      viewHolder.imageVehicleIcon.setImageResource(compassHeading.getLiveFleetVehicleItemResource());
      viewHolder.layoutVehicleMotionMoving.setVisibility(View.VISIBLE);
      viewHolder.layoutVehicleMotionParking.setVisibility(View.GONE);
      viewHolder.textVehicleHeading.setText(compassHeading.getLabel());
      viewHolder.textVehicleSpeed.setText(vehicle.getSpeed() + " " + mMeasurementUnit.getSpeed());
    } else {
      viewHolder.imageVehicleIcon.setImageResource(R.drawable.icon_live_fleet_vehicle_item_parking);
      viewHolder.layoutVehicleMotionMoving.setVisibility(View.GONE);
      viewHolder.layoutVehicleMotionParking.setVisibility(View.VISIBLE);
      // The parking date is formatted with the pattern above.
      viewHolder.textParkedSince.setText(DateFormat.format(DATE_FORMAT_PARKING_SINCE, vehicle.getParkingSinceDate()));
    }
    
    // The address is set even when privacy mode has hidden its view.
    viewHolder.textVehicleAddress.setText(vehicle.getAddress());
    
    return convertView;
  }
  
  public void setOnVehicleSelectedListener(OnVehicleSelectedListener onVehicleSelectedListener) {
    // The adapter is attached as the ListView's click listener only when there is a listener to
    // forward to, and detached otherwise.
    if (onVehicleSelectedListener != null) {
      mListView.setOnItemClickListener(this);
    } else {
      mListView.setOnItemClickListener(null);
    }
    mOnVehicleSelectedListener = onVehicleSelectedListener;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The click position indexes the current list directly.
    Vehicle vehicle = mVehicles.get(position);
    if (mOnVehicleSelectedListener != null) {
      mOnVehicleSelectedListener.onVehicleSelected(vehicle);
    }
  }
  
  /**
   * Caches the child views of one row so recycled rows skip lookups.
   */
  private static class ViewHolder {
    ImageView imageVehicleIcon;
    TextView textVehicleDisplayName;
    TextView textVehicleDriverName;
    TextView textVehicleRegistrationVinLabel;
    TextView textVehicleHeading;
    TextView textVehicleSpeed;
    TextView textVehicleAddress;
    TextView textParkedSince;
    LinearLayout layoutVehicleMotionMoving;
    LinearLayout layoutVehicleMotionParking;
  }
  
  /**
   * Combines at most two identifiers, with plate ranked above VIN and VIN above label. For
   * example, plate "AB12", empty VIN and label "Van 3" give "AB12 | Van 3". If the plate and VIN
   * are both set, the label is dropped. If all three are empty, the result is "".
   */
  private String getRegistrationVinLabelString(Vehicle vehicle) {
	  String regPlateVin = "";

	  if (!TextUtils.isEmpty(vehicle.getRegistrationPlate())) {
		  regPlateVin = vehicle.getRegistrationPlate();
		  if (!TextUtils.isEmpty(vehicle.getVin())) {
			  regPlateVin += " | " + vehicle.getVin();
		  } else if (!TextUtils.isEmpty(vehicle.getLabel())) {
			  regPlateVin += " | " + vehicle.getLabel();
		  }
	  } else if (!TextUtils.isEmpty(vehicle.getVin())) {
		  regPlateVin = vehicle.getVin();
		  if (!TextUtils.isEmpty(vehicle.getLabel())) {
			  regPlateVin += " | " + vehicle.getLabel();
		  }
	  } else if (!TextUtils.isEmpty(vehicle.getLabel())) {
		  regPlateVin = vehicle.getLabel();
	  }

	  return regPlateVin;
  }
}
