/*
 * Base activity for paged lists. onCreate inflates one footer holding a loading indicator and a
 * message, the show methods switch between the two, and setListAdapter attaches that footer to a
 * list. The footer methods need onCreate to have run first, because they use the views it looks
 * up.
 */
package br.com.raldeto.vivacupom.util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.raldeto.vivacupom.R;

public class LazyListActivity extends BaseActivity {

    public boolean mFinishLoading;

    private View mFooterView;
    private LinearLayout mLlFooterLoading;
    private TextView mTvNoConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	LayoutInflater lInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	mFooterView = lInflater.inflate(R.layout.footer_load_list, null, false);
	mLlFooterLoading = (LinearLayout) mFooterView.findViewById(R.id.llFooterLoading);
	mTvNoConnection = (TextView) mFooterView.findViewById(R.id.tvFooterNoConnection);
    }

    @Override
    protected void setContentView(Context context, int layoutResID) {
	super.setContentView(context, layoutResID);
    }

    public void showFooterLoading() {
	mLlFooterLoading.setVisibility(View.VISIBLE);
	mTvNoConnection.setVisibility(View.GONE);
    }

    public void showFooterNoConnection() {
	mLlFooterLoading.setVisibility(View.GONE);
	mTvNoConnection.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the footer in its message state before setting the text, so the loading indicator is
     * hidden while the text shows.
     */
    public void changeFooterText(String text) {
	showFooterNoConnection();
	mTvNoConnection.setText(text);
    }

    public void setListAdapter(ListView lv, BaseAdapter adapter) {
	// The footer is added before the adapter, an order older Android versions require, and it is
	// passed as not selectable.
	lv.addFooterView(mFooterView, "", false);
	lv.setAdapter(adapter);
    }

}
