/*
 * Grid adapter over stores. Each cell shows the store's name and its picture through an
 * ImageLoader sized to 100 dp that shares the Constants.DIR_IMAGE_CACHE disk directory. Cells are
 * inflated once and then reused.
 */
package br.com.raldeto.vivacupom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.raldeto.vivacupom.R;
import br.com.raldeto.vivacupom.json.vo.StoreVO;
import br.com.raldeto.vivacupom.util.constants.Constants;
import br.com.beldelix.Utils;
import br.com.beldelix.image.ImageLoader;

import java.util.List;

/**
 * Grid cells of stores: the store's picture and its name.
 */
public class StoreAdapter extends BaseAdapter {

	private Context context;
	private List<StoreVO> stores;
	private ImageLoader imgLoader;

	public StoreAdapter(Context context, List<StoreVO> stores) {
		this.context = context;
		this.stores = stores;
		// This loader halves each picture while both sides stay at least this size, so the grid
		// cells get larger bitmaps than the 70 dp coupon rows.
		this.imgLoader = new ImageLoader(context, R.drawable.image_default, Constants.DIR_IMAGE_CACHE, Utils.getDip(context, 100));
	}

	@Override
	public int getCount() {
		return stores.size();
	}

	@Override
	public StoreVO getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		Integer id = stores.get(position).getStorId();
		// A store with no id falls back to its position.
		return id != null ? id : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_store, parent, false);
		}
		StoreVO store = getItem(position);
		// Called on every bind, so a reused cell drops its old picture and shows the default until
		// this store's picture arrives.
		imgLoader.displayImage(store.getStorPicture(), (ImageView) convertView.findViewById(R.id.ivCellStore));
		((TextView) convertView.findViewById(R.id.tvCellStore)).setText(store.getStorName());
		return convertView;
	}
}
