/*
 * Lists the online items of one category. The category is named by an intent extra, and that name
 * is also the title. onCreate starts a CategoryLoadRunnable on a new thread and creates a
 * CategoryListHandler on the main looper, and both receive this activity. The list, its adapter
 * and the empty-state views are fields kept on the activity, and the list stays hidden behind a
 * progress bar. Page statistics are reported on pause and on resume.
 */
package com.calvilor.bootanimation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.model.OnlineListAdapter;

import java.util.ArrayList;

public class CategoryListActivity extends Activity {
	private static final String TAG = CategoryListActivity.class.getSimpleName();
	Handler handler;
	ListView listView;
	View progressBar;
	View emptyContainer;
	TextView emptyText;
	private Activity activity;
	
	private String categoryName = null;
	
	OnlineListAdapter adapter;
	ArrayList items;
	/** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.category_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.actionbar);
        Intent intent = this.getIntent();
        if (intent == null) {
            this.finish();
        }
        
        // This extra is both the title text and the category passed to OnlineListAdapter; it is
        // null when the extra is missing.
        categoryName = intent.getStringExtra("intent_extra_category_item_name");
        
        ImageView backIcon =  (ImageView) findViewById(R.id.ab_back_icon);
        TextView titleView  = (TextView) findViewById(R.id.ab_title);
        ImageView rightIcon = (ImageView) findViewById(R.id.ab_right_btn);
        
        backIcon.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(new CategoryCloseListener(this));
        titleView.setText(categoryName);
        rightIcon.setVisibility(View.GONE);
        
        activity = this;
        
        // Starts empty; the adapter built below is handed this same list.
        items = new ArrayList();
        // Bound to the main looper so messages sent from the loading thread are handled on the UI
        // thread.
        handler = new CategoryListHandler(this, activity.getMainLooper());
        
        // The loading thread starts before listView, progressBar, the adapter and the empty-state
        // views below are assigned.
        new Thread(new CategoryLoadRunnable(this)).start();
        
        listView = (ListView) activity.findViewById(R.id.listview);
        progressBar = activity.findViewById(R.id.progressbar);
        // The list starts hidden behind a visible progress bar.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        adapter = new OnlineListAdapter(activity, items, categoryName, 102);
        listView.setAdapter(adapter);
        // The adapter also serves as the item click listener.
        listView.setOnItemClickListener(adapter);
        
        emptyContainer = activity.findViewById(R.id.empty_container);
        emptyText = (TextView) activity.findViewById(R.id.empty);
        
        
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
