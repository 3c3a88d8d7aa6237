/*
 * Binds AuthListItemBean records to item_authencation rows, each showing a masked name, the
 * creation time and a status line chosen from bcStatus and authCode. Every row control and every
 * button in the shared bottom popup goes to the one onClick. That method gets the row index from
 * the clicked view's integer tag, or from selectedPosition, which showPopup sets. Preview first
 * fetches file info through ApiClient and then starts PhotoDetailNewActivity. The certificate
 * button starts CertificationActivity directly, while remark and refresh are passed to the
 * ActionListener. setActionListener must be called before any remark click or successful chain
 * upload, because listener is used without a null check.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.AuthenticationActivity;
import com.nortetor.ip360.activity.CertificationActivity;
import com.nortetor.ip360.activity.PhotoDetailNewActivity;
import com.nortetor.ip360.bean.AuthListItemBean;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.StringUtils;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.keep.finish.RecordUpdateListener;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 存证列表adapter
 */
public class AuthListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Host callbacks: refresh runs after a successful chain upload, and onRemark receives a row's
     * remarks and its id as a decimal string.
     */
    public interface ActionListener {
        void refresh();

        void onRemark(String remark, String pk);
    }

    private ActionListener listener;

    /**
     * Row data, indexed by the position tags set in getView and replaced as a whole by
     * refreshData.
     */
    private List<AuthListItemBean> items;
    private LayoutInflater inflater;
    private Context context;

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * The popup is built once here, so popupWindow and popupView already exist when a row tap
     * calls showPopup.
     */
    public AuthListAdapter(Context context, List<AuthListItemBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        initPopup();
    }

    /**
     * Holds the views found once for each inflated row, so a recycled row skips the findViewById
     * calls.
     */
    public class ViewHolder {
        public CheckBox checkBox;
        TextView status;
        LinearLayout previewLayout;
        LinearLayout certificateLayout;
        TextView fileName;
        TextView fileDate;
        LinearLayout remarkLayout;
        LinearLayout optionLayout;
        RelativeLayout itemLayout;
        ImageView retryButton;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids change when refreshData swaps the list.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_authencation, null);
            holder = new ViewHolder();

            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.previewLayout = (LinearLayout) convertView.findViewById(R.id.tv_file_preview);
            holder.certificateLayout = (LinearLayout) convertView.findViewById(R.id.tv_certificate_preview);
            holder.fileName = (TextView) convertView.findViewById(R.id.tv_filename);
            holder.fileDate = (TextView) convertView.findViewById(R.id.tv_filedate);

            holder.remarkLayout = (LinearLayout) convertView.findViewById(R.id.tv_remark);
            holder.optionLayout = (LinearLayout) convertView.findViewById(R.id.ll_option);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_option);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.retryButton = (ImageView) convertView.findViewById(R.id.iv_retry);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may still show the option bar left from its earlier position, so it
            // is hidden before rebinding.
            if (holder.optionLayout.getVisibility() == View.VISIBLE) {
                holder.optionLayout.setVisibility(View.GONE);
            }
        }
        holder.fileName.setText(maskName(items.get(i).getAuthName()));
        holder.fileDate.setText(items.get(i).getCreateTime());

        // Only bcStatus 3 hides the retry icon. Within it, authCode 1 or 2 gives the red failure
        // text and any other code gives the green success text. Any other bcStatus gives the red
        // pending text with the retry icon visible.
        if (items.get(i).getBcStatus() == 3) {
            holder.retryButton.setVisibility(View.INVISIBLE);
            if (items.get(i).getAuthCode() == 1 || items.get(i).getAuthCode() == 2) {
                holder.status.setText("核验失败");
                holder.status.setTextColor(0xffff4d4f);
            } else {
                holder.status.setTextColor(0xff61db21);
                holder.status.setText("核验成功");
            }
        } else {
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.status.setText("保全中，点击刷新完成");
            holder.status.setTextColor(0xffff4d4f);
        }

        // Each tag holds the row position as an Integer, and onClick reads it back with
        // Integer.parseInt(tag.toString()).
        holder.previewLayout.setOnClickListener(this);
        holder.previewLayout.setTag(i);
        holder.remarkLayout.setOnClickListener(this);
        holder.remarkLayout.setTag(i);
        holder.certificateLayout.setOnClickListener(this);
        holder.certificateLayout.setTag(i);
        holder.checkBox.setTag(i);

        //onclick
        holder.retryButton.setTag(i);
        holder.status.setTag(i);
        // The status and retry listeners are attached only when the pending text was just set. A
        // recycled row can keep them from a pending row, which is why onClick checks bcStatus
        // again before uploading.
        if ("保全中，点击刷新完成".contentEquals(holder.status.getText())) {
            holder.status.setOnClickListener(this);
            holder.retryButton.setOnClickListener(this);
        }

        // Restores this row's expand state and sets a row tap that opens the popup for position i.
        updateExpandState(i, holder.itemLayout, holder.optionLayout, holder.checkBox);

        return convertView;
    }

    /**
     * A null list is ignored and the current data stays. A new list also clears any expanded row.
     */
    public void refreshData(List<AuthListItemBean> items) {
        if (null != items) {
            this.items = items;
            expandedPosition = Integer.MAX_VALUE;
            notifyDataSetChanged();
        }
    }

    /**
     * Integer.MAX_VALUE means no row is expanded.
     */
    private int expandedPosition = Integer.MAX_VALUE;

    /**
     * Both views are reset first so a recycled row never keeps another row's state. A row appears
     * expanded only when its position equals expandedPosition.
     */
    private void updateExpandState(final int i, RelativeLayout itemLayout, final LinearLayout optionLayout, CheckBox checkBox) {
        optionLayout.setVisibility(View.GONE);
        checkBox.setChecked(false);
        if (i == expandedPosition && expandedPosition != Integer.MAX_VALUE) {
            optionLayout.setVisibility(View.VISIBLE);
            checkBox.setChecked(true);
        } else {
            optionLayout.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }

        // A new listener is made on every bind, so it captures this call's position and not the
        // one the recycled row had before.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(i);
            }
        });
    }

    /**
     * type chooses what happens after a successful fetch, and only type 1 starts an activity. The
     * row index is read from the view's tag again inside the callback, so the tag and items must
     * still match when the response arrives.
     */
    private void openPhotoPreview(final int type, final View view) {
        ApiClient.getInstance()
                .getFileInfo("" + items.get(Integer.parseInt(view.getTag().toString())).getMobileAuthenticationId(), new ResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int code, String message, ApiResponse object) {
                        // Invalid responses are dropped with no toast. Code 200 with non-empty
                        // datas is parsed as JSON for filePath and infoPath. Any other code shows
                        // the server's msg.
                        if (!ResponseUtils.isInvalid(object)) {
                            BaseStringBean response = (BaseStringBean) object;
                            if (object.getCode() == 200) {
                                if (!StringUtils.isEmpty(response.getDatas())) {
                                    if (type == 1) {
                                        JSONObject jsonObject = JSON.parseObject(response.getDatas());
                                        Intent intent = new Intent(context, PhotoDetailNewActivity.class);
                                        intent.putExtra("flag", 50006);
                                        intent.putExtra("url", jsonObject.getString("filePath"));
                                        intent.putExtra("infoPath", jsonObject.getString("infoPath"));
                                        intent.putExtra("authName", items.get(Integer.parseInt(view.getTag().toString())).getAuthName());
                                        intent.putExtra("pkValue", items.get(Integer.parseInt(view.getTag().toString())).getMobileAuthenticationId());
                                        context.startActivity(intent);
                                    }
                                }
                            } else {
                                ToastUtil.showToast(context, response.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Opens the certificate screen for the tagged row with no network call. The type extra is
     * fixed at 4.
     */
    private void openCertificate(View view) {
        Intent intent = new Intent(context, CertificationActivity.class);
        intent.putExtra("pkValue", items.get(Integer.parseInt(view.getTag().toString())).getMobileAuthenticationId());
        intent.putExtra("type", 4);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Row controls carry their position in their tag. The popup buttons use selectedPosition,
        // and preview and certificate copy it into the tag so the shared helpers can read it the
        // same way.
        switch (view.getId()) {
            case R.id.tv_file_preview:
                openPhotoPreview(1, view);
                break;
            case R.id.tv_certificate_preview:
                openCertificate(view);
                break;
            case R.id.tv_remark:
                listener.onRemark(items.get(Integer.parseInt(view.getTag().toString())).getRemarks(), "" + items.get(Integer.parseInt(view.getTag().toString())).getMobileAuthenticationId());
                break;
            case R.id.iv_retry:
            case R.id.tv_status:
                // Checks the status again because a settled row can still have a listener left
                // over from a recycled pending row.
                if (items.get(Integer.parseInt(view.getTag().toString())).getBcStatus() != 3) {
                    submitToChain(items.get(Integer.parseInt(view.getTag().toString())).getMobileAuthenticationId());
                }
                break;
            case R.id.popup_bottom_preview:
                view.setTag(selectedPosition);
                openPhotoPreview(1, view);
                popupWindow.dismiss();
                break;
            case R.id.popup_bottom_chakanzhengshu:
                view.setTag(selectedPosition);
                openCertificate(view);
                popupWindow.dismiss();
                break;
            case R.id.popup_bottom_shenqinggongzheng:
                // The popup's remark button reads selectedPosition directly and does not use a
                // tag.
                listener.onRemark(items.get(selectedPosition).getRemarks(), "" + items.get(selectedPosition).getMobileAuthenticationId());
                popupWindow.dismiss();
                break;
            case R.id.popup_bottom_cancel:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * context must be an AuthenticationActivity, or the cast throws ClassCastException. The
     * loading dialog is dismissed first in both callbacks.
     */
    private void submitToChain(int id) {
        ((AuthenticationActivity) context).showLoading("请稍等，上链中...");
        ApiClient.getInstance().uploadToChain("" + id, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                ((AuthenticationActivity) context).dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int code, String message, ApiResponse object) {
                ((AuthenticationActivity) context).dismissLoadingDialog();
                // An invalid response shows the callback's message. Code 200 asks the host to
                // reload through listener.refresh, and any other code shows the server's msg.
                if (ResponseUtils.isInvalid(object)) {
                    ToastUtil.showToast(context, message);
                } else {
                    BaseStringBean response = (BaseStringBean) object;
                    if (object.getCode() == 200) {
                        listener.refresh();
                    } else {
                        ToastUtil.showToast(context, response.getMsg());
                    }
                }
            }
        });
    }

    /**
     * One popup is shared by all rows. selectedPosition is the row last passed to showPopup.
     */
    private PopupWindow popupWindow;
    private View popupView;
    private int selectedPosition;

    /**
     * Inflates popup_zjk_function at full size as a focusable window (the true argument). On
     * Lollipop and later, the private mLayoutInScreen field is set by reflection so the window
     * covers the whole screen. If that field is missing or can't be reached, the stack trace is
     * printed and the popup keeps its default layout.
     */
    private void initPopup() {
        popupView = LayoutInflater.from(context).inflate(R.layout.popup_zjk_function, null);
        popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        /**** 使PopupWindow全屏覆盖 ****/
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field mLayoutInScreen;
            try {
                mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The position is stored before the popup shows so its buttons act on the tapped row. Labels,
     * icon and listeners are applied again on each call, and showAtLocation runs only when the
     * popup is not already showing.
     */
    private void showPopup(int position) {
        selectedPosition = position;
        popupView.findViewById(R.id.ll_zjk_function2).setVisibility(View.GONE);
        TextView cancel = (TextView) popupView.findViewById(R.id.popup_bottom_cancel);
        LinearLayout previewLayout = (LinearLayout) popupView.findViewById(R.id.popup_bottom_preview);
        LinearLayout certificateLayout = (LinearLayout) popupView.findViewById(R.id.popup_bottom_chakanzhengshu);
        LinearLayout remarkLayout = (LinearLayout) popupView.findViewById(R.id.popup_bottom_shenqinggongzheng);
        ((TextView) popupView.findViewById(R.id.popup_tv_bottom_preview)).setText("存证详情");
        ((TextView) popupView.findViewById(R.id.popup_tv_bottom_shenqinggongzheng)).setText("备注");
        ((ImageView) popupView.findViewById(R.id.popup_iv_bottom_shenqinggongzheng)).setImageResource(R.drawable.xxbz_icon);
        //点击非弹窗区域关闭弹窗
        popupView.findViewById(R.id.popup_bottom_cancleview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        certificateLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);


        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The trimmed length picks the branch, but masking walks the untrimmed string. For example,
     * "abcd" gives "a**d", "ab" gives "*b" and "a" gives "a". " ab" has a trimmed length of 2, so
     * it goes to the else branch and gives "**b". An empty string reaches charAt(-1) and throws
     * StringIndexOutOfBoundsException.
     */
    private String maskName(String name) {
        StringBuffer newName = new StringBuffer();
        int length = name.trim().length();
        if (length >= 3) {
            for (int i=0;i<name.length();i++) {
                if (i == 0 || i == name.length() - 1) {
                    newName.append(name.charAt(i));
                } else {
                    newName.append("*");
                }
            }
        } else {
            for (int j=0;j<name.length()-1;j++) {
                newName.append("*");
            }
            newName.append(name.charAt(name.length()-1));
        }
        return newName.toString();
    }

    public void setRecordUpdateListener(RecordUpdateListener recordUpdateListener) {
    }

}
