/*
 * Turns the hierarchy stack held by the manager into ViewPager pages, one ListView of sub-units
 * per stack level, with the page count equal to the stack depth. Choosing a unit that can be
 * drilled into pushes a level, rebuilds the pages and moves to the new last page. Swiping to any
 * earlier page pops one level through stepUp. Checking a unit records it in the manager, rebuilds
 * the pages and notifies the outer listener. That listener is also told the stack size after each
 * step up or drill down.
 */
package com.elrelia.central.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elrelia.central.data.dao.OrganizationUnitHierarchyManager;
import com.elrelia.central.data.dao.SubOrganizationUnit;

import java.util.List;

public class OrganizationUnitHierarchyAdapter extends PagerAdapter
                                              implements OrganizationUnitItemAdapter.OnOrganizationUnitsHierarchyLevelStateChangedListener,
                                                         ViewPager.OnPageChangeListener {
    
    private static final String TAG = "OrganizationUnitHierarchyAdapter";
    
    private Context mContext;
    private ViewPager mViewPager;
    private OrganizationUnitHierarchyManager mOrganizationUnitHierarchyManager;
    private OnNavigatingOrganizationUnitHierarchyStateChangedListener mOnNavigatingOrganizationUnitHierarchyStateChangedListener;
    
    public OrganizationUnitHierarchyAdapter(Context context, ViewPager viewPager, OrganizationUnitHierarchyManager manager) {
        mContext = context;
        mViewPager = viewPager;
        
        mOrganizationUnitHierarchyManager = manager;
        mViewPager.setOnPageChangeListener(this);
    }
    
    @Override
    public int getCount() {
        return mOrganizationUnitHierarchyManager.getHierarchyStackSize();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public int getItemPosition(Object object) {
        
        // POSITION_NONE makes every page be destroyed and recreated on notifyDataSetChanged, so
        // each list is rebuilt with its level's current units and check state.
        return POSITION_NONE;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        
        List<SubOrganizationUnit> subOrganizationUnits = mOrganizationUnitHierarchyManager.getHierarchyStackLevelOrganizationUnits(position);
        
        ListView listView = new ListView(mContext);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        
        // Passing this adapter as the item adapter's listener routes unit selection, unit checks
        // and the checked-state query back to the methods below.
        OrganizationUnitItemAdapter organizationUnitItemAdapter = new OrganizationUnitItemAdapter(mContext, subOrganizationUnits, listView, this);

        listView.setAdapter(organizationUnitItemAdapter);
        container.addView(listView);
        
        return listView;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ListView) object);
    }
    
    @Override
    public void onOrganizationUnitSelected(ListView listView, SubOrganizationUnit organizationUnit, int indexInList) {
        
        if (mOrganizationUnitHierarchyManager.canDrillDown(organizationUnit)) {
            
            mOrganizationUnitHierarchyManager.drillDown(organizationUnit);
            notifyDataSetChanged();
            // ViewPager clamps the requested item to the last page. Example: from 2 levels, a
            // drill down gives 3 pages, and item 3 is clamped to index 2, the new level.
            mViewPager.setCurrentItem(mOrganizationUnitHierarchyManager.getHierarchyStackSize());
        }
    }
    
    public void setOnNavigatingOrganizationUnitHierarchyStateChangedListener(OnNavigatingOrganizationUnitHierarchyStateChangedListener listener) {
        mOnNavigatingOrganizationUnitHierarchyStateChangedListener = listener;
    }
    
    public boolean canStepUp() {
        return mOrganizationUnitHierarchyManager.canUp();
    }
    
    public void stepUp() {
        
        mOrganizationUnitHierarchyManager.up();
        notifyDataSetChanged();
        // The manager pops a level and the pager is notified first, so the new size minus one is
        // the index of the remaining last page.
        mViewPager.setCurrentItem(mOrganizationUnitHierarchyManager.getHierarchyStackSize() - 1);
    }
    
    @Override
    public void onOrganizationUnitChecked(ListView listView, SubOrganizationUnit organizationUnit, int indexInList) {
        
        // The index in the list is stored with the unit, and the refresh redraws every level so
        // that the check state shown matches the manager.
        mOrganizationUnitHierarchyManager.setSelectedOrganizationUnit(organizationUnit, indexInList);
        notifyDataSetChanged();

        if (mOnNavigatingOrganizationUnitHierarchyStateChangedListener != null) {
            mOnNavigatingOrganizationUnitHierarchyStateChangedListener.onOrganizationUnitSelected(organizationUnit);
        }
    }
    
    @Override
    public boolean isOrganizationUnitChecked(SubOrganizationUnit subOrganizationUnit) {
        
        return mOrganizationUnitHierarchyManager.isOrganizationUnitChecked(subOrganizationUnit);
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }
    
    @Override
    public void onPageSelected(int position) {
        // Any page before the last means the user went back. Example: with 3 levels and page 1
        // selected, stepUp pops to 2 levels and shows page 1, and onStepUp receives 2. Selecting
        // the last page reports onDrillDown with the current size instead.
        if (position < (mOrganizationUnitHierarchyManager.getHierarchyStackSize() - 1)) {
            
            stepUp();
            
            if (mOnNavigatingOrganizationUnitHierarchyStateChangedListener != null) {
                mOnNavigatingOrganizationUnitHierarchyStateChangedListener.onStepUp(mOrganizationUnitHierarchyManager.getHierarchyStackSize());
            }
        } else {
            
            if (mOnNavigatingOrganizationUnitHierarchyStateChangedListener != null) {
                mOnNavigatingOrganizationUnitHierarchyStateChangedListener.onDrillDown(mOrganizationUnitHierarchyManager.getHierarchyStackSize());
            }
        }
    }
    
    public interface OnNavigatingOrganizationUnitHierarchyStateChangedListener {
        
        void onOrganizationUnitSelected(SubOrganizationUnit selectedOrganizationUnit);
        void onDrillDown(int currentStackLevelSize);
        void onStepUp(int currentStackLevelSize);
    }
}
