/*
 * Grid adapter over categories. Each cell is inflated from cell_category once and then reused, and
 * every bind sets the image chosen by BaseActivity.getGridCateg from the category id, plus the
 * category's name.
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
import br.com.raldeto.vivacupom.json.vo.CategoryVO;
import br.com.raldeto.vivacupom.util.BaseActivity;

import java.util.List;

/**
 * Grid cells of categories: the category's image and its name.
 */
public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private List<CategoryVO> categories;

	public CategoryAdapter(Context context, List<CategoryVO> categories) {
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public CategoryVO getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The category id doubles as the item id, so a grid click listener receives it directly.
		return categories.get(position).getCateId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are; both views are set on every call, so no earlier
		// category shows through.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_category, parent, false);
		}
		CategoryVO categ = getItem(position);
		((ImageView) convertView.findViewById(R.id.ivCellCateg)).setImageResource(BaseActivity.getGridCateg(categ.getCateId()));
		((TextView) convertView.findViewById(R.id.tvCellCateg)).setText(categ.getCateName());
		return convertView;
	}
}
