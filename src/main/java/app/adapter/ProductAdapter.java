package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.GiftsProduct;

import java.util.List;

/**
 * 我的服务: each package the user holds, with uses left and expiry. accountType is taken as the screen passes it;
 * nothing in the code tells what it would change here.
 */
public class ProductAdapter extends BaseAdapter {

	private final List<GiftsProduct> products;
	private final LayoutInflater inflater;

	public ProductAdapter(Context context, List<GiftsProduct> products, int accountType) {
		this.products = products;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int i) {
		return products.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.item_product, parent, false);
		GiftsProduct product = products.get(i);
		((TextView) view.findViewById(R.id.item_product_name)).setText(product.getPackageName());
		((TextView) view.findViewById(R.id.item_product_count))
				.setText("剩余" + product.getRemainCount() + "/" + product.getTotalCount() + "次");
		((TextView) view.findViewById(R.id.item_product_expiry)).setText("有效期至：" + product.getExpiryDate());
		return view;
	}
}
