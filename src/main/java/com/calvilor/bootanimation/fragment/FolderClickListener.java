/*
 * Responds to a tap on a folder entry by reading that bucket's images from the fragment's video
 * database into ImageItem objects, with a synthetic back entry at the head. It then switches the
 * fragment's static views from the folder list to the image grid, releases any previous adapter,
 * and installs a new VideoListAdapter2 built from the list.
 */
package com.calvilor.bootanimation.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.calvilor.bootanimation.model.VideoListAdapter2;

import java.util.ArrayList;

final class FolderClickListener implements AdapterView.OnItemClickListener {
  final VideoSourceFragment fragment;

  FolderClickListener(VideoSourceFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    MediaSource item = (MediaSource)fragment.folderAdapter.getItem(position);
    Cursor cursor = null;
    ArrayList<ImageItem> items = new ArrayList<ImageItem>();
    try {
      // The finally block closes the cursor even if reading a row throws, so the cursor is never
      // left open by this method.
      cursor = fragment.videoDatabase.queryImagesInBucket(item.name);
      while (cursor.moveToNext()) {
        ImageItem imageItem = new ImageItem(fragment);
        imageItem.imagePath = cursor.getString(cursor.getColumnIndex("_data"));
        imageItem.id = cursor.getLong(cursor.getColumnIndex("_id"));
        // The back entry is added only while on the first row, so it appears once and only when
        // the bucket has at least one image; an empty bucket gives an empty list with no back
        // entry.
        if (cursor.getPosition() == 0) {
          // leading "back" entry that returns to the folder list
          ImageItem fakeFirstItem = new ImageItem(fragment);
          fakeFirstItem.imagePath = "back";
          fakeFirstItem.id = -1L;
          items.add(fakeFirstItem);
        }
        items.add(imageItem);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    VideoSourceFragment.imageGrid.setVisibility(View.VISIBLE);
    VideoSourceFragment.functionList.setVisibility(View.GONE);
    VideoSourceFragment.videoList.setVisibility(View.INVISIBLE);
    VideoSourceFragment.gridShowing = true;
    // The old adapter is released before the field is overwritten, because after the assignment
    // below nothing here still refers to it.
    if (fragment.pickedImageModel != null) {
      fragment.pickedImageModel.release();
    }
    fragment.pickedImageModel = new VideoListAdapter2(fragment.activity, items, item.name, fragment.videoDatabase, fragment.contentCallback);
    VideoSourceFragment.imageGrid.setAdapter(fragment.pickedImageModel);
  }
}
