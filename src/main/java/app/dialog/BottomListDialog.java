/*
 * Shows a bottom-anchored list of user names built from a JSON array string; tapping a row posts
 * the matching user on the default EventBus and closes the dialog. newInstance stores the JSON in
 * the fragment arguments, onCreate parses it into the parallel users and userNames, and
 * setupContent, called later by the base class from onCreateView, binds the names to the list.
 */
package app.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.OfficeUserBean;
import com.nortetor.ip360.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import app.model.DataEvent;

import java.util.List;

/**
 * Bottom list of user names; tapping one posts its OfficeUserBean in a DataEvent on the EventBus.
 */
public class BottomListDialog extends BaseDialogFragment {
    private ListView listView;

    /**
     * Filled in the same order as users, so one row position indexes both; both stay null when the
     * argument is empty.
     */
    private String[] userNames;
    private List<OfficeUserBean> users;

    public static BottomListDialog newInstance(String users) {
        Bundle args = new Bundle();
        // Key "users" must match the one read back in onCreate.
        args.putString("users", users);
        BottomListDialog dialog = new BottomListDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void setupContent() {
        listView = rootView.findViewById(R.id.user_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_listview_item, userNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with two parsed users, tapping row 1 posts users.get(1) and then
                // dismisses.
                EventBus.getDefault().post(new DataEvent<OfficeUserBean>(users.get(position)));
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept across fragment recreation, so this parse runs again on restore.
        String userList = getArguments().getString("users");
        if (!StringUtils.isEmpty(userList)) {
            users = JSON.parseArray(userList, OfficeUserBean.class);
            userNames = new String[users.size()];
            for (int j = 0; j < users.size(); j++) {
                userNames[j] = users.get(j).getName();
            }
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_bottom_list;
    }
}
