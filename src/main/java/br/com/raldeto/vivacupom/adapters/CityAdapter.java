/*
 * allCities holds a copy of the given list, and cities is what the list shows: that same list at
 * first, then the latest filter result. CityFilter matches against allCities in performFiltering,
 * and publishResults swaps cities and refreshes the list. normalize puts both the typed text and
 * the city names in one form before comparing.
 */
package br.com.raldeto.vivacupom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.raldeto.vivacupom.R;
import br.com.raldeto.vivacupom.json.vo.CityVO;
import br.com.beldelix.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * City rows; getFilter() keeps the cities whose name contains the typed text, ignoring case and
 * accents ("sao" finds "São Paulo").
 */
public class CityAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private List<CityVO> allCities;
	private List<CityVO> cities;
	private Filter filter;

	public CityAdapter(Context context, List<CityVO> cities) {
		this.context = context;
		// Copied, so later changes to the caller's list do not change what filtering searches.
		this.allCities = new ArrayList<CityVO>(cities);
		this.cities = this.allCities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public CityVO getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		Integer id = cities.get(position).getId();
		// A city with no id falls back to its position in the current, possibly filtered, list.
		return id != null ? id : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_city, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvRowCity)).setText(getItem(position).toString());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new CityFilter();
		}
		return filter;
	}

	private static String normalize(CharSequence text) {
		// Accents are removed, then the text is lowercased and trimmed, so "  São Paulo " becomes
		// "sao paulo"; the typed text gets the same steps, so "SAO" matches it.
		return StringUtil.removeAccents(text.toString()).toLowerCase(Locale.getDefault()).trim();
	}

	private class CityFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<CityVO> result;
			if (constraint == null || StringUtil.isNull(constraint.toString())) {
				// Blank input restores the whole list, the allCities object itself rather than a
				// copy.
				result = allCities;
			} else {
				String typed = normalize(constraint);
				result = new ArrayList<CityVO>();
				for (CityVO city : allCities) {
					// Cities without a name never match non-blank text.
					if (city.getName() != null && normalize(city.getName()).contains(typed)) {
						result.add(city);
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Swapped here in publishResults, so getCount and getView always see the complete
			// result of a filter pass.
			cities = (List<CityVO>) results.values;
			notifyDataSetChanged();
		}
	}
}
