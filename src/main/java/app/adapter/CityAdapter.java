/*
 * Lists City entries by name for NotarLocActivity. Tapping a row posts a CitySelectEvent on the
 * default EventBus with the city code, city name, province code and the source string given at
 * construction, then finishes the activity. Subscribers can use source to tell which screen asked
 * for the city.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.NotarLocActivity;
import com.nortetor.ip360.bean.City;
import app.event.CitySelectEvent;

import java.util.List;

/**
 * 城市列表adapter
 */
public class CityAdapter extends BaseAdapter{

	private NotarLocActivity activity;
	private List<City> cities;
	private String source;

	public CityAdapter(List<City> cities, NotarLocActivity activity, String source){
		this.cities = cities;
		this.activity = activity;
		this.source = source;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (null == convertView){
			holder = new ViewHolder();
			// Inflating with the parent and false gives the row the list's layout params without
			// attaching it.
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_city,viewGroup,false);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(cities.get(position).getCityName());
		// The listener is set again on every bind, so a recycled row acts on its current position
		// and not an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CitySelectEvent event = new CitySelectEvent();
				event.setCityCode(cities.get(position).getCityCode());
				event.setCityName(cities.get(position).getCityName());
				event.setProvinceCode(cities.get(position).getProvinceCode());
				event.setSource(source);

				// The event is posted before finish(), so it goes out while the activity is still
				// alive.
				org.greenrobot.eventbus.EventBus.getDefault().post(event);
				activity.finish();
			}
		});
		return convertView;
	}

	public class ViewHolder{
		private TextView nameView;
	}

}
