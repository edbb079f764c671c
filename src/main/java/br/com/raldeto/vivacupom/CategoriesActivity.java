/*
 * Shows the categories for the session's city as a grid and opens a category's coupon list when a
 * cell is tapped. onCreate wires the grid and, when online, starts GridTask. GridTask fetches the
 * categories on a background thread, then in onPostExecute builds the adapter and sizes the
 * columns with calculateGridView. The categories and adapter fields are shared by the task and the
 * click listener. onRestart relaunches the activity when the session's city no longer matches
 * mMyCity.
 */
package br.com.raldeto.vivacupom;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import br.com.raldeto.vivacupom.adapters.CategoryAdapter;
import br.com.raldeto.vivacupom.json.vo.CategoryVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.BaseActivity;
import br.com.raldeto.vivacupom.util.SessionManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class CategoriesActivity extends BaseActivity {
	private static final String TAG = "CategoriesActivity";
	private GridView gvCategory;
	private List<CategoryVO> categories;
	private CategoryAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_categories);
		initUi();
		initListeners();
		initCityBehavior();
		disableBothFromHeader();

		if (isConnected()) {
			new GridTask().execute();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Compares city names so a city changed elsewhere, for example in ChangeCityActivity, is
		// noticed on return. On a mismatch the activity's own intent is started again with
		// CLEAR_TOP and NEW_TASK.
		if (mMyCity != null) {
			if (!mMyCity.getName().equals(
					SessionManager.newInstance(mContext).getMyCity().getName())) {
				Intent i = getIntent();
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
	}

	private void initUi() {
		gvCategory = (GridView) findViewById(R.id.gvCategory);
	}

	private void initListeners() {
		gvCategory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The adapter is created only after GridTask returns a non-empty list, so there
				// are cells to tap only once it exists.
				CategoryVO categ = adapter.getItem(pos);
				Intent i = new Intent(CategoriesActivity.this,
						CategoryActivity.class);
				i.putExtra("categVO", categ);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
	}

	/**
	 * 
	 * @param gv
	 * @param marginGrid
	 *            soma com left e right
	 * @param marginItem
	 *            soma a esquerda
	 */
	@SuppressLint("NewApi")
	public void calculateGridView(GridView gv, int marginGrid, int marginItem) {
		// Scrolls to the top, then sizes the cells. The icon width is the grid width less the item
		// margin, capped at getMaxSize(), and each column is that icon width plus the item margin.
		int maxSize = getMaxSize();
		gv.scrollTo(0, 0);

		// marginGrid is taken off both sides. For example, a 720 px grid with marginGrid 10 leaves
		// 700 px.
		int gridWidth = gv.getWidth() - (marginGrid * 2);

		int iconWidth = gridWidth - marginItem;
		if (iconWidth > maxSize) {
			iconWidth = maxSize;
		}
		// Column count is grid width divided by icon width, rounded up, and never below 3. For
		// example, a 720 px width with 240 px icons gives 3 columns, an 800 px one ceil(3.33) = 4.
		int numColumns = (int) Math.round(Math.ceil((double) gridWidth / iconWidth));
		gv.setColumnWidth(iconWidth + marginItem);

		if (numColumns < 3) {
			numColumns = 3;
		}
		gv.setNumColumns(numColumns);
	}

	/**
	 * Reads screenLayout by reflection and returns 190 dp on an extra-large screen, else 160 dp,
	 * converted to pixels. At density 2.0, 160 dp gives 320 px. If reflection throws, the raw
	 * default of 250 px is returned.
	 */
	private int getMaxSize() {
		int maxSize = 250;
		try {
			Field field = getResources().getConfiguration().getClass()
					.getDeclaredField("screenLayout");
			maxSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					((((field.getInt(getResources().getConfiguration())) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? 190
							: 160), getResources().getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxSize;
	}

	private class GridTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;

		private synchronized void loadGrid() throws Exception {
			HashMap<String, String> mapParameters = new HashMap<String, String>();
			// Requests categories only for the city stored in preferences.
			mapParameters.put("city_id", getMyCityFromPref()
					.getId().toString());
			// Written on the background thread and read by onPostExecute on the UI thread.
			categories = ServicesViva.getCategories(mapParameters);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(CategoriesActivity.this, null,
					getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
			// Back cancels the task via cancel(true). AsyncTask then calls onCancelled instead of
			// onPostExecute, so the grid is not filled.
			progressDialog.setCancelable(true);
			OnCancelListener cancelListener = new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Failures are only logged, so categories keeps its previous value, null on the
				// first run, and onPostExecute shows nothing.
				loadGrid();
			} catch (Exception e) {
				Log.e(TAG, "GridTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if ((categories != null) && (categories.size() > 0)) {
				adapter = new CategoryAdapter(CategoriesActivity.this,
						categories);
				gvCategory.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Margins of 0 make each column exactly the icon width.
				calculateGridView(gvCategory, 0, 0);
			}
			// Dismissed in every outcome, including an empty or failed load.
			progressDialog.dismiss();

		}

	}
}
