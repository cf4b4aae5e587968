/*
 * Base activity that makes the layout's toolbar, if it has one, the action bar, with a back icon
 * that runs onBackPressed, and gives the window a white status bar with dark icons on Android 6.0
 * and later. Subclasses also get a one-second click guard. Permission results for request code 100
 * go to PermissionHelper, where a denial shows a toast and closes the activity.
 */
package com.zendeza.zytnote;

import app.base.AutoSizeActivity;
import app.share.StatusBarUtils;
import app.util.PermissionHelper;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

public class ToolbarActivity extends AutoSizeActivity {
    private Toolbar toolbar;
    private long lastClickTime;

    /**
     * The first click returns false and records its time. Any click within 1000 ms of the last
     * recorded time returns true and leaves that time unchanged. E.g. recorded at 5000 ms, a click
     * at 5600 is rejected, and one at 6100 is accepted and recorded.
     */
    protected boolean isDoubleClick() {
        if (System.currentTimeMillis() - lastClickTime <= 1000) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    public void styleToolbar() {
        if (null != toolbar) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setTitleTextColor(getResources().getColor(R.color.color_151515));
        }
    }

    /**
     * 设置状态栏黑色字体图标，
     * android 6.0及以上版本有效
     */
    public void setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置状态栏颜色，字体图标颜色
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtils.setStatusBarColor(this, R.color.white);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout may lack a view with this id, so every use of the toolbar checks for null.
        toolbar = findViewById(R.id.toolbar);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        setLightStatusBar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 is handed to PermissionHelper with the callback below; every other code
        // takes the default path.
        if (requestCode == 100) {
            PermissionHelper.getInstance().
                    onRequestPermissionsResult(requestCode, grantResults, permissionCallback);
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
        }

        @Override
        public void onPermissionDenied(int requestCode) {
            Toast.makeText(getApplicationContext(), getString(R.string.alirtc_permission), Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    public void onPermissionCheckDone(int requestCode) {

    }
}
