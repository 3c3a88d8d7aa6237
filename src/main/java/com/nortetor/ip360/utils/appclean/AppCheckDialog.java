/*
 * Builds a dialog that can't be cancelled and shows six fixed apps in a two-column grid. Each tap
 * flips that app's checked flag and adds or removes its position, as a string, in the shared
 * AppPaths.itemList. The skip button sets AppPaths.ready to false and opens CheckResultDialog with
 * mode "2" through showDialog. The verify button needs at least one selection, sets ready to true
 * and opens mode "0" through showForApps. finishCheck later opens mode "1" and picks the same two
 * paths from AppPaths.ready. setCallback must be called before any button press, because each
 * press hands the current callback to the new result dialog.
 */
package com.nortetor.ip360.utils.appclean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dapp.guangzhou.internetnotaryoffice.R;
import app.config.AppPaths;

import java.util.ArrayList;

/**
 * Lets the user choose which apps to verify before collecting evidence. The choice is kept as
 * position strings in the shared AppPaths.itemList and handed to CheckResultDialog.
 */
public class AppCheckDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    private Context context;
    private CheckCallback callback;
    private AppCheckAdapter adapter;
    /**
     * The order matters, because an app's index here is the position string saved in
     * AppPaths.itemList; "0" is the first entry, up to "5" for the last.
     */
    private ArrayList<AppItem> apps = new ArrayList<>();
    private CheckResultDialog checkTask;
    private RecyclerView recyclerView;
    /**
     * This holds "0" after verify, "2" after skip and "1" from finishCheck, and is passed to both
     * the CheckResultDialog constructor and setMode.
     */
    private String mode = "";

    public AppCheckDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        // The views and adapter are built in the constructor rather than in onCreate, so the list
        // exists as soon as the dialog object does.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initViews() {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_app, null);
        setView(view);
        TextView mDialogCheckTitle = view.findViewById(R.id.mDialogCheckTitle);
        TextView mDialogCheckHintStr = view.findViewById(R.id.mDialogCheckHintStr);
        TextView mDialogCheckHint = view.findViewById(R.id.mDialogCheckHint);
        TextView mDialogCheckNo = view.findViewById(R.id.mDialogCheckNo);
        TextView mDialogCheckNow = view.findViewById(R.id.mDialogCheckNow);
        recyclerView = view.findViewById(R.id.mDialogCheckList);

        mDialogCheckTitle.setText("手机应用程序验真");
        mDialogCheckHintStr.setText("请选择要取证的手机应用程序进行验证：");
        mDialogCheckHint.setText("* 仅支持以下手机应用程序自动验真，验证前需登录该程序，选择不验证将继续取证。");
        mDialogCheckNo.setText("不验证");
        mDialogCheckNow.setText("立即核验");

        mDialogCheckNo.setOnClickListener(this);
        mDialogCheckNow.setOnClickListener(this);

        // Back presses and outside taps don't close the dialog, so the user has to choose one of
        // the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initAppList();
    }

    private void initAppList() {
        // Clearing first keeps the list at exactly six entries if this runs again.
        if (apps.size() > 0) apps.clear();
        apps.add(new AppItem(R.drawable.ic_check_wx, "微信", false));
        apps.add(new AppItem(R.drawable.ic_check_qq, "Q Q", false));
        apps.add(new AppItem(R.drawable.ic_check_wb, "微博", false));
        apps.add(new AppItem(R.drawable.ic_check_tb, "淘宝", false));
        apps.add(new AppItem(R.drawable.ic_check_dy, "抖音", false));
        apps.add(new AppItem(R.drawable.ic_check_ks, "快手", false));
        adapter = new AppCheckAdapter(context, apps);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(int position) {

                if (apps.get(position).isChecked()) {
                    apps.get(position).setChecked(false);

                    // The contains checks keep each position string in itemList at most once,
                    // whatever the tap order.
                    if (AppPaths.itemList.contains("" + position)) {
                        AppPaths.itemList.remove("" + position);
                    }
                } else {
                    apps.get(position).setChecked(true);

                    if (!AppPaths.itemList.contains("" + position)) {
                        AppPaths.itemList.add("" + position);
                    }
                }
                // Only the tapped cell is rebound, which redraws its check mark from the flag that
                // was just flipped.
                adapter.notifyItemChanged(position);

                LogUtils.d("==============点击"
                        + position + "::" + AppPaths.itemList.size());
            }
        });
    }

    public void setCallback(CheckCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("NonConstantResourceId")
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mDialogCheckNo:
                // With ready set to false, a later finishCheck takes the showDialog path instead
                // of showForApps.
                AppPaths.ready = false;
                mode = "2";

                checkTask = new CheckResultDialog(context, mode);

                // itemList is rebuilt from the checked flags, so it matches the grid exactly in
                // ascending order; for example, checking the third and then the first app gives
                // ["0","2"].
                AppPaths.itemList.clear();
                int itemIndex = 0;
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).isChecked()) {
                        AppPaths.itemList.add("" + i);
                        itemIndex += 1;
                    }
                }
                LogUtils.d("选中了====" + itemIndex + "===" + mode);

                checkTask.index = 5;
                checkTask.setMode(mode);
                checkTask.setCallback(callback);

                checkTask.showDialog();
                this.dismiss();
                this.dismiss();
                break;
            case R.id.mDialogCheckNow:
                // This test reads itemList as built by the taps, before any rebuild. With nothing
                // checked, a toast appears and the dialog stays open.
                if (AppPaths.itemList.size() <= 0) {
                    ToastUtils.showLong("至少选中一个应用");
                    return;
                }

                AppPaths.ready = true;
                mode = "0";
                checkTask = new CheckResultDialog(context, mode);

                AppPaths.itemList.clear();
                int mItemIndex = 0;
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).isChecked()) {
                        AppPaths.itemList.add("" + i);
                        mItemIndex += 1;
                    }
                }
                LogUtils.d("选中了====" + mItemIndex + "===" + mode);

                checkTask.index = 5;
                checkTask.setMode(mode);
                checkTask.setCallback(callback);

                // The list has just been rebuilt from the flags, so this second test catches a tap
                // list that was not empty while no flag is set.
                if (AppPaths.itemList.size() > 0) {
                    checkTask.showForApps(AppPaths.itemList);
                    this.dismiss();
                } else {
                    ToastUtils.showLong("至少选中一个应用");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 辨真结束，扫描结束
     */
    public void finishCheck() {
        // Uses whatever AppPaths.ready and itemList hold when called, which the last button press
        // normally set. The adapter must already exist, and the constructor ensures that.
        mode = "1";
        checkTask = new CheckResultDialog(context, mode);

        checkTask.index = 5;
        checkTask.setMode(mode);
        checkTask.setCallback(callback);

        LogUtils.d("结束取证==" + AppPaths.ready + "===" + mode + "==" + adapter.getItems().size());
        if (AppPaths.ready) {
            adapter.getItems();
            // When ready is true but no apps are listed, only a toast is shown and no result
            // dialog opens.
            if (AppPaths.itemList.size() > 0) {
                checkTask.showForApps(AppPaths.itemList);
            } else {
                ToastUtils.showLong("至少选中一个应用");
            }
        } else {
            checkTask.showDialog();
        }
    }
}
