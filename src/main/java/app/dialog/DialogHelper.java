/*
 * Central place for showing the app's dialogs: a bottom user picker, a post-submission result
 * dialog that also decides which activities to close, an acknowledgment dialog and one that opens
 * the settings screen. It is a lazily created singleton holding no state beyond the instance, and
 * each call builds a fresh dialog. Activities are closed through AppManager, and resubmission
 * results reach other screens as StatusEvent code 2 on the EventBus.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.CommitAgainNotarMsg;
import com.nortetor.ip360.activity.CommitMsgActivity;
import com.nortetor.ip360.activity.HomeActivity;
import com.nortetor.ip360.activity.MsgCheckActivity;
import com.nortetor.ip360.activity.MyNotarFile;
import com.nortetor.ip360.activity.StatementActivity;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.utils.SettingsHelper;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;

import app.model.StatusEvent;

public class DialogHelper {
    private static DialogHelper instance;

    /**
     * Double-checked lazy creation: the second null test inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            synchronized (DialogHelper.class) {
                if (instance == null) {
                    instance = new DialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The fragment is tagged with BottomListDialog's simple class name in the fragment manager.
     */
    public void showUserList(FragmentManager fragmentManager, String users) {
        BottomListDialog
                .newInstance(users)
                .show(fragmentManager, BottomListDialog.class.getSimpleName());
    }

    /**
     * notarFlag only affects the cancel button; _type equal to 1 selects the resubmission flow,
     * and any other value the first-submission flow.
     */
    public void showCommitResult(Activity activity, String msg, boolean notarFlag, int _type) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessage(msg);
        confirmDialog.setCancelText("返回");
        confirmDialog.setConfirmText("查看进度");
        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                // With notarFlag set, cancel returns to HomeActivity carrying the flag as an
                // extra, closes every tracked activity, then finishes this one.
                if (notarFlag) {
                    Intent mIntent = new Intent(activity, HomeActivity.class);
                    mIntent.putExtra("notarFlag", notarFlag);
                    activity.startActivity(mIntent);
                    AppManager.getInstance().finishAll();
                    activity.finish();
                } else {
                    // In the resubmit flow StatusEvent(2) is posted before
                    // CommitAgainNotarMsg is closed.
                    if (_type == 1) {
                        EventBus.getDefault().post(new StatusEvent(2));
                        AppManager.getInstance().finishActivity(CommitAgainNotarMsg.class);
                    } else
                        AppManager.getInstance().finishActivity(CommitMsgActivity.class);

                    AppManager.getInstance().finishActivity(StatementActivity.class);
                    activity.finish();
                }
            }
        });
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Example: _type 1 closes CommitAgainNotarMsg and MsgCheckActivity, then posts
                // StatusEvent(2); _type 0 opens MyNotarFile and closes CommitMsgActivity. Both
                // paths then close StatementActivity and the calling activity.
                if (_type == 1) {
                    AppManager.getInstance().finishActivity(CommitAgainNotarMsg.class);
                    AppManager.getInstance().finishActivity(MsgCheckActivity.class);
                    EventBus.getDefault().post(new StatusEvent(2));
                } else {
                    Intent mIntent = new Intent(activity, MyNotarFile.class);
                    activity.startActivity(mIntent);
                    AppManager.getInstance().finishActivity(CommitMsgActivity.class);
                }
                AppManager.getInstance().finishActivity(StatementActivity.class);
                activity.finish();
            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
            // Set after show so that back presses and outside touches do not dismiss this dialog.
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void showKnowDialog(Context context, String msg, String confimTxt) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setLayoutId(R.layout.dialog_iknow);
        // When confimTxt is empty the confirm label is left as ConfirmDialog sets it.
        if (!StringUtils.isEmpty(confimTxt)) confirmDialog.setConfirmText(confimTxt);
        confirmDialog.setMessage(msg);
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(true);
        }
    }

    public void showSettingsDialog(final Context context, String msg) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessage(msg);
        confirmDialog.setConfirmText("去设置");
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // SettingsHelper is obtained from the same context the dialog was created with.
                SettingsHelper.getInstance(context).openSettings();
            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(true);
        }
    }
}
