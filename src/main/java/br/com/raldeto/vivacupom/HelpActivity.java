/*
 * Shows one of four help panels at a time, switched by the four header click handlers. Each
 * handler sets the header background to its own drawable, makes its panel visible and hides the
 * other three, so after any click exactly one panel shows. initUi must run before any handler is
 * called, because the handlers use the views it finds.
 */
package br.com.raldeto.vivacupom;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.raldeto.vivacupom.clicks.ClicksHelpHeader;
import br.com.raldeto.vivacupom.util.BaseActivity;

public class HelpActivity extends BaseActivity implements ClicksHelpHeader {

	private static final String TAG = "HelpActivity";
	private LinearLayout llHelpHeader;
	/**
	 * The four panels. Hidden ones are set to GONE, so they take no space in the layout.
	 */
	private RelativeLayout rlHelpSobre, rlHelpTermosDeUso, rlHelpPolitica, rlHelpRegras;
	private TextView tvHelpSobre;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_help);
		initUi();
		disableBothFromHeader();
	}

	private void initUi() {
		llHelpHeader = (LinearLayout) findViewById(R.id.llHelpHeader);
		rlHelpSobre = (RelativeLayout) findViewById(R.id.rlHelpSobre);
		rlHelpTermosDeUso = (RelativeLayout) findViewById(R.id.rlHelpTermosDeUso);
		rlHelpPolitica = (RelativeLayout) findViewById(R.id.rlHelpPolitica);
		rlHelpRegras = (RelativeLayout) findViewById(R.id.rlHelpRegras);

		tvHelpSobre = (TextView) findViewById(R.id.tvHelpSobre);
		// Without this, links in this text would not respond to taps.
		tvHelpSobre.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Header drawables 4_1 to 4_4 follow the panel order: Sobre, TermosDeUso, Politica, Regras.
	 * Only the suffix and the visible panel differ between the four handlers.
	 */
	@Override
	public void ClickHelpSobre(View v) {
		llHelpHeader.setBackgroundResource(R.drawable.header_menu_4_1);
		rlHelpSobre.setVisibility(View.VISIBLE);
		rlHelpTermosDeUso.setVisibility(View.GONE);
		rlHelpPolitica.setVisibility(View.GONE);
		rlHelpRegras.setVisibility(View.GONE);
	}

	@Override
	public void ClickHelpTermosDeUso(View v) {
		llHelpHeader.setBackgroundResource(R.drawable.header_menu_4_2);
		rlHelpSobre.setVisibility(View.GONE);
		rlHelpTermosDeUso.setVisibility(View.VISIBLE);
		rlHelpPolitica.setVisibility(View.GONE);
		rlHelpRegras.setVisibility(View.GONE);
	}

	@Override
	public void ClickHelpPolitica(View v) {
		llHelpHeader.setBackgroundResource(R.drawable.header_menu_4_3);
		rlHelpSobre.setVisibility(View.GONE);
		rlHelpTermosDeUso.setVisibility(View.GONE);
		rlHelpPolitica.setVisibility(View.VISIBLE);
		rlHelpRegras.setVisibility(View.GONE);
	}

	@Override
	public void ClickHelpRegras(View v) {
		llHelpHeader.setBackgroundResource(R.drawable.header_menu_4_4);
		rlHelpSobre.setVisibility(View.GONE);
		rlHelpTermosDeUso.setVisibility(View.GONE);
		rlHelpPolitica.setVisibility(View.GONE);
		rlHelpRegras.setVisibility(View.VISIBLE);
	}
}
