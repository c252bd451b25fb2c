package com.sybelio.views.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sybelio.R;
import com.utils.DialogBox;

/**
 * Base for screens that ask for runtime permissions and report the outcome through
 * onPermissionGranted or onPermissionFailed with the caller's request code.
 */
public abstract class BasePermissionActivity extends BaseActivity {
    public int color = R.color.color_F57128;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is added, or the platform throws.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);

        setColor(color);
    }

    protected void setColor(@ColorRes int color) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Holds only the latest request code, so results for an earlier overlapping request are
     * ignored.
     */
    private int PermissionCode;

    // call this method to check permission.
    // so it just need permission list
    // call onPermissionGranted method
    public void requestPermission(final String PermissionList[], final int permissionCode) {
        PermissionCode = permissionCode;
        // Below Android M permissions are granted at install time, so success is reported at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionGranted(permissionCode);
            return;
        }
        String permission = checkAllPermissionGranted(this, PermissionList);
        if (permission != null) {
            {
                // Only the first missing permission decides whether the explanation dialog is
                // shown first.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {


                    DialogBox dialogBox = new DialogBox(this);
                    dialogBox.showMessage(getResources().getString(R.string.req_permission),
                            new DialogBox.OnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    ActivityCompat.requestPermissions(BasePermissionActivity.this, PermissionList, permissionCode);
                                }

                                @Override
                                public void onNegativeClick() {
                                    onPermissionFailed(permissionCode);

                                }
                            });
                } else {
                    ActivityCompat.requestPermissions(this, PermissionList, permissionCode);

                }
            }
        } else {
            //you already have permission
            onPermissionGranted(permissionCode);
        }

    }

    // check the permission one by one from array list.
    String checkAllPermissionGranted(Activity activity, String permissionList[]) {
        for (String permission : permissionList) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return permission;
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Re-checks the live permission state instead of reading grantResults, so every listed
        // permission must now be granted. An interrupted or cancelled request delivers empty
        // arrays, which count as failed.
        if (requestCode == PermissionCode) {
            // check all permission given or not

            String permissions_check = checkAllPermissionGranted(this, permissions);
            if (permissions_check == null && permissions.length > 0) {
                onPermissionGranted(PermissionCode);
            } else {
                onPermissionFailed(PermissionCode);
            }
        }
    }

    // this is use for when permission is granted
    // send the request code to identify the active
    public abstract void onPermissionGranted(int reqCode);

    // this is use for when permission is denied
    // send request code to detect what request is failed
    public abstract void onPermissionFailed(int permissionCode);
}
