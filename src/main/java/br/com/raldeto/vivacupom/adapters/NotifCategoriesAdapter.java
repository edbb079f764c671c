/*
 * Each row binds a category's name and checked flag, and the checkbox listener keeps that flag in
 * step with the saved id list. The listener reads the list first, then only adds an id that is
 * missing or removes one that is present, so the list never gets duplicates. The flag lives on the
 * CategoryVO objects, so it survives row recycling and scrolling.
 */
package br.com.raldeto.vivacupom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.raldeto.vivacupom.R;
import br.com.raldeto.vivacupom.json.vo.CategoryVO;
import br.com.raldeto.vivacupom.util.SessionManager;

import java.util.List;

/**
 * Category rows with a check each. The row's tag is its ViewHolder, so the screens toggle the
 * check through it; a change sets the category's flag and adds or removes its id in the
 * session's "list_notification_categories".
 */
public class NotifCategoriesAdapter extends BaseAdapter {

	private Context context;
	private List<CategoryVO> categories;
	private SessionManager mSessionManager;

	public NotifCategoriesAdapter(Context context, List<CategoryVO> categories) {
		this.context = context;
		this.categories = categories;
		// This preference store is read and written by every row's listener.
		this.mSessionManager = SessionManager.newInstance(context);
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
		return categories.get(position).getCateId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_notif_category, parent, false);
			holder = new ViewHolder();
			holder.tvNotifCateg = (TextView) convertView.findViewById(R.id.tvNotifCateg);
			holder.cbNotifCateg = (CheckBox) convertView.findViewById(R.id.cbNotifCateg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the listener captures this row's category; a recycled row gets a fresh listener
		// bound to its new category.
		final CategoryVO categ = getItem(position);
		holder.tvNotifCateg.setText(categ.getCateName());
		// The listener is dropped while a recycled row takes this category's state.
		holder.cbNotifCateg.setOnCheckedChangeListener(null);
		// setChecked fires the current listener; if the previous category's listener were still
		// attached, that category's flag and saved id would flip.
		holder.cbNotifCateg.setChecked(categ.isChecked());
		holder.cbNotifCateg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				categ.setChecked(isChecked);
				// Ids are stored as decimal strings, so category 7 is kept as "7", and the
				// contains check compares those strings.
				String id = String.valueOf(categ.getCateId());
				boolean saved = mSessionManager.getStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS).contains(id);
				// Checking an id already saved, or unchecking one that is absent, leaves the
				// session unchanged.
				if (isChecked && !saved) {
					mSessionManager.addStringToArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS, id);
				} else if (!isChecked && saved) {
					mSessionManager.removeStringFromArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS, id);
				}
			}
		});
		return convertView;
	}

	/**
	 * Public so screens that hold a row view can reach its checkbox through the tag.
	 */
	public static class ViewHolder {
		public TextView tvNotifCateg;
		public CheckBox cbNotifCateg;
	}
}
