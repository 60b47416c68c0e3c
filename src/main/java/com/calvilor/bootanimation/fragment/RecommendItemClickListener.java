/*
 * Click handler for a recommended animation: it opens RebootAnimSpecActivity with the item's id,
 * the selected tab key and the fixed flag 101. It then records a click event carrying that id.
 */
package com.calvilor.bootanimation.fragment;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.activity.RebootAnimSpecActivity;

final class RecommendItemClickListener implements android.view.View.OnClickListener {
	final OnlineBootAnimateFragment outerFragment;
	final AnimInfo item;

	RecommendItemClickListener(
			OnlineBootAnimateFragment onlinebootanimatefragment,
			AnimInfo animinfo) {
		super();
		outerFragment = onlinebootanimatefragment;
		item = animinfo;
	}

	public final void onClick(View v) {
		Intent INTENT = new Intent(outerFragment.activity,
				RebootAnimSpecActivity.class);
		INTENT.putExtra("intent_extra_rebootanim_id", item.id);
		INTENT.putExtra("intent_extra_rebootanim_list_name",
				outerFragment.selectedTabKey);
		INTENT.putExtra("intent_extra_tab_or_category_flag", 101);
		// Started through the activity rather than the fragment, so no result comes back to the
		// fragment.
		outerFragment.activity.startActivity(INTENT);
		StatService.onEvent(outerFragment.activity,
				"online_recom_tab_item_click", String.valueOf(item.id));
	}
}
