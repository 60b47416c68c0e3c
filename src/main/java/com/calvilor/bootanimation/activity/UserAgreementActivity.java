/*
 * Shows the user agreement inside a WebView under a custom title bar. The title bar shows the back
 * icon and hides the right button, and its back area gets a UserAgreementCloseListener. Pause and
 * resume are reported to StatService in pairs, so each visible period is counted.
 */
package com.calvilor.bootanimation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;

/**
 * 用户使用协议页面。
 * 
 */
public class UserAgreementActivity extends Activity {
    // webview
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title has to be requested before setContentView, because Android rejects window
        // feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_user_agreement);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        // ActionBar
        ImageView upIcon = (ImageView) findViewById(R.id.ab_back_icon);
        TextView abTitle = (TextView) findViewById(R.id.ab_title);
        ImageView hBtnView = (ImageView) findViewById(R.id.ab_right_btn);
        upIcon.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(new UserAgreementCloseListener(this));// 设置监听
        abTitle.setText(R.string.app_agreement);
        hBtnView.setVisibility(View.GONE);
        // 动画效果
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        // webview
        webView = (WebView) findViewById(R.id.user_agreement_webview);
        String asset_file_path = "file:///android_asset/user_agreement.html";
        webView.loadUrl(asset_file_path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);// 百度统计
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);// 百度统计
    }

}
