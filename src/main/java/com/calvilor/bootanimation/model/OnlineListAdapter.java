/*
 * Shows online boot animations from a list of AnimInfo items. Each row shows an icon loaded
 * through ImageLoader, the title, the author, a download count shortened to thousands or
 * ten-thousands, a rating, a summary, and a marker when the item's zip already exists under
 * AppPaths.ZIP_DIR. Tapping a row opens RebootAnimSpecActivity with the item id, list name and tab
 * or category flag, then reports the click to StatService and UbcReporter. setItems and
 * setListName only replace fields and do not call notifyDataSetChanged.
 */
package com.calvilor.bootanimation.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.activity.RebootAnimSpecActivity;
import com.calvilor.bootanimation.downloadlogic.ImageLoader;
import com.calvilor.bootanimation.downloadlogic.RebootAnimCache;
import com.calvilor.bootanimation.fragment.AnimInfo;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.UbcReporter;
import com.calvilor.bootanimation.widget.RateView;

import java.io.File;
import java.util.ArrayList;

public final class OnlineListAdapter extends BaseAdapter implements
                                                        AdapterView.OnItemClickListener
{

  /** Adapter for online list.*/

  /** The context of current. */
  private Activity activity;

  /** LayoutInflater object. */
  private LayoutInflater inflater;

  /** The image loader for online list. */
  private ImageLoader imageLoader;

  /** The list name. */
  private String listName;

  /** List items. */
  private ArrayList items;
  
  /**
   * Tab or category flag.
   */
  private int tabOrCategoryFlag;

  public OnlineListAdapter(final Activity activity, final ArrayList items,
      final String listName, final int tabOrCategoryFlag) {

    this.activity = activity;
    this.listName = listName;
    this.items = items;
    this.tabOrCategoryFlag = tabOrCategoryFlag;

    this.inflater = LayoutInflater.from(activity);

    // The placeholder bitmap is decoded once and handed to the ImageLoader together with
    // RebootAnimCache's directory.
    Bitmap loadingBitmap = BitmapFactory.decodeResource(activity.getResources(),
        R.drawable.online_pic_before_ready);

    imageLoader =
        new ImageLoader(loadingBitmap,
            RebootAnimCache.getInstance(activity).getCacheDirPath());
  }

  /**
   * Set list name.
   * @param listName The list name.
   */
  public void setListName(String listName) {
    this.listName = listName;
  }

  /**
   * Set list items.
   * @param items The list items.
   */
  public void setItems(ArrayList items) {
    this.items = items;
  }

  public int getCount() {
    // A null list counts as empty.
    return (items == null ? 0 : items.size());
  }

  /**
   * Get the item of specified position.
   * @param position The position.
   * @return Return an item of AnimInfo.
   */
  public Object getItem(int position) {
    return (items == null ? null : (AnimInfo) (items
        .get(position)));
  }

  public long getItemId(int position) {
    // The position doubles as the item id.
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ItemViewHolder itemView;

    // Holder pattern: children are looked up once per inflated row and kept in the view's tag, so
    // recycled rows skip findViewById.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.flashmore_item, null);
      itemView = new ItemViewHolder(this, (byte) 0);
      itemView.titleText = (TextView)
          convertView.findViewById(R.id.flashmore_title);
      itemView.subtitleText = (TextView)
          convertView.findViewById(R.id.flashmore_authorContent);
      itemView.timeText = (TextView)
          convertView.findViewById(R.id.flashmore_downLoadtimes);
      itemView.thumbnail = (ImageView)
          convertView.findViewById(R.id.flashmore_icon);

      itemView.icon = (ImageView)
          convertView.findViewById(R.id.recommand);
      
      itemView.nameText = (TextView) 
          convertView.findViewById(R.id.online_anim_downloaded);
      itemView.rateView = (RateView) 
          convertView.findViewById(R.id.flashmore_rate);
      itemView.sizeText = (TextView) 
          convertView.findViewById(R.id.flashmore_summary);

      convertView.setTag(itemView);
    } else {
      itemView = (ItemViewHolder) convertView.getTag();
    }

    final AnimInfo itemData = (AnimInfo) getItem(position);

    if (TextUtils.isEmpty(itemData.iconUrl)) {
      // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
      itemView.thumbnail.setVisibility(View.INVISIBLE);
    } else {
      // getDimension is already in pixels for the display density.
      int iconWidth = (int) activity.getResources().getDimension(R.dimen.online_flashmore_item_icon_width);
      int iconHeight = (int) activity.getResources().getDimension(R.dimen.online_flashmore_item_icon_height);
      itemView.thumbnail.setVisibility(View.VISIBLE);
      imageLoader.displayResized(itemData.iconUrl, itemView.thumbnail, iconWidth, iconHeight);
    }

    itemView.titleText.setText(itemData.title);
    // A blank or whitespace-only author is overwritten in the item itself, so the default
    // persists; a null author is left as is.
    if (itemData.author != null && itemData.author.trim().equals("")) {
      itemData.author = activity.getString(R.string.online_item_default_author);
    }
    itemView.subtitleText
        .setText(String.format
            (activity.getString(R.string.online_listview_author),
                itemData.author));
    String timeTemplate = activity
        .getString(R.string.online_listview_download_times);
    StringBuilder sb = new StringBuilder();
    int downLoadCount = itemData.downloadTimes;
    // Counts below 10000 are shown in thousands, larger ones in ten-thousands with one decimal.
    // Examples: 3500 gives 3千, 800 gives 1千 because anything under 1000 is raised to one thousand,
    // 25000 gives 2.5万, 20300 gives 2万 since hundreds are dropped, 128000 gives 12.8万.
    if (downLoadCount < 10000) {
      int thousand = downLoadCount / 1000;
      if (thousand > 0) {
        sb.append(thousand).append("千");
      } else {
        sb.append('1').append("千");
      }
    } else {
      int wanTime = downLoadCount / 10000;
      int restTime = downLoadCount % 10000 / 1000;
      if (restTime > 0) {
        sb.append(wanTime).append(".").append(restTime).append("万");
      } else {
        sb.append(wanTime).append("万");
      }
    }
    itemView.timeText.setText(String.format(timeTemplate, sb.toString()));

    itemView.rateView.setVisibility(View.VISIBLE);
    itemView.rateView.setRating(itemData.score);
    itemView.sizeText.setText(itemData.summary);
    
    // The downloaded marker shows only when the zip file is on disk.
    if (isZipExist(itemData)){
      itemView.nameText.setVisibility(View.VISIBLE);
    } else {
      itemView.nameText.setVisibility(View.GONE);
    }

    return convertView;
  }
  /** 
   * Checks whether the zip of the given item has been downloaded.
   *  
   * @param zipInfo The item to check.
   */
  private boolean isZipExist(AnimInfo zipInfo) {
    // The file name comes from the title, so items with the same title share the result; a null
    // item gives false.
    boolean isExist = false;
    if (zipInfo != null) {
      String zip = AppPaths.ZIP_DIR + zipInfo.title + ".zip";
      File zipFile = new File(zip);
      if (zipFile.exists()) {
        isExist = true;
      }
    } 
    return isExist;
  }

  public void onItemClick(final AdapterView parent, final View view, 
      final int position, final long id) {

    // The id argument is ignored and the item is fetched by position; its id, the list name and
    // the tab or category flag go to the detail screen before the click is reported.
    final AnimInfo itemData = (AnimInfo) getItem(position);

    Intent intent = new Intent(activity, RebootAnimSpecActivity.class);
    intent.putExtra("intent_extra_rebootanim_id", itemData.id);
    intent.putExtra("intent_extra_rebootanim_list_name", listName);
    intent.putExtra("intent_extra_tab_or_category_flag", tabOrCategoryFlag);
    activity.startActivity(intent);

    StatService.onEvent(activity, "online_item_click", itemData.title);
    UbcReporter.submitEvent(activity, (byte) 5);
  }
}
