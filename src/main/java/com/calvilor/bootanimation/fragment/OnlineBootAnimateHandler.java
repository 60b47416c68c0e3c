/*
 * Runs the online boot-animation screen's UI updates on the given looper, chosen by message code:
 * 500 fills the adapter and builds the recommend tab, 501 hides the list, category grid and scroll
 * view behind the progress bar, 502 shows the list, 503 shows the category grid, and 504 rebuilds
 * both columns and shows the scroll view. Each case other than 501 hides the progress bar and
 * shows the empty container with its text when its data is null or empty. Cases 500, 502 and 504
 * read the static currentItems, while 503 reads the fragment's allItems.
 */
package com.calvilor.bootanimation.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.calvilor.bootanimation.R;

final class OnlineBootAnimateHandler extends Handler {

  final OnlineBootAnimateFragment fragment;

  OnlineBootAnimateHandler(OnlineBootAnimateFragment fragment, Looper looper) {
    super(looper);
    this.fragment = fragment;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
      // fill the adapter and rebuild the item views
      case 500:
        fragment.adapter.setItems(OnlineBootAnimateFragment.currentItems);
        fragment.progressBar.setVisibility(View.GONE);
        if (fragment.adapter != null) {
          fragment.adapter.notifyDataSetChanged();
        }
        // currentItems is a static field shared by the fragment class, so this reads whatever list
        // was stored last.
        if (OnlineBootAnimateFragment.currentItems != null && OnlineBootAnimateFragment.currentItems.size() > 0) {
          fragment.emptyContainer.setVisibility(View.GONE);
          // The index runs from 0 through size inclusive, so addRecommendTabItem gets one call more than
          // there are items.
          for (int index = 0; index < OnlineBootAnimateFragment.currentItems.size() + 1; index++) {
            OnlineBootAnimateFragment.addRecommendTabItem(fragment, index);
          }
        } else {
          // show empty
          fragment.emptyContainer.setVisibility(View.VISIBLE);
          fragment.emptyText.setText(R.string.flash_reboot_install_empty);
          // Even with no items, addRecommendTabItem still gets index 0.
          OnlineBootAnimateFragment.addRecommendTabItem(fragment, 0);
        }
        break;
      // hide the content views and show the progress bar
      case 501:
        // A view is hidden only if it is currently VISIBLE, so a view that is already INVISIBLE
        // keeps that state.
        if (fragment.listView.getVisibility() == View.VISIBLE) {
          fragment.listView.setVisibility(View.GONE);
        }
        if (fragment.categoryGrid.getVisibility() == View.VISIBLE) {
          fragment.categoryGrid.setVisibility(View.GONE);
        }
        if (fragment.scrollView.getVisibility() == View.VISIBLE) {
          fragment.scrollView.setVisibility(View.GONE);
        }
        fragment.progressBar.setVisibility(View.VISIBLE);
        break;
      // show the list view
      case 502:
        fragment.progressBar.setVisibility(View.GONE);
        if (OnlineBootAnimateFragment.currentItems != null && OnlineBootAnimateFragment.currentItems.size() > 0) {
          fragment.emptyContainer.setVisibility(View.GONE);
          fragment.listView.setVisibility(View.VISIBLE);
        } else {
          fragment.emptyContainer.setVisibility(View.VISIBLE);
          fragment.emptyText.setText(R.string.flash_reboot_install_empty);
        }
        break;
      // show the category grid
      case 503:
        fragment.progressBar.setVisibility(View.GONE);
        if (fragment.allItems != null && fragment.allItems.size() > 0) {
          fragment.emptyContainer.setVisibility(View.GONE);
          fragment.categoryGrid.setVisibility(View.VISIBLE);
        } else {
          fragment.emptyContainer.setVisibility(View.VISIBLE);
          fragment.emptyText.setText(R.string.flash_reboot_install_empty);
        }
        break;
      // rebuild both columns and show the scroll view
      case 504:
        fragment.progressBar.setVisibility(View.GONE);
        if (OnlineBootAnimateFragment.currentItems != null && OnlineBootAnimateFragment.currentItems.size() > 0) {
          fragment.emptyContainer.setVisibility(View.GONE);
          // If either column is null, neither column is cleared and no items are added, but the
          // scroll view is still shown below.
          if (fragment.leftColumn != null && fragment.rightColumn != null) {
            // Unlike case 500, this case clears both columns before adding items again.
            fragment.leftColumn.removeAllViews();
            fragment.rightColumn.removeAllViews();
            for (int i = 0; i < OnlineBootAnimateFragment.currentItems.size() + 1; i++) {
              OnlineBootAnimateFragment.addRecommendTabItem(fragment, i);
            }
          }
        } else {
          fragment.emptyContainer.setVisibility(View.VISIBLE);
          fragment.emptyText.setText(R.string.flash_reboot_install_empty);
          OnlineBootAnimateFragment.addRecommendTabItem(fragment, 0);
        }
        // The scroll view is shown in both branches, even when only the empty message is present.
        fragment.scrollView.setVisibility(View.VISIBLE);
        break;
      // Codes other than 500 to 504 are ignored.
      default:
        break;
    }
  }
}
