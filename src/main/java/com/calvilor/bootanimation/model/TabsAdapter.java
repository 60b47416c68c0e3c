/*
 * Keeps a ViewPager and the ActionBar tabs in step. The constructor registers itself as the
 * pager's adapter and page listener. addTab appends a fragment class, and getItem instantiates it
 * with its stored arguments. A page change selects the matching tab, and a tab selection moves the
 * pager.
 */
package com.calvilor.bootanimation.model;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.calvilor.bootanimation.async.Marker;

import java.util.ArrayList;

public class TabsAdapter extends FragmentPagerAdapter
    implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
  
  private final Activity activity;
  private final ViewPager viewPager;
  /**
   * FragmentEntry objects; list order is page order.
   */
  private final ArrayList tabs = new ArrayList();
  private Marker pageListener;
  private int tabIndex = -1;
  private int previousPosition;
  private int currentPosition;

  public TabsAdapter(Activity paramActivity, ViewPager paramViewPager) {
    super(paramActivity.getFragmentManager());
    this.activity = paramActivity;
    this.viewPager = paramViewPager;
    this.viewPager.setAdapter(this);
    this.viewPager.setOnPageChangeListener(this);
    this.currentPosition = 0;
    this.previousPosition = 0;
  }

  /**
   * Moves the pager only when the position differs from previousPosition, which onTabUnselected
   * sets to the tab being left and this method updates after each move.
   */
  private void selectPosition(int paramInt) {
    this.currentPosition = paramInt;
    if (this.currentPosition != previousPosition) {
      viewPager.setCurrentItem(currentPosition);
      this.previousPosition = currentPosition;
    }
  }
  
  public final int getCurrentPosition() {
    return this.currentPosition;
  }

  /**
   * Adds a tab to the Tabs Page.
   * @param classType The class type of the fragment.
   */
  public final void addTab(final Class classType) {
    FragmentEntry entry = new FragmentEntry(classType);
    tabs.add(entry);
    // Tells the pager its page count changed.
    notifyDataSetChanged();
  }

  public int getCount() {
    return tabs.size();
  }

  public Fragment getItem(int paramInt) {
    // Builds a new fragment on each call; FragmentPagerAdapter calls this only when the fragment
    // manager holds no fragment for that page yet.
    FragmentEntry fragmentEntry = (FragmentEntry) tabs.get(paramInt);
    return Fragment.instantiate(activity, fragmentEntry.fragmentClass.getName(), fragmentEntry.arguments);
  }

  public void onPageScrollStateChanged(int paramInt) {
  }

  public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
  }

  public void onPageSelected(int position) {
    try {
      // Positions outside the tab range are ignored, and any exception here is swallowed.
      int count = this.activity.getActionBar().getTabCount();
      if ((count > position) && (position >= 0)) {
        this.activity.getActionBar().setSelectedNavigationItem(position);
        selectPosition(position);
      }
    } catch (Exception localException) {
    }
  }

  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction paramFragmentTransaction) {
  }

  /**
   * Callback function, once some tab is being selected, the function will be
   * called.
   * @param tab The tab which is be selected.
   */
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction paramFragmentTransaction) {
    selectPosition(tab.getPosition());
  }

  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
    previousPosition = tab.getPosition();
  }

}
