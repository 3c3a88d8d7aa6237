/*
 * Shows a signed notary file as a PDF and lets the user switch between the file itself and a
 * second certificate document through a drop-down list. initData sets up the data binding and
 * parses the SignNotaryFile from a JSON intent extra. initViews then wires a popup list whose
 * visibility follows the cbForm check box, and fills it last through setupFileSelector, which
 * needs binding, notaryFile and listView already set. The download icon posts a CountHolder event
 * with the record's data-right id over EventBus and shows a toast.
 */
package com.nortetor.ip360.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.k.ActivitySignNotaryFileBinding;
import com.nortetor.ip360.bean.SignNotaryFile;
import com.nortetor.ip360.utils.PdfLoader;
import com.nortetor.ip360.utils.PopupWindowHelper;

import app.model.CountHolder;
import app.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class SignNotaryFileActivity extends BaseActivity {

    ActivitySignNotaryFileBinding binding;
    private SignNotaryFile notaryFile;
    private ListView listView;
    private PopupWindow popupWindow;

    private void setupFileSelector() {
        // A null notaryFile, from a missing extra or a failed parse in initData, leaves the list
        // empty and the PDF view blank.
        if (notaryFile == null) return;

        // Index 0 is the notary file's own name and index 1 a fixed label; the click handler
        // relies on this order, loading getPdfPath for 0 and getInfoPath for any other position.
        String[] fileNames = new String[2];
        fileNames[0] = notaryFile.getFileName();
        fileNames[1] = "电子证据保全证书";

        // The main PDF is loaded up front, so the screen opens on entry 0 before any choice is
        // made.
        PdfLoader.getInstance().loadPdf(binding.pdfView, notaryFile.getPdfPath());
        setTitleText(notaryFile.getFileName());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.simple_listview_item_left, fileNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an entry retitles the header, swaps the PDF and dismisses the popup,
                // whose dismiss listener then unchecks cbForm.
                binding.tvTitle.setText(fileNames[position]);
                PdfLoader.getInstance().loadPdf(binding.pdfView,
                        position == 0 ? notaryFile.getPdfPath() : notaryFile.getInfoPath());
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_notary_file;
    }

    @Override
    public String getTitleText() {
        // Empty here because setupFileSelector sets the title from the file name once the data has
        // been parsed.
        return "";
    }

    @Override
    public void initData() {
        // The binding must exist before initViews touches any of its views.
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        try {
            // Parse failures are only logged, so notaryFile stays null and setupFileSelector
            // returns early.
            notaryFile = JSON.parseObject(getIntent().getStringExtra("signNotaryFile"),
                    SignNotaryFile.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        popupWindow = PopupWindowHelper.getInstance().createPopup(this, R.layout.layout_listview);
        // Unchecking cbForm on every dismissal, whether from an outside tap or an item click,
        // keeps the check box in step with the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                binding.cbForm.setChecked(false);
            }
        });
        View popView = popupWindow.getContentView();
        listView = popView.findViewById(R.id.list_view);

        // The title toggles cbForm rather than the popup, so every show and hide goes through the
        // check box listener below.
        binding.tvTitle.setOnClickListener(v -> binding.cbForm.setChecked(!binding.cbForm.isChecked()));
        binding.cbForm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    popupWindow.showAsDropDown(binding.btnTitleLeft, 0, 0);
                } else {
                    popupWindow.dismiss();
                }

            }
        });

        binding.ivDownload.setOnClickListener(v -> {
            EventBus.getDefault().post(new CountHolder(notaryFile.getDataRightId()));
            ToastUtil.showToast(SignNotaryFileActivity.this,"已下载");
        });

        // Runs last because it needs listView, taken from the popup content view above.
        setupFileSelector();
    }
}
