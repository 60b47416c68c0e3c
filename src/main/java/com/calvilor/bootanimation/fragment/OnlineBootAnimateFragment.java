/*
 * Shows online boot animations under four tabs: recommend, hot, new and category.
 * onActivityCreated creates a main-looper handler and an image loader, then starts
 * OnlineLoadRunnable on a new thread. It also wires a list, a category grid and a two-column
 * scroll layout, then selects tab 0. switchTab maps selectedTab to a key, puts that tab's list
 * from itemsByTab into the static currentItems, and sends uiHandler a different message code for
 * the recommend, category and other tabs. addRecommendTabItem builds one recommend entry at a time
 * and adds it to the left or right column.
 */
package com.calvilor.bootanimation.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.activity.SettingsActivity;
import com.calvilor.bootanimation.downloadlogic.ImageLoader;
import com.calvilor.bootanimation.downloadlogic.RebootAnimCache;
import com.calvilor.bootanimation.model.OnlineListAdapter;
import com.calvilor.bootanimation.util.UbcReporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OnlineBootAnimateFragment extends Fragment {

    Activity activity;
    ArrayList allItems;
    /**
     * Maps the tab keys "recommend", "hot" and "new" to the item lists that switchTab copies into
     * currentItems.
     */
    LinkedHashMap itemsByTab;
    LinkedHashMap detailsByTab;
    LayoutInflater inflater;
    OnlineListAdapter adapter;
    ImageLoader imageLoader;
    ScrollView scrollView;
    LinearLayout leftColumn;
    LinearLayout rightColumn;
    ListView listView;
    GridView categoryGrid;
    View emptyContainer;
    View progressBar;
    TextView emptyText;
    /**
     * Indexed by selectedTab: 0 recommend, 1 hot, 2 new, 3 category, as initTabs fills them.
     */
    TextView tabViews[] = new TextView[4];
    OnlineCategoryAdapter categoryAdapter;
    Handler uiHandler;
    int selectedTab = 0;
    String selectedTabKey = "recommend";
    /**
     * Static, so the list survives across fragment instances and getCurrentItems returns it.
     * Choosing the category tab leaves it unchanged.
     */
    static ArrayList currentItems;

    public static ArrayList getCurrentItems() {
        return currentItems;
    }

    // Position 0 is the "more apps" entry, the others show currentItems; items alternate between the two columns
    static void addRecommendTabItem(OnlineBootAnimateFragment fragment, int position) {
        View view;
        // Position p above 0 shows currentItems[p - 1]. For example, position 3 shows item 2 and
        // goes to the right column because 3 is odd; position 0 always goes to the left column.
        if (position == 0) {
            view = fragment.inflater.inflate(R.layout.online_recommend_tab_item_moreapp, null);
        } else {
            view = fragment.inflater.inflate(R.layout.online_recommend_tab_item, null);
        }
        ViewHolder holder = new ViewHolder(fragment, (byte) 0);
        holder.thumbnail = (ImageView) view.findViewById(R.id.recommend_tab_thumbnail);
        holder.label = (TextView) view.findViewById(R.id.recommend_tab_title);
        if (position != 0) {
            AnimInfo item = (AnimInfo) currentItems.get(position - 1);
            if (TextUtils.isEmpty(item.iconUrl)) {
                // INVISIBLE rather than GONE, so the thumbnail's space is kept and rows line up.
                holder.thumbnail.setVisibility(View.INVISIBLE);
            } else {
                // Dimension values are truncated to whole pixels before the resized load.
                int width = (int) fragment.activity.getResources().getDimension(R.dimen.online_recommend_item_image_width);
                int height = (int) fragment.activity.getResources().getDimension(R.dimen.online_recommend_item_image_height);
                fragment.imageLoader.displayResized(item.iconUrl, holder.thumbnail, width, height);
            }
            holder.label.setText(item.title);
            holder.thumbnail.setOnClickListener(new RecommendItemClickListener(fragment, item));
        } else {
            holder.thumbnail.setOnClickListener(new MoreAppsClickListener(fragment));
        }
        if (position % 2 == 0) {
            fragment.leftColumn.addView(view);
        } else {
            fragment.rightColumn.addView(view);
        }
    }

    /**
     * Selects tab 0 and highlights it. Each tab gets a listener carrying its own index, and the
     * unselected tabs are drawn grey.
     */
    private void initTabs() {
        tabViews[0] = (TextView)activity.findViewById(R.id.online_recommend);
        tabViews[1] = (TextView)activity.findViewById(R.id.online_hot);
        tabViews[2] = (TextView)activity.findViewById(R.id.online_new);
        tabViews[3] = (TextView)activity.findViewById(R.id.online_category);
        selectedTab = 0;
        selectedTabKey = "recommend";
        tabViews[selectedTab].setSelected(true);
        tabViews[selectedTab].setTextColor(Color.parseColor("#16B1F1"));
        int i = 0;
        while (i < tabViews.length) 
        {
            tabViews[i].setOnClickListener(new TabClickListener2(this, i));
            if (i != selectedTab) {
                tabViews[i].setTextColor(Color.parseColor("#7E7D8C"));
            }
            i++;
        }
    }

    /**
     * selectedTab must already hold the new index, because the key and the list are derived from
     * it here.
     */
    static void switchTab(OnlineBootAnimateFragment fragment) {
        switch (fragment.selectedTab) {
            case 0:
                fragment.selectedTabKey = "recommend";
                currentItems = (ArrayList) fragment.itemsByTab.get("recommend");
                break;
            case 1:
                fragment.selectedTabKey = "hot";
                currentItems = (ArrayList) fragment.itemsByTab.get("hot");
                break;
            case 2:
                fragment.selectedTabKey = "new";
                currentItems = (ArrayList) fragment.itemsByTab.get("new");
                break;
            case 3:
                // The category tab keeps the previous currentItems and only refreshes the grid
                // adapter.
                fragment.selectedTabKey = "category";
                break;
            default:
                break;
        }
        if (fragment.selectedTab == 0) {
            fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(504));
        } else if (fragment.selectedTab == 3) {
            fragment.categoryAdapter.notifyDataSetChanged();
            fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(503));
        } else {
            // Hot and new share one list adapter, which is given the tab key and list and then
            // scrolled back to the top.
            fragment.adapter.setListName(fragment.selectedTabKey);
            fragment.adapter.setItems(currentItems);
            fragment.adapter.notifyDataSetChanged();
            fragment.listView.setSelection(0);
            fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(502));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        allItems = new ArrayList<OnlineCategoryItem>();
        // Bound to the main looper, so messages from switchTab or the load thread are handled on
        // the UI thread.
        uiHandler = new OnlineBootAnimateHandler(this, activity.getMainLooper());
        inflater = LayoutInflater.from(activity);
        imageLoader = new ImageLoader(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.online_pic_before_ready),
                        RebootAnimCache.getInstance(activity).getCacheDirPath());
        // Messages sent to uiHandler are processed only after this method returns on the main
        // thread, so the views looked up below are in place by then.
        new Thread(new OnlineLoadRunnable(this)).start();
        listView = (ListView)activity.findViewById(R.id.listview);
        progressBar = activity.findViewById(R.id.progressbar);
        // The list stays hidden behind the progress bar until a later message changes their
        // visibility.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        categoryGrid = (GridView)activity.findViewById(R.id.gridview_category);
        categoryGrid.setVisibility(View.GONE);
        categoryAdapter = new OnlineCategoryAdapter(this);
        categoryGrid.setAdapter(categoryAdapter);
        // The grid's adapter also handles its item clicks.
        categoryGrid.setOnItemClickListener(categoryAdapter);

        // Built from whatever currentItems holds now, possibly null or the list from an earlier
        // instance, until switchTab supplies a tab's list.
        adapter = new OnlineListAdapter(activity, currentItems, selectedTabKey, 0x65);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        emptyContainer = activity.findViewById(R.id.empty_container);
        emptyText = (TextView)activity.findViewById(R.id.empty);
        scrollView = (ScrollView)activity.findViewById(R.id.layoutscrollview);
        leftColumn = (LinearLayout)activity.findViewById(R.id.online_layout01);
        rightColumn = (LinearLayout)activity.findViewById(R.id.online_layout02);
        initTabs();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        inflater.inflate(R.menu.setting_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flashmore_grid, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the static ImageLoader cache.
        ImageLoader.clearCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the activity is finishing, every item is reported as handled and nothing runs.
        if(getActivity().isFinishing()) {
            return true;
        }
        
        boolean stop = false;
        switch (item.getItemId()) {
        // Refresh is consumed here without any reload.
        case R.id.animate_refresh:
            stop = true;
        break;

        case R.id.video_setting :
            StatService.onEvent(activity, "settings_click_event", "settings_click_event");
            UbcReporter.submitEvent(activity, (byte) 11);
            
            Intent intent01 = new Intent(activity, SettingsActivity.class);
            startActivity(intent01);
            stop = true;
            break;

        case R.id.video_share :
            StatService.onEvent(activity, "share_app_click", "share_app_click");

            final Intent intent2 = new Intent("android.intent.action.SEND");
            intent2.setType("text/plain");
            intent2.putExtra("android.intent.extra.SUBJECT",
                    activity.getString(R.string.app_name));
            intent2.putExtra("android.intent.extra.TEXT",
                    activity.getString(R.string.share_text_in_bootfrag));
            // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
            intent2.setFlags(0x10000000);
            final Intent shareintent = Intent.createChooser(intent2,
                    activity.getString(R.string.select_app));
            if (shareintent != null) {
            	try {
            		startActivity(shareintent);
            	} catch (ActivityNotFoundException e){
            		Toast.makeText(activity, "Can't find share component to share", Toast.LENGTH_SHORT).show();
            	}
            }
            stop = true;
            break;

        default:
            stop = super.onOptionsItemSelected(item);
            break;
        }
        return stop;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the list on return, in case shared item state changed while the fragment was
        // paused.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
