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

import org.greenrobot.eventbus.c;

import app.model.DataEvent;

import java.util.List;

/**
 * Bottom list of user names; tapping one hands its OfficeUserBean in a DataEvent to c.c().j.
 */
public class BottomListDialog extends BaseDialogFragment {
    private ListView listView;

    private String[] userNames;
    private List<OfficeUserBean> users;

    public static BottomListDialog newInstance(String users) {
        Bundle args = new Bundle();
        // Key "users" must match the one read back in h0.
        args.putString("users", users);
        BottomListDialog dialog = new BottomListDialog();
        dialog.o1(args);
        return dialog;
    }

    @Override
    protected void setupContent() {
        listView = rootView.findViewById(R.id.user_list);
        // userNames index j holds the name of users index j, so a clicked position maps back to
        // the same bean.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_listview_item, userNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                c.c().j(new DataEvent<OfficeUserBean>(users.get(position)));
                A1();
            }
        });
    }

    @Override
    public void h0(@Nullable Bundle savedInstanceState) {
        super.h0(savedInstanceState);
        String userList = s().getString("users");
        // A null or empty argument leaves users and userNames null.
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
