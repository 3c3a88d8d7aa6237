/*
 * Requests a set of runtime permissions passed in the launching Intent and finishes with result
 * code 0 once all are granted, or 1 if the user cancels the explanation dialog. onResume does the
 * checking and requesting, onRequestPermissionsResult reacts to the system prompt, and the
 * requireCheck flag coordinates the two so that a denial shows the dialog instead of asking again
 * at once.
 */
package com.nortetor.ip360.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.PermissionChecker;

public class PermissionsActivity extends Activity {
  private PermissionChecker permissionChecker;
  private boolean requireCheck;

  private void finishGranted() {
    setResult(0);
    finish();
  }

  private String[] getRequestedPermissions() {
    return getIntent().getStringArrayExtra("com.example.permission.extra_permission");
  }

  /**
   * An empty grantResults array counts as all granted, since the loop then finds no denial.
   */
  private boolean allGranted(final int[] grantResults) {
    for (final int result : grantResults) {
      if (result == PackageManager.PERMISSION_DENIED) {
        return false;
      }
    }
    return true;
  }

  private void requestPermissions(final String... permissions) {
    ActivityCompat.requestPermissions(this, permissions, 0);
  }

  private void showPermissionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("温馨提示");
    builder.setMessage("当前应用缺少必要权限，取消可能导致应用无法正常运行");
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        setResult(1);
        finish();
      }
    });
    builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        openAppSettings();
      }
    });
    builder.show();
  }

  private void openAppSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.parse("package:" + getPackageName()));
    startActivity(intent);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without the permission array extra there is nothing to request, so the activity fails at
    // launch with an exception.
    if (getIntent() == null || !getIntent().hasExtra("com.example.permission.extra_permission")) {
      throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
    }
    setContentView(R.layout.activity_permissions);
    permissionChecker = new PermissionChecker(this);
    requireCheck = true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 0 && allGranted(grantResults)) {
      requireCheck = true;
      finishGranted();
    } else {
      // The system calls onResume again after its prompt closes; clearing requireCheck makes that
      // call skip the request once and reset the flag, so returning from the settings screen
      // checks again.
      requireCheck = false;
      showPermissionDialog();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (requireCheck) {
      String[] permissions = getRequestedPermissions();
      if (permissionChecker.needsRequest(permissions)) {
        requestPermissions(permissions);
      } else {
        finishGranted();
      }
    } else {
      requireCheck = true;
    }
  }
}
