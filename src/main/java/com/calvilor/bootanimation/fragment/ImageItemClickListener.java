package com.calvilor.bootanimation.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.util.UbcReporter;

final class ImageItemClickListener implements AdapterView.OnItemClickListener {
  final VideoSourceFragment fragment;

  ImageItemClickListener(VideoSourceFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Only the "makeanim_image" type takes a picture with the camera. Every other type records a
    // video and sends both statistics events.
    if (((MediaTypeItem)fragment.functionAdapter.getItem(position)).type.equals("makeanim_image")) {
      VideoSourceFragment.startImageCapture(fragment);
    } else {
      fragment.recordVideo();
      StatService.onEvent(fragment.activity, "makeAnim_launch_camera_click", "makeAnim_launch_camera_click");
      UbcReporter.submitEvent(fragment.activity, (byte) 4);
    }
  }
}
