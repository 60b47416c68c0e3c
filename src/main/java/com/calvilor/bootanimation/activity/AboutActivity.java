/*
 * Shows an about screen under a custom action-bar title, with a back area, the app version and a
 * user agreement button whose clicks go to AboutUserAgreementListener. Page statistics are
 * reported to StatService on pause and on resume.
 */
package com.calvilor.bootanimation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;

public class AboutActivity extends Activity {

    private static final    String  TAG             = AboutActivity.class.getSimpleName();
    private                 Button  userAgreementButton;
    private                 TextView versionView;
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        // requestWindowFeature must come before setContentView, and setFeatureInt after it, or the
        // actionbar layout does not become the custom title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.actionbar);
        
        // These views belong to the actionbar layout installed just above, so the lookups depend
        // on that call having run.
        ImageView backIcon =  (ImageView) findViewById(R.id.ab_back_icon);
        TextView titleView  = (TextView) findViewById(R.id.ab_title);
        ImageView rightIcon = (ImageView) findViewById(R.id.ab_right_btn);
        
        backIcon.setVisibility(View.VISIBLE);
        // The whole back area, not just the icon, is the tap target.
        findViewById(R.id.ab_back_area).setOnClickListener(new AboutCloseListener(this));
        titleView.setText(R.string.about_us);
        rightIcon.setVisibility(View.GONE);
        
        versionView = (TextView)findViewById(R.id.version);
        // The version_name text is followed directly by the name from DownloadUtils, with no
        // separator added here.
        String version = getString(R.string.version_name) + DownloadUtils.getAppVersionName(this);
        versionView.setText(version);
        
        userAgreementButton = (Button)findViewById(R.id.user_agreement_btn);
        userAgreementButton.setOnClickListener(new AboutUserAgreementListener(this));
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
