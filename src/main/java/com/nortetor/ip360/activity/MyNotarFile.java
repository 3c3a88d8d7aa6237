/*
 * On each onResume, fetches the user's notarization list and parses the datas string as a JSON
 * array of objects. It shows the empty view when the array is empty. Each fastjson JSONObject is a
 * Map, so SimpleAdapter binds its four keys straight to the row's four TextViews. A tap sends that
 * row to the progress screen as a JSON string, and that screen parses it back.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.BaseStringBean;

import java.util.List;

import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

/**
 * 我的公证: the user's notarization applications from the server, newest first (reloaded whenever the screen shows
 * again, e.g. after a resubmission); a row opens its progress (MsgCheckActivity).
 */
public class MyNotarFile extends BaseActivity {
	private ListView listView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_notar_file;
	}

	@Override
	public String getTitleText() {
		return "我的公证";
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		listView = findViewById(R.id.lv_notar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ApiClient.getInstance().getNotaryList(new ResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content, ApiResponse response) {
				// On a non-200 code the previous list and empty view stay as they were.
				if (response.getCode() != 200) {
					ToastUtil.showToast(MyNotarFile.this, response.getMsg());
					return;
				}
				final List<JSONObject> rows = JSON.parseArray(((BaseStringBean) response).getDatas(), JSONObject.class);
				findViewById(R.id.tv_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				listView.setAdapter(new SimpleAdapter(MyNotarFile.this, rows, R.layout.item_notar_file,
						new String[]{"notarName", "evidenceCode", "statusText", "createTime"},
						new int[]{R.id.tv_notar_name, R.id.tv_notar_code, R.id.tv_notar_status, R.id.tv_notar_time}));
				// A new listener is set on each load, so position indexes the rows of this load.
				listView.setOnItemClickListener((parent, view, position, id) -> startActivity(
						new Intent(MyNotarFile.this, MsgCheckActivity.class)
								.putExtra("notary", rows.get(position).toJSONString())));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the adapter from the last successful load stays in place.
				ToastUtil.showToast(MyNotarFile.this, "网络请求失败");
			}
		});
	}
}
