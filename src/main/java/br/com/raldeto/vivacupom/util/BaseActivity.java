/*
 * Base screen for the app's activities: it adds a sliding side menu, a header that shows either
 * the logo or a title with an inline search field, session-backed city and user lookups, analytics
 * start and stop, dialog and toast helpers, and menu navigation. Subclasses are expected to call
 * setContentView(Context, int), which stores mContext, mActivity and currentClass and then builds
 * the menu and header; most helpers here depend on those fields. The search state lives in
 * mIsSearching and is shared by ClickSearch, onKeyUp and the editor listener, each of which shows
 * or hides the field and swaps the search icon.
 */
package br.com.raldeto.vivacupom.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.raldeto.vivacupom.CategoriesActivity;
import br.com.raldeto.vivacupom.ChangeCityActivity;
import br.com.raldeto.vivacupom.ConfigActivity;
import br.com.raldeto.vivacupom.HomeActivity;
import br.com.raldeto.vivacupom.MyCouponsActivity;
import br.com.raldeto.vivacupom.NovosActivity;
import br.com.raldeto.vivacupom.ProximosActivity;
import br.com.raldeto.vivacupom.R;
import br.com.raldeto.vivacupom.SearchActivity;
import br.com.raldeto.vivacupom.StoresActivity;
import br.com.raldeto.vivacupom.TutorialActivity;
import br.com.raldeto.vivacupom.clicks.ClicksHeader;
import br.com.raldeto.vivacupom.clicks.ClicksMenu;
import br.com.raldeto.vivacupom.json.vo.CityVO;
import br.com.raldeto.vivacupom.json.vo.UserVO;
import br.com.raldeto.vivacupom.service.MyApp;
import br.com.raldeto.vivacupom.util.constants.Constants;
import br.com.beldelix.StringUtil;
import br.com.beldelix.Utils;

import com.google.analytics.tracking.android.EasyTracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BaseActivity extends SlidingFragmentActivity 
implements ClicksHeader, ClicksMenu {

	private static final String TAG = "Base Activity";
	public EditText mEtSearch;
	public ImageView mIvLogo;
	public ImageView mIvSearch;
	public ImageView mIvShare;
	public TextView mTvHeader;
	/**
	 * Filled by refreshMyApp from the application's location; when the application has none, the
	 * earlier value is kept.
	 */
	public Location mMyLocation;
	public SessionManager mSessionManager;
	public MyApp mMyApp;
	public Context mContext;
	public Activity mActivity;
	/**
	 * True while the search field replaces the logo or header text; ClickSearch, onKeyUp and the
	 * search listener each flip or reset it.
	 */
	public boolean mIsSearching = false;
	public Bundle mSavedInstanceState;
	public SlidingMenu mSlidingMenu;
	protected CityVO mMyCity;

	/**
	 * Runtime class of the subclass, captured in setContentView(Context, int); it decides whether
	 * closing the search restores the logo (HomeActivity) or the header text.
	 */
	private Class currentClass;
	protected TextView.OnEditorActionListener mSearchListener;
	
	/**
	 * Every navigation through this activity first closes an open side menu. mSlidingMenu is only
	 * assigned in initiateSliding, so this depends on setContentView(Context, int) having run.
	 */
	@Override
	public void startActivity(Intent intent) {
		if (mSlidingMenu.isMenuShowing()) {
			toggle();
		}
		super.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Session data and the saved city are read here, before any view exists; the header views
		// are bound later in setContentView(Context, int).
		super.onCreate(savedInstanceState);
		mSavedInstanceState = savedInstanceState;
		mMyApp = (MyApp) getApplicationContext();
		mSessionManager = SessionManager.newInstance(this);
		mMyCity = mSessionManager.getMyCity();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// mContext and mActivity are only set in setContentView(Context, int), so that call
			// has to come before onStart for the tracker to receive this activity; any failure is
			// logged, not thrown.
			EasyTracker.getInstance(mContext).activityStart(mActivity);
		} catch (Exception e) {
			Log.e(TAG, "onStart()", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The city is read again on each resume, so a city chosen on another screen, such as
		// ChangeCityActivity, is picked up when the user comes back.
		mMyApp = (MyApp)getApplicationContext();
		mSessionManager = SessionManager.newInstance(this);
		mMyCity = mSessionManager.getMyCity();
		
		setTypefaces(Arrays.asList((TextView)findViewById(R.id.tvNoConnection)));
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			EasyTracker.getInstance(mContext).activityStop(mActivity);
		} catch (Exception e) {
			Log.e(TAG, "onStop()", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens or closes the side menu and consumes the event; all other
		// keys go to the default handling.
		boolean handled=false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggle();
			handled=true;
		} else {
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back closes an open menu first. Otherwise, while searching, any key release hides the
		// search field, brings back the logo (home) or the header text and clears mIsSearching.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			showContent();
			consumed = true;
		} else if(mIsSearching) {
			if (currentClass.equals(HomeActivity.class)) {
				mIvLogo.setVisibility(View.VISIBLE);
			} else {
				mTvHeader.setVisibility(View.VISIBLE);
			}
			mEtSearch.setVisibility(View.GONE);
			mEtSearch.clearFocus();
			mEtSearch.clearComposingText();
			mIvSearch.setImageResource(R.drawable.lupa);
			// This branch only runs while mIsSearching is true, so the flip always sets it to
			// false.
			mIsSearching = !mIsSearching;
			consumed = true;
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}

	/**
	 * Sets the layout and initializes the sliding menu, header and search of the Base Activity.
	 * @param context
	 * @param layoutResID
	 */
	protected void setContentView(Context context, int layoutResID) {
		// The layout must be inflated first, because the steps below look up views in it; mContext
		// and mActivity must be set before refreshMyApp and the header setup, which both use them.
		setContentView(layoutResID);
		mActivity = (Activity) context;
		mContext = context;
		currentClass = context.getClass();
		
		refreshMyApp();
		initiateSliding();
		initiateViewForSearchAndTitles();
	}
	
	private void initiateViewForSearchAndTitles() {
		try {
			mIvLogo =  (ImageView) mActivity.findViewById(R.id.ivLogo);
			mTvHeader = (TextView) mActivity.findViewById(R.id.tvHeader);
			mIvSearch = (ImageView) mActivity.findViewById(R.id.ivSearch);
			mIvShare = (ImageView) mActivity.findViewById(R.id.ivShare);
			mEtSearch = (EditText) mActivity.findViewById(R.id.etSearch);
			
			// A class with no entry in Constants.getTitles() falls back to the home title, and the
			// home title never replaces the logo: HomeActivity and unmapped screens keep the logo,
			// while a mapped screen such as a store list gets its title in mTvHeader. Any
			// exception in this method is logged and the rest of the header setup is skipped.
			Integer resTitle = getTitle(mContext.getClass());
			String title = getString(resTitle != null ? resTitle : R.string.title_activity_home);
			
			if (!StringUtil.isNull(title) && !title.equals(getString(R.string.title_activity_home))) {
				setTextHeader(title);
			}
			
			// Built once here but attached to mEtSearch only when ClickSearch opens the field.
			// Only the keyboard's search action is handled and consumed: if StringUtil.isNull does
			// not reject the field, SearchActivity starts with the typed text as "keyword" and the
			// header returns to its closed state with the field emptied; otherwise a toast asks
			// for a word.
			mSearchListener = new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean result = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						if (!StringUtil.isNull(mEtSearch)) {
							Intent i = new Intent(mContext,SearchActivity.class);
							i.putExtra("keyword", mEtSearch.getText().toString());
							startActivity(i);
							
							if (currentClass.equals(HomeActivity.class)) {
								mIvLogo.setVisibility(View.VISIBLE);
							} else {
								mTvHeader.setVisibility(View.VISIBLE);
							}

							mEtSearch.setVisibility(View.GONE);
							mEtSearch.clearFocus();
							mEtSearch.setText("");
							mIvSearch.setImageResource(R.drawable.lupa);
							mIsSearching = false;
						} else {
							showToast("Digite uma palavra a ser pesquisada");
						}
						result = true;
					}
					return result;
				}
			};
			
			// The soft keyboard follows focus, so requestFocus in ClickSearch brings it up and
			// clearFocus in the closing paths hides it.
			mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                	if (hasFocus) {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(mEtSearch, InputMethodManager.SHOW_IMPLICIT);
					} else {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
					}
                }
            });
		} catch (Exception e) {
			Log.e(TAG, "initiateViewForSearchAndTitles()", e);
		}
	}

	private void initiateSliding() {
		try {
			// The menu_behind layout becomes the view revealed under the sliding content.
			setBehindContentView(R.layout.menu_behind);
			mSlidingMenu = getSlidingMenu();
			mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			mSlidingMenu.setShadowDrawable(R.drawable.shadow);
			mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			mSlidingMenu.setFadeDegree(0.35f);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			
			SlidingMenu.CanvasTransformer mTransformer = new SlidingMenu.CanvasTransformer(){
			    @Override
			    public void transformCanvas(Canvas canvas, float percentOpen) {
			        // The menu view grows from 75% to full size as it opens: percentOpen 0 gives
			        // 0.75, 0.5 gives 0.875 and 1 gives 1.0, scaled about the canvas centre.
			        float scale = (float) (percentOpen*0.25 + 0.75);
			        canvas.scale(scale, scale, canvas.getWidth()/2, canvas.getHeight()/2);
			    }
			};
			
			// A scroll scale of 0 keeps the behind view from sliding, so the canvas zoom above is
			// its only motion.
			mSlidingMenu.setBehindScrollScale(0.0f);
			mSlidingMenu.setBehindCanvasTransformer(mTransformer);
			setSlidingActionBarEnabled(true);
		} catch (Exception e) {
			Log.e(TAG, "initiateSliding()", e);
		}
	}
	
	/**
	 * These four methods pass straight through to SessionManager; mSessionManager is first set in
	 * onCreate.
	 */
	public CityVO getMyCityFromPref() {
		return mSessionManager.getMyCity();
	}

	public UserVO getUserFromPref() {
		return mSessionManager.getUser();
	}

	public void clearPrefSession() {
		mSessionManager.clearSession();
	}

	public boolean isLoggedIn() {
		return mSessionManager.isLoggedIn();
	}
	
	public void showAppOrBrowser(final String urlApp, final String urlBrowser,final String appName) {
		boolean isIntentSafe = false;
		
		Uri location = Uri.parse(urlApp);
		Intent appIntent = new Intent(Intent.ACTION_VIEW, location);
		
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(appIntent, 0);
		// Any activity that can handle the app URI is enough to launch it; with none, the user is
		// asked whether to open urlBrowser instead.
		if(activities.size()>0) {
		    isIntentSafe = true;
		}

		if(isIntentSafe) {
			startActivity(appIntent);
		} else {
			AlertDialog.Builder alert = createAlert("Você nao possui o aplicativo do "+appName, "Deseja abri-lo no browser?");
			alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(urlBrowser));
					startActivity(i);
				}
			})
			.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
				// An empty handler, so "Nao" only closes the dialog.
				public void onClick(DialogInterface dialog, int which) {}
			}).show();
		}
	}
	
	public Dialog getDialogTransparent() {
		// Built on mContext, so it needs setContentView(Context, int) to have run; the caller
		// supplies the content and shows it.
		Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent background, so only the dialog's own content is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
	/**
	 * Mostra um dialog de alerta simples.
	 * @param titulo
	 * @param mensagem
	 */
	protected void showAlert(String titulo, String mensagem) {
		AlertDialog.Builder alerta = new AlertDialog.Builder(mContext)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(titulo)
		.setMessage(mensagem);

		// The Ok button has no action and only closes the alert.
		alerta.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {}
		}).show();
	}

	/**
	 * Cria um AlertDialog pré-moldado. Para poder customizá-lo basta um set<forQualquerCoisa> após criá-lo
	 * @param titulo
	 * @param mensagem
	 * @return AlertDialog.Builder pronto para .show()
	 */
	protected AlertDialog.Builder createAlert(String titulo, String mensagem) {
		// The builder is returned unshown, so callers can add buttons before calling show(), as
		// showAppOrBrowser does.
		return new AlertDialog.Builder(mContext)
		.setMessage(mensagem)
		.setTitle(titulo)
		.setIcon(android.R.drawable.ic_dialog_alert);
	}

	/**
	 * Cria um AlertDialog pré-moldado. Para poder customizá-lo basta um set<forQualquerCoisa> após criá-lo
	 * @param titulo
	 * @param mensagem
	 * @return AlertDialog.Builder pronto para .show()
	 */
	protected AlertDialog.Builder createAlert(String titulo, String mensagem, int icon) {
		return new AlertDialog.Builder(mContext)
		.setMessage(mensagem)
		.setTitle(titulo)
		.setIcon(icon);
	}

	/**
	 * Garbage collector
	 */
	public static void GarbageCollector() {
		try {
			// System.gc() is only a request to the runtime; collection is not guaranteed.
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showToast(String message) {
		// Every overload uses mContext; the first two always show a long toast, and the third
		// takes a Toast duration from the caller.
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}
	
	protected void showToast(int resourceMessage) {
		Toast.makeText(mContext, getString(resourceMessage), Toast.LENGTH_LONG).show();
	}

	protected void showToast(String message, int duration) {
		Toast.makeText(mContext, message, duration).show();
	}
	
	protected boolean isConnected() {
		// The banner llNoConnection is shown when offline and hidden otherwise; if the view lookup
		// fails the error is logged and the connectivity result is still returned.
		boolean isConnected = Utils.checkInternet(mContext);
		try	{
			if(!isConnected) {
				findViewById(R.id.llNoConnection).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.llNoConnection).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, "isConnected()", e);
		}
		return isConnected;
	}

	protected Animation initAnimLeftIn() {
		// Each of these eight helpers loads a fresh Animation from its slide resource, so callers
		// can start them independently.
		return AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
	}

	protected Animation initAnimLeftOut() {
		return AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
	}

	protected Animation initAnimRightIn() {
		return AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
	}

	protected Animation initAnimRightOut() {
		return AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
	}

	protected Animation initAnimUpIn() {
		return AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
	}

	protected Animation initAnimUpOut() {
		return AnimationUtils.loadAnimation(this, R.anim.slide_up_out);
	}

	protected Animation initAnimDownIn() {
		return AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
	}

	protected Animation initAnimDownOut() {
		return AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
	}

	private void refreshMyApp() {
		// Reads the city through a new SessionManager for mContext rather than mSessionManager.
		mMyCity = SessionManager.newInstance(mContext).getMyCity();
		if (mMyApp.getMyLocation() != null) {
			mMyLocation = mMyApp.getMyLocation();
		}
	}

	protected void enableShareFromHeader() {
		// Swaps the header's search icon for the share icon, disabling the one that is hidden.
		mIvSearch.setEnabled(false);
		mIvSearch.setVisibility(View.GONE);
		mIvShare.setEnabled(true);
		mIvShare.setVisibility(View.VISIBLE);
	}
	
	protected void disableBothFromHeader() {
		final LinearLayout llShareSearch = (LinearLayout) findViewById(R.id.llShareSearch);
		llShareSearch.setEnabled(false);
		// INVISIBLE rather than GONE keeps the container's space in the header layout, so the
		// other header items do not shift.
		llShareSearch.setVisibility(View.INVISIBLE);
	}
	
	protected Integer getTitle(Class typeOfClass) {
		// Returns null when the class has no title entry; initiateViewForSearchAndTitles handles
		// that case.
		return Constants.getTitles().get(typeOfClass);
	}
	
	protected int getPinCateg(int cateId) {
		// An id with no entry in the map falls back to the "diversos" pin, so callers always get a
		// drawable id; getGridCateg, getRowCateg and getDescCateg follow the same pattern with
		// their own maps and fallbacks.
		HashMap<Integer, Integer> categories = Constants.getPinCategories();

		Integer ret = categories.get(cateId);
		
		if (ret == null) {
			ret = R.drawable.pin_diversos;
		}
		
		return ret;
	}
	
	public static int getGridCateg(int cateId) {
		HashMap<Integer, Integer> categories = Constants.getGridCategories();
		Integer ret = categories.get(cateId);
				
		if (ret == null) {
			ret = R.drawable.click_cat_diversos;
		}
		
		return ret;
	}
	
	public static int getRowCateg(int cateId) {
		HashMap<Integer, Integer> categories = Constants.getRowCategories();
		Integer ret = categories.get(cateId);
		
		if (ret == null) {
			ret = R.drawable.click_coup_row_diversos;
		}
		
		return ret;
	}
	
	protected int getDescCateg(int cateId) {
		HashMap<Integer, Integer> categories = Constants.getDescCategories();
		Integer ret = categories.get(cateId);
		
		if (ret == null) {
			ret = R.drawable.desc_diversos;
		}
		
		return ret;
	}
	
	public void setTextHeader(String text) {
		// Hiding the logo first keeps only one of logo and title on screen.
		mIvLogo.setVisibility(View.GONE);
		mTvHeader.setVisibility(View.VISIBLE);
		mTvHeader.setText(text);
	}
	
	public void setTypefaces(List<TextView> tvs) {
	}
	
	public void initCityBehavior(CityVO city) {
		// Fills the shared tvCity and tvChangeCity fields from the current layout; the city shown
		// is the one passed in, not the session's.
		tvCity = (TextView)findViewById(R.id.tvCity);
		tvChangeCity = (TextView)findViewById(R.id.tvChangeCity);

		// The city shown is the one given, as name followed by the state code in parentheses,
		// e.g. "Campinas (SP)".
		tvCity.setText(city.getName()+" ("+city.getUf()+")");

		tvChangeCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ChangeCityActivity.class));
			}
		});
	}
	
	public void initCityBehavior() {
		tvCity = (TextView)findViewById(R.id.tvCity);
		tvChangeCity = (TextView)findViewById(R.id.tvChangeCity);
		
		// This variant shows the session's saved city instead of a given one; the change link
		// works the same in both.
		CityVO myCity = SessionManager.newInstance(mContext).getMyCity();
		tvCity.setText(myCity.getName()+" ("+myCity.getUf()+")");
		
		tvChangeCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ChangeCityActivity.class));
			}
		});
	}
	
	/**
	 * Set by either initCityBehavior overload; they stay null until one of them runs.
	 */
	private TextView tvCity, tvChangeCity;

	public boolean isICSOrHigher() {
		// ICE_CREAM_SANDWICH is API level 14, so this is true on that release and newer.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	public void printHashKey() {
		try {
			// Each signing certificate of the package is hashed with MessageDigest "SHA" (SHA-1)
			// and logged as Base64 at debug level; a lookup or digest failure produces no output.
			PackageInfo info = getPackageManager().getPackageInfo("br.com.raldeto.vivacupom", PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("TEMPTAGHASH KEY:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {
		}
	}

	/* *************
	 * Menu
	 * *************
	 */
	
	@Override
	public void ClickMenuBehind(View v) {
		// The menu button in the header opens or closes the side menu, as the menu key does.
		toggle();
	}
	
	@Override
	public void ClickSearch(View v) {
		// Closing keeps the typed text but clears any composing text, unlike the search listener,
		// which empties the field after a search.
		if(mIsSearching) {
			if (currentClass.equals(HomeActivity.class)) {
				mIvLogo.setVisibility(View.VISIBLE);
			} else {
				mTvHeader.setVisibility(View.VISIBLE);
			}
			
			mEtSearch.setVisibility(View.GONE);
			mEtSearch.clearFocus();
			mEtSearch.clearComposingText();
			mIvSearch.setImageResource(R.drawable.lupa);
		} else {
			// Opening hides both the logo and the title; requestFocus brings up the keyboard
			// through the focus listener, and the icon turns into the close mark.
			mIvLogo.setVisibility(View.GONE);
			mTvHeader.setVisibility(View.GONE);
			mEtSearch.setVisibility(View.VISIBLE);
			mEtSearch.requestFocus();
			mEtSearch.setOnEditorActionListener(mSearchListener);
			mIvSearch.setImageResource(R.drawable.x);
		}
		
		mIsSearching = !mIsSearching;
	}
	
	@Override
	public void ClickShare(View v) {
	}
	
	@Override
	public void ClickMenuPopulares(View v) {
		// Each menu item starts its screen with FLAG_ACTIVITY_CLEAR_TOP, which removes any
		// activities above an existing instance of it in the task, and then finishes the current
		// one, so screens do not pile up; the overridden startActivity closes the side menu first.
		final Intent i = new Intent(mContext,HomeActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void ClickMenuProximos(View v) {
		final Intent i = new Intent(mContext,ProximosActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void ClickMenuNovos(View v) {
		final Intent i = new Intent(mContext,NovosActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void ClickMenuCategorias(View v) {
		final Intent i = new Intent(mContext,CategoriesActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void ClickMenuLojas(View v) {
		final Intent i = new Intent(mContext,StoresActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	@Override
	public void ClickMenuMeusCupons(View v) {
		final Intent i = new Intent(mContext,MyCouponsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
    }
	
	@Override
	public void ClickMenuConfig(View v) {
		final Intent i = new Intent(mContext,ConfigActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void ClickMenuTutorial(View v) {
		final Intent i = new Intent(mContext,TutorialActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
