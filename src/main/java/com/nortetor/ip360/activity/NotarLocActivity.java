package com.nortetor.ip360.activity;

import android.widget.ListView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.City;

import java.util.ArrayList;
import java.util.List;

import app.adapter.CityAdapter;

/** Choose a city: a tap posts a CitySelectEvent (with the extra source) and closes the screen. */
public class NotarLocActivity extends BaseActivity {
	/** name, city code, province code */
	private static final String[][] CITIES = {{"广州市", "440100", "440000"}, {"深圳市", "440300", "440000"},
			{"珠海市", "440400", "440000"}, {"佛山市", "440600", "440000"}, {"东莞市", "441900", "440000"},
			{"北京市", "110100", "110000"}, {"上海市", "310100", "310000"}};

	@Override
	public int getLayoutId() {
		return R.layout.activity_notar_loc;
	}

	@Override
	public String getTitleText() {
		return "选择城市";
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		List<City> cities = new ArrayList<>();
		for (String[] c : CITIES) {
			cities.add(new City(c[0], c[1], c[2]));
		}
		((ListView) findViewById(R.id.lv_city)).setAdapter(new CityAdapter(cities, this,
				getIntent().getStringExtra("source")));
	}
}
