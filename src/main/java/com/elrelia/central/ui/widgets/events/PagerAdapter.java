package com.elrelia.central.ui.widgets.events;

/**
 * Base of the adapters of an {@link EventViewPager}: the support library's pager adapter.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
