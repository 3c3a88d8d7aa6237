/*
 * Shows the preset sites' icons in a grid. Each cell is an ImageView built in code, with no layout
 * file.
 */
package app.core.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nortetor.ip360.bean.WebsiteBean;
import com.nortetor.ip360.utils.DensityUtils;

import java.util.List;

/** The preset sites' icons in a grid. */
public class WebsiteAdapter extends BaseAdapter {
	private final List<WebsiteBean> websites;
	private final Context context;

	public WebsiteAdapter(List<WebsiteBean> websites, Context context) {
		this.websites = websites;
		this.context = context;
	}

	@Override
	public int getCount() {
		return websites.size();
	}

	@Override
	public Object getItem(int position) {
		return websites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on this adapter producing only ImageViews. A new cell is full width and
		// 64dp tall, converted to pixels.
		ImageView icon = (ImageView) convertView;
		if (icon == null) {
			icon = new ImageView(context);
			icon.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtils.dp2px(64)));
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		icon.setImageResource(websites.get(position).getIcon());
		// The site's URL is put on the view, so it can be read back from the tapped cell.
		icon.setContentDescription(websites.get(position).getUrl());
		return icon;
	}
}
