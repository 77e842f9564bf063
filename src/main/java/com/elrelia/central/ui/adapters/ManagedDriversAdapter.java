/*
 * Binds a list of managed drivers to a ListView, one row per driver showing the full name and a
 * safety score coloured by its level. In the constructor the adapter registers itself as the
 * list's item-click listener, and it hands each tapped driver to the given listener. Rows are
 * recycled through a ViewHolder stored as each row's tag.
 */
package com.elrelia.central.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.data.dao.ManagedDriver;
import com.elrelia.central.data.dao.driver.SafetyScore;
import com.elrelia.central.ui.listeners.OnManagedDriverSelectedListener;

import java.util.List;

public class ManagedDriversAdapter extends BaseAdapter
                                        implements AdapterView.OnItemClickListener {
    
    private static final String TAG = "ManagedDriversAdapter";
    
    private Resources mResources;
    private LayoutInflater mInflater;
    private ListView mListView;

    private List<ManagedDriver> mManagedDrivers;
    
    private OnManagedDriverSelectedListener mOnManagedDriverSelectedListener = null;
    
    public ManagedDriversAdapter(Context context, ListView listView, List<ManagedDriver> managedDrivers, 
                               OnManagedDriverSelectedListener listener) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = context.getResources();
        mListView = listView;
        mListView.setOnItemClickListener(this);
        
        mManagedDrivers = managedDrivers;
        mOnManagedDriverSelectedListener = listener;
    }
    
    @Override
    public int getCount() {
        
        // A null list is treated as empty, so no rows are shown; getItem and getItemId guard
        // against null the same way.
        return (mManagedDrivers != null ? mManagedDrivers.size() : 0);
    }
    
    @Override
    public Object getItem(int position) {
        
        return (mManagedDrivers !=  null ? mManagedDrivers.get(position) : null);
    }
    
    @Override
    public long getItemId(int position) {
        
        return (mManagedDrivers !=  null ? mManagedDrivers.get(position).getId() : 0);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null){
            // Inflated against the parent without attaching it, so the list's layout parameters
            // apply and the ListView adds the row itself.
            convertView = mInflater.inflate(R.layout.widget_list_item_driver, parent, false);
            holder = new ViewHolder();
            holder.textDriverFullName = (TextView) convertView.findViewById(R.id.top_drivers_driver_full_name);
            holder.textDriverSafetyScore = (TextView) convertView.findViewById(R.id.top_drivers_driver_safety_score);
            
            // The holder is kept on the row so that a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        ManagedDriver driver = mManagedDrivers.get(position);
        
        String fullName = driver.getFirstName() + " " + driver.getLastName();
        holder.textDriverFullName.setText(fullName);
        
        SafetyScore safetyScore = driver.getSafetyScore();
        
        // A recycled row may have been hidden or shown before, so both branches set visibility.
        // INVISIBLE rather than GONE keeps the space the score takes in the row.
        if (safetyScore != null) {
            holder.textDriverSafetyScore.setVisibility(View.VISIBLE);
                
            holder.textDriverSafetyScore.setText(Integer.toString(safetyScore.getScore()));
            holder.textDriverSafetyScore.setTextColor(mResources.getColor(safetyScore.getLevel().getDashboardColor()));
        } else {
            holder.textDriverSafetyScore.setVisibility(View.INVISIBLE);
        }
        
        convertView.requestLayout();
        
        return convertView;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnManagedDriverSelectedListener != null) {
            // The click position indexes the driver list directly.
            mOnManagedDriverSelectedListener.onManagedDriverSelected(mManagedDrivers.get(position));
        }
    }

    /**
     * View Holder class caching the views of a list item.
     */
    private static class ViewHolder{
        public TextView textDriverFullName;
        public TextView textDriverSafetyScore;
    }
}
