/*
 * Shows one coupon's details and lets the user obtain, copy, share or email its discount code.
 * onCreate takes the coupon from a link's last path segment or from a coup_id extra, which
 * CouponDetailTask fetches from the server before the views are filled. It can also take a
 * serialized coupVO extra, which fills the views at once. Button handlers run AsyncTasks that call
 * ServicesViva off the UI thread and update the views in onPostExecute; these tasks share coupVO,
 * discountCode and the dialog field. Coupon types other than plain virtual need a Facebook login
 * first, after which afterLogin starts DiscountTask and updateView picks the code layout from the
 * coupon type and origin. Opened from a notification for the first time, a popup lets the user
 * pick notification categories, which are stored in SessionManager.
 */
package br.com.raldeto.vivacupom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.raldeto.vivacupom.adapters.NotifCategoriesAdapter;
import br.com.raldeto.vivacupom.clicks.ClicksDetalheCupom;
import br.com.raldeto.vivacupom.json.vo.CategoryVO;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.json.vo.UserVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.BaseFacebookActivity;
import br.com.raldeto.vivacupom.util.SessionManager;
import br.com.raldeto.vivacupom.util.ShareHelper;
import br.com.raldeto.vivacupom.util.constants.Constants;
import br.com.beldelix.StringUtil;
import br.com.beldelix.Utils;
import br.com.beldelix.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CouponDetailsActivity extends BaseFacebookActivity implements
		ClicksDetalheCupom {

	private static final String TAG = "CouponDetailsActivity";
	private TextView tvStorName, tvCoupShortName, tvCoupInfo1, tvCoupInfo2,
			tvDesc, tvExpirationDate, tvRules, tvCateg,tvDetailsCateg ;
	private LinearLayout llCoupDetailsCoup, llCoupDetailsDesc,
			llCoupDetailsRules, llHeaderMenu, llProgress;
	private ImageView ivCoup, ivDetalheCupom, ivDetalheDesc, ivDetalheRegras,
			ivDesconto,ivDescCateg;
	private ImageLoader imgLoader;
	/**
	 * The running discount request, kept so onStop and onDestroy can cancel it; set by
	 * ClickObterDesconto and afterLogin.
	 */
	private AsyncTask<Void, Void, Void> discountTask;
	/**
	 * Set once the printed-coupon alert has been shown, so later updateView calls do not show it
	 * again.
	 */
	private boolean alreadyDiscount;
	private CouponVO coupVO;
	/**
	 * Code returned by DiscountTask, or the stored code when opened from My Coupons; it stays
	 * empty until then, and updateView treats empty as no code yet. EmailTask sends this value.
	 */
	private String discountCode = "";
	private DialogInterface.OnClickListener loginFacebookListener;
	private DialogInterface.OnClickListener cancelDialogListener;
	private LinearLayout llDescontoCupomEmail;
	private TextView tvDiscountCode;
	/**
	 * Holds whichever transparent popup is open, the email confirmation or the category list;
	 * onKeyUp, ClickCloseEmail and ClickNotifClose dismiss it.
	 */
	private Dialog dialog;
	
	private NotifCategoriesAdapter notifCategsAdapter;
	/**
	 * Set by each NotifCategoriesTask constructor and read by setAllChecks.
	 */
	private ListView lvNotifCategories;
	private LinearLayout llDiscountCoupCode;
	private TextView tvDiscountCoupCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_detalhe_cupom);

		// Coupon pictures load through this, showing image_default meanwhile and caching under
		// Constants.DIR_IMAGE_CACHE.
		imgLoader = new ImageLoader(this, R.drawable.image_default,
				Constants.DIR_IMAGE_CACHE, Utils.getDip(this, 100));
		initUi();

		// A link opened the screen. Its id-only coupon is filled in by CouponDetailTask, which
		// then loads the views.
		if (this.getIntent().getDataString() != null) {
			String id = this.getIntent().getData().getLastPathSegment();
			coupVO = new CouponVO();
			// Takes the last path segment, so a link ending in "/123", "/123/" or "/123?a=b" gives
			// id 123. That segment must be a decimal integer, or Integer.valueOf throws here.
			coupVO.setCoupId(Integer.valueOf(id));
			new CouponDetailTask().execute();
		} else if (this.getIntent().getStringExtra("coup_id") != null) {
			coupVO = new CouponVO();
			// The extra must hold a decimal integer string, or Integer.valueOf throws.
			coupVO.setCoupId(Integer.valueOf(this.getIntent().getStringExtra(
					"coup_id")));
			new CouponDetailTask().execute();
		} else {
			// The whole coupon came as a serialized extra, so the views load right away with no
			// server call.
			loadUi();
			initListeners();
			enableShareFromHeader();
			
			// The category popup is offered only when the screen is opened from a notification and
			// SessionManager still reports the first visit; NotifCategoriesTask clears that flag.
			if(!StringUtil.isNull(this.getIntent().getStringExtra("from")) && ((this.getIntent().getStringExtra("from")).equals(Constants.INTENT_NOTIFICATION)) 
					&& (mSessionManager.isFirstTimeOnNotification())){
				new NotifCategoriesTask().execute();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts a detail view on every resume, so returning to this screen counts again.
		new CountDetailCouponStatisticTask().execute();
	}

	private void initUi() {
		tvStorName = (TextView) findViewById(R.id.tvStorName);
		tvCoupShortName = (TextView) findViewById(R.id.tvCoupShortName);
		tvCoupInfo1 = (TextView) findViewById(R.id.tvCoupInfo1);
		tvCoupInfo2 = (TextView) findViewById(R.id.tvCoupInfo2);
		ivCoup = (ImageView) findViewById(R.id.ivCoup);
		ivDesconto = (ImageView) findViewById(R.id.ivDesconto);
		llDiscountCoupCode = (LinearLayout) findViewById(R.id.llDiscountCoupCode);
		tvDiscountCoupCode = (TextView) findViewById(R.id.tvDiscountCoupCode);
		
		llDescontoCupomEmail = (LinearLayout) findViewById(R.id.llDescontoCupomEmail);
		tvDiscountCode = (TextView) findViewById(R.id.tvDiscountCode);
		llCoupDetailsCoup = (LinearLayout) findViewById(R.id.llCoupDetailsCoup);
		llCoupDetailsDesc = (LinearLayout) findViewById(R.id.llCoupDetailsDesc);
		llCoupDetailsRules = (LinearLayout) findViewById(R.id.llCoupDetailsRules);
		ivDescCateg = (ImageView) findViewById(R.id.ivDescCateg);
		tvCateg = (TextView) findViewById(R.id.tvCateg);
		tvDetailsCateg = (TextView) findViewById(R.id.tvDetailsCateg);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvExpirationDate = (TextView) findViewById(R.id.tvExpirationDate);
		tvRules = (TextView) findViewById(R.id.tvRules);
	
		llHeaderMenu = (LinearLayout) findViewById(R.id.llHeaderMenu);
		ivDetalheCupom = (ImageView) findViewById(R.id.ivDetalheCupom);
		ivDetalheDesc = (ImageView) findViewById(R.id.ivDetalheDesc);
		ivDetalheRegras = (ImageView) findViewById(R.id.ivDetalheRegras);
		llProgress = (LinearLayout) findViewById(R.id.llProgress);

		setTypefaces(Arrays.asList(tvCoupInfo1, tvCoupInfo2, tvCoupShortName,
				tvDesc, tvCateg, tvDetailsCateg, tvDiscountCode, tvDiscountCoupCode,
				tvExpirationDate, tvRules, tvStorName));
	}

	private void loadUi() {
		// Only the serialized-extra path reaches here with coupVO unset; the link and coup_id
		// paths arrive with the server's coupon.
		if (coupVO == null) {
			coupVO = ((CouponVO) getIntent().getSerializableExtra("coupVO"));
		}
		if (coupVO != null) {
			tvStorName.setText(coupVO.getStorName());
			imgLoader.displayImage(coupVO.getCoupPicture(), ivCoup);

			String title;
			// With a short name, the title uses it and both info lines show; otherwise the full
			// name becomes the title and the info lines are hidden.
			if (!StringUtil.isNull(coupVO.getCoupShortName())) {
				title = coupVO.getCoupShortName();
				tvCoupInfo1.setVisibility(View.VISIBLE);
				tvCoupInfo2.setVisibility(View.VISIBLE);
				tvCoupInfo1.setText(coupVO.getCoupInfo1());
				tvCoupInfo2.setText(coupVO.getCoupInfo2());
			} else {
				title = coupVO.getCoupName();
				tvCoupInfo1.setVisibility(View.GONE);
				tvCoupInfo2.setVisibility(View.GONE);
			}
			tvCoupShortName.setText(title);

			ivDescCateg.setImageResource(getDescCateg(coupVO.getCateId()));
			tvDetailsCateg.setText(coupVO.getCateName());
			tvDesc.setText(coupVO.getCoupDescription());

			// The pattern uses the default locale; the line reads "Válido até" followed by a
			// zero-padded day, a zero-padded month and a four-digit year.
			SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
			tvExpirationDate.setText("Válido até " + dt.format(coupVO.getCoupEnd()));
			tvRules.setText(coupVO.getCoupRules());
		}
		
		// Coming from StoreActivity, the store shortcut is made invisible, which keeps its space
		// in the layout.
		if (!StringUtil.isNull(getIntent().getStringExtra("from"))
				&& (getIntent().getStringExtra("from").equals("StoreActivity"))) {
			findViewById(R.id.ivDetalheStore).setVisibility(View.INVISIBLE);
		}
	}

	private void initListeners() {
		// Listeners shared by the alerts that updateView and ClickObterDesconto build.
		cancelDialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		// Starts the Facebook session through the base class, then closes the alert.
		loginFacebookListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CouponDetailsActivity.this.openSession();
				dialog.cancel();
			}
		};
	}

	@Override
	public void updateView() {
		// Chooses the code area from where the screen was opened and the coupon type, checked in
		// that order. My Coupons shows the stored code, a virtual coupon with code shows its own
		// code, and a printed coupon shows an alert and the email area once a code has arrived.
		// Any other case leaves the views unchanged.
		if (coupVO != null) {
			// If the coupon comes from 'My Coupons' screen
			if ((this.getIntent().getStringExtra("from") != null)
					&& (this.getIntent().getStringExtra("from")
							.equals("ListMyCouponsActivity"))) {
				discountCode = coupVO.getColoCode();
				cupomImpresso();
			} else if (coupVO.getCotyId() == Constants.COTY_ID_CUPOM_VIRTUAL_COM_CODIGO){
				cupomVirtualComCodigo();
			} else if (coupVO.getCotyId() == Constants.COTY_ID_CUPOM_IMPRESSO
					&& !alreadyDiscount && !StringUtil.isNull(discountCode)) {
				// If showing the alert fails, the error is logged and the code is still shown
				// below.
				try {
					AlertDialog dialog = new AlertDialog.Builder(mContext)
							.setTitle("Parabéns!")
							.setMessage(
									"Seu cupom "
											+ discountCode
											+ " foi emitido e pode ser encontrado no menu lateral > Meus Cupons")
							.create();
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							cancelDialogListener);
					dialog.show();
				} catch (Exception e) {
					Log.e(TAG, "updateView(showDialog)", e);
				}

				cupomImpresso();
				// Set after the alert so a second DiscountTask result does not raise another
				// alert.
				alreadyDiscount = true;
			}
		}
	}

	private void cupomImpresso() {
		// Hides the discount button and the code-copy area, and shows the email area holding
		// discountCode.
		ivDesconto.setVisibility(View.GONE);
		llDiscountCoupCode.setVisibility(View.GONE);
		llDescontoCupomEmail.setVisibility(View.VISIBLE);
		tvDiscountCode.setText(discountCode);
	}

	private void cupomVirtualComCodigo() {
		// Shows the coupon's own code in place of the discount button; the server's discountCode
		// is not used here.
		ivDesconto.setVisibility(View.GONE);
		llDiscountCoupCode.setVisibility(View.VISIBLE);
		tvDiscountCoupCode.setText(coupVO.getCoupCode());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (discountTask != null) {
			// cancel(true) interrupts the request, and AsyncTask then runs onCancelled instead of
			// onPostExecute, which offers the discount button again.
			discountTask.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (discountTask != null) {
			// Cancelling again is harmless: AsyncTask.cancel on a finished or already cancelled
			// task just returns false.
			discountTask.cancel(true);
		}
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean ret;
    	// Back first closes an open popup; only when none is showing does the key reach the
    	// default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null && dialog.isShowing()) {
    		dialog.dismiss();
    		ret = true;
    	}else{
    		ret = super.onKeyUp(keyCode, event);	
    	}
        return ret;
    }
	
	@Override
	public void ClickCupom(View v) {
		// Shows only the coupon panel. The header background and the three tab icons mark the
		// active tab, which uses its ico_ drawable while the others use click_tab_ drawables.
		llCoupDetailsCoup.setVisibility(View.VISIBLE);
		llCoupDetailsDesc.setVisibility(View.GONE);
		llCoupDetailsRules.setVisibility(View.GONE);
		llHeaderMenu.setBackgroundResource(R.drawable.header_menu_4_1);
		ivDetalheCupom.setImageResource(R.drawable.ico_cupom);
		ivDetalheDesc.setImageResource(R.drawable.click_tab_descricao);
		ivDetalheRegras.setImageResource(R.drawable.click_tab_regras);
	}

	@Override
	public void ClickDescricao(View v) {
		// Same pattern as ClickCupom, for the description panel.
		llCoupDetailsCoup.setVisibility(View.GONE);
		llCoupDetailsDesc.setVisibility(View.VISIBLE);
		llCoupDetailsRules.setVisibility(View.GONE);
		llHeaderMenu.setBackgroundResource(R.drawable.header_menu_4_2);
		ivDetalheCupom.setImageResource(R.drawable.click_tab_cupom);
		ivDetalheDesc.setImageResource(R.drawable.ico_descricao);
		ivDetalheRegras.setImageResource(R.drawable.click_tab_regras);
	}

	@Override
	public void ClickRegras(View v) {
		// Same pattern as ClickCupom, for the rules panel.
		llCoupDetailsCoup.setVisibility(View.GONE);
		llCoupDetailsDesc.setVisibility(View.GONE);
		llCoupDetailsRules.setVisibility(View.VISIBLE);
		llHeaderMenu.setBackgroundResource(R.drawable.header_menu_4_3);
		ivDetalheCupom.setImageResource(R.drawable.click_tab_cupom);
		ivDetalheDesc.setImageResource(R.drawable.click_tab_descricao);
		ivDetalheRegras.setImageResource(R.drawable.ico_regras);
	}

	@Override
	public void ClickLoja(View v) {
		// A coupon that failed to load has no store to open.
		if (coupVO == null) return;
		Intent i = new Intent(mContext, StoreActivity.class);
		// CLEAR_TOP finishes any activities above an existing StoreActivity and brings it forward
		// instead of stacking another one.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("stor_id", coupVO.getStorId());
		startActivity(i);
	}

	@Override
	public void ClickShare(View v) {
		// Any failure, such as a null coupon, is logged and nothing is shared.
		try {
			new ShareHelper(mActivity, coupVO.getCoupName(),
					coupVO.getCoupShortName(), coupVO.getCoupName(),
					coupVO.getCoupDescription(), coupVO.getCoupInfo1(),
					coupVO.getCoupUrlViva(), coupVO.getCoupPicture(),
					coupVO.getCoupName() + " " + coupVO.getCoupInfo1() + " "
							+ coupVO.getCoupInfo2() + " "
							+ coupVO.getCoupUrlViva() + "via @examplecoupons")
					.share();
		} catch (Exception e) {
			Log.e(TAG, "ClickShare", e);
		}
	}

	@Override
	public void ClickObterDesconto(View v) {
		if (isConnected() && coupVO != null) {
			// A plain virtual coupon opens its site. Every other type needs a Facebook login
			// before the code is requested. Offline, or for a coupon that failed to load, nothing
			// happens.
			if (coupVO.getCotyId() == Constants.COTY_ID_CUPOM_VIRTUAL) {
				// Cupom Virtual, Acessar o site em uma webview
				Intent i = new Intent(this, WebViewActivity.class);
				i.putExtra("url", coupVO.getCoupCodeUrl());
				i.putExtra("storName", coupVO.getStorName());
				startActivity(i);
			} else {
				if (isLoggedIn()) {
					// Kept in discountTask so onStop can cancel it.
					discountTask = new DiscountTask().execute();
				} else {
					// Login starts the Facebook session; afterLogin then requests the code.
					AlertDialog dialog = createAlert("Obter desconto",
							"Para obter o desconto É necessário efetuar login no Facebook")
							.create();
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar",
							cancelDialogListener);
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Login",
							loginFacebookListener);
					dialog.show();
				}
			}
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void ClickObterDescontoCodigo(View v) {
		// Copies the coupon code to the clipboard, then opens its code URL in WebViewActivity.
		// Below Honeycomb only the older android.text.ClipboardManager exists, so the copy takes
		// that path; from Honeycomb up it sets a ClipData primary clip.
		if (isConnected()) {
			Intent i = new Intent(this, WebViewActivity.class);
			i.putExtra("url", coupVO.getCoupCodeUrl());
			i.putExtra("storName", coupVO.getStorName());
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
				        getSystemService(Context.CLIPBOARD_SERVICE); 
				clipboard.setText(coupVO.getCoupCode());
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
				        getSystemService(Context.CLIPBOARD_SERVICE); 
				ClipData clip = ClipData.newPlainText("Copied CoupCode", coupVO.getCoupCode());
				clipboard.setPrimaryClip(clip);
			}
			startActivity(i);
		}
	}
	
	public void ClickCloseEmail(View v){
		// Dismisses whichever popup is in dialog, so this also closes the category popup.
		if(dialog!= null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	public void ClickSendEmail(View v){
		// Sends discountCode, so it relies on a code already set by DiscountTask or taken from My
		// Coupons.
		new EmailTask().execute();
	}

	@Override
	public void beforeLogin() {
		// Shows the spinner in place of the discount button while the login runs; DiscountTask's
		// callbacks restore the button.
		llProgress.setVisibility(View.VISIBLE);
		ivDesconto.setVisibility(View.GONE);
	}

	@Override
	public void afterLogin() {
		// mFaceTask is the base class's login task; when it was cancelled, no code is requested.
		if (!mFaceTask.isCancelled()) {
			discountTask = new DiscountTask().execute();
		}
	}

	private class CouponDetailTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Shown while loading. Back cancels the task through the listener below, and touches
		 * outside the dialog are ignored.
		 */
		ProgressDialog progressDialog;

		private synchronized void getDetailCoupon() throws Exception {
			HashMap<String, String> map = new HashMap<String, String>();
				map.put("coup_id", String.valueOf(coupVO.getCoupId()));
			// Replaces the id-only coupon with the server's. If the call throws, no coupon is
			// left (see doInBackground), as with a null reply.
			coupVO = ServicesViva.getDetailCoupon(map);			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(CouponDetailsActivity.this,
					null, getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					CouponDetailTask.this.cancel(true);
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getDetailCoupon();
			} catch (Exception e) {
				// A failed load leaves no coupon, so onPostExecute loads nothing, and the handlers
				// that check coupVO do nothing.
				coupVO = null;
				Log.e(TAG, "CouponDetailTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Views, listeners and header sharing are set up only once the full coupon is here;
			// updateView then shows any code the coupon type allows.
			if (coupVO != null) {
				loadUi();
				initListeners();
				enableShareFromHeader();
				updateView();
				
				// Same first-notification check as in onCreate, for coupons fetched by id.
				if(!StringUtil.isNull(getIntent().getStringExtra("from")) && ((getIntent().getStringExtra("from")).equals(Constants.INTENT_NOTIFICATION)) 
						&& (mSessionManager.isFirstTimeOnNotification())){
					new NotifCategoriesTask().execute();
				}
			}
		}
	}
	/**
	 * Statistics call with no onPostExecute, so failures only reach the log.
	 */
	private class CountDetailCouponStatisticTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			// A null coupVO throws inside the try and is logged like a service error.
			try {
				// Count Coupon Statistic
				ServicesViva.countDetailCoupon(coupVO.getCoupId());
			} catch (Exception e) {
				Log.e(TAG, "Contabilizar Detalhe do Cupom", e);
			}
			return null;
		}

	}
	/**
	 * Requests a discount code for the coupon and account, then hands it to updateView. The
	 * spinner replaces the discount button during the call, and the button returns both on
	 * completion and on cancel.
	 */
	private class DiscountTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The account id comes from the stored user unless that id is 0, in which case it comes
		 * from mUserVO; the city comes from the stored city preference. If the call throws,
		 * discountCode keeps its previous value.
		 */
		private synchronized void loadDiscount() throws Exception {
			UserVO userDetails = getUserFromPref();
			HashMap<String, String> mapDiscount = new HashMap<String, String>();
			mapDiscount.put("coup_id", String.valueOf(coupVO.getCoupId()));
			mapDiscount.put("acco_id", (userDetails.getAccoId() != 0) ? userDetails
					.getAccoId().toString() : mUserVO.getAccoId().toString());
			mapDiscount.put("city_id", getMyCityFromPref().getId().toString());
			discountCode = ServicesViva.getDiscount(mapDiscount);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.VISIBLE);
			ivDesconto.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				loadDiscount();
			} catch (Exception e) {
				Log.e(TAG, "DiscountTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			llProgress.setVisibility(View.GONE);
			ivDesconto.setVisibility(View.VISIBLE);
			// A null reply becomes empty, so later string use never sees null and updateView finds
			// no code.
			if (discountCode == null) {
				discountCode = "";
			}
			
			updateView();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			llProgress.setVisibility(View.GONE);
			ivDesconto.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Emails discountCode to the account; the server's reply text decides the outcome.
	 */
	private class EmailTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		/**
		 * Stays empty if the call throws, which then takes the toast branch in onPostExecute.
		 */
		String ret = "";
		
		private synchronized void sendEmail() throws Exception {
			HashMap<String, String> mapDiscount = new HashMap<String, String>();
				mapDiscount.put("coup_id", String.valueOf(coupVO.getCoupId()));
				// Logged-in users send the stored user's account id; others send mUserVO's.
				mapDiscount.put("acco_id", mSessionManager.isLoggedIn()? getUserFromPref().getAccoId().toString() : mUserVO.getAccoId().toString() );
				mapDiscount.put("colo_code", discountCode);
			ret = ServicesViva.sendEmail(mapDiscount);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(CouponDetailsActivity.this,null, getString(R.string.loadig_sending_email));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					EmailTask.this.cancel(true);
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				sendEmail();
			} catch (Exception e) {
				Log.e(TAG, "EmailTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Any reply other than exactly OK is shown as a toast; OK opens the confirmation popup
			// naming the code and the account email.
			if(!ret.equals("OK")){
				showToast(ret);
			}else{
				LayoutInflater inflater = getLayoutInflater();
				View dialoglayout = inflater.inflate(R.layout.custom_message_email, null); 
				TextView tvEmailCupom = (TextView) dialoglayout.findViewById(R.id.tvEmailCupom);
				tvEmailCupom.setText("O cupom " + discountCode + " foi enviado para o email " + mSessionManager.getUser().getAccoEmail());
				
				// Kept in dialog so the back key and ClickCloseEmail can close it.
				dialog = getDialogTransparent();
				dialog.setContentView(dialoglayout);
				dialog.show();
			}
		}
	}
	public void ClickNotifClose(View v) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void ClickSelectAll(View v) {
		setAllChecks(true);
	}

	public void ClickDeselectAll(View v) {
		setAllChecks(false);
	}

	/**
	 * Clears the stored selection first, then checks or unchecks every row and, when checking,
	 * stores every category id. For ids 3, 5 and 7, true stores "3", "5" and "7", while false
	 * leaves an empty list.
	 */
	private void setAllChecks(boolean check) {
		ArrayList<String> list = new ArrayList<String>();
		mSessionManager.setStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS, list);
		
		// With no adapter set, the list reports no items, so the loop runs zero times.
		for (int i = 0; i < lvNotifCategories.getCount(); i++) {
			CategoryVO categVO = notifCategsAdapter.getItem(i);
			categVO.setChecked(check);
			list.add(String.valueOf(categVO.getCateId()));
		}
		// the adapter only exists once the categories were loaded
		if (notifCategsAdapter != null) {
			notifCategsAdapter.notifyDataSetChanged();
		}
		// Unchecking keeps the empty list written above.
		if (check) {
			mSessionManager.setStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS, list);
		}
	}
	
	/**
	 * Loads the city's categories, marks those saved before, shows them in a popup and then marks
	 * all of them as chosen. The constructor must run on the UI thread, as it inflates the popup
	 * and replaces lvNotifCategories.
	 */
	private class NotifCategoriesTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		private List<CategoryVO> categories = new ArrayList<CategoryVO>();
		/**
		 * Tapping a row flips its checkbox through the ViewHolder stored as the row's tag.
		 */
		AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				NotifCategoriesAdapter.ViewHolder holder = (NotifCategoriesAdapter.ViewHolder) view.getTag();
				holder.cbNotifCateg.setChecked(!holder.cbNotifCateg.isChecked());

			}
		};
		private View dialoglayout;
		
		public NotifCategoriesTask(){
			LayoutInflater inflater = getLayoutInflater();
			dialoglayout  = inflater.inflate(R.layout.popup_notification, null);
			lvNotifCategories = (ListView) dialoglayout.findViewById(R.id.lvNotifCategs);
			lvNotifCategories.setOnItemClickListener(itemClick);
		}

		private synchronized void loadCategories() throws Exception {
			HashMap<String, String> mapParameters = new HashMap<String, String>();
			mapParameters.put("city_id", getMyCityFromPref().getId().toString());
			// If this throws, categories stays the empty list it started as and no popup is shown;
			// a null reply is caught by the null check in onPostExecute.
			categories = ServicesViva.getCategories(mapParameters);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(CouponDetailsActivity.this,null, getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					NotifCategoriesTask.this.cancel(true);
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				loadCategories();
			} catch (Exception e) {
				Log.e(TAG, "NotifCategoriesTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Checks each category whose id is in the saved list; for example, saved "3" and "7"
			// with categories 3, 5 and 7 checks 3 and 7. Empty saved entries are skipped.
			if (categories != null && categories.size() > 0) {
				ArrayList<String> listSelected = mSessionManager.getStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS);
				for (String id : listSelected) {
					for (CategoryVO categVO : categories) {
						if (!StringUtil.isNull(id)) {
							if (id.equals(String.valueOf(categVO.getCateId()))) {
								categVO.setChecked(true);
							}
						}
					}
				}
				notifCategsAdapter = new NotifCategoriesAdapter(CouponDetailsActivity.this, categories);
				lvNotifCategories.setAdapter(notifCategsAdapter);

				dialog = getDialogTransparent();
				dialog.setContentView(dialoglayout);
				dialog.show();
			} 
			// setAllChecks(true) then checks every row and stores all ids. The flag that gates
			// this task is cleared whether or not the popup appeared.
			progressDialog.dismiss();
			setAllChecks(true);
			mSessionManager.setFirstTimeOnNotification(false);
		}
	}
}
