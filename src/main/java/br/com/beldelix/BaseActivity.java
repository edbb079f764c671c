/*
 * Base Activity that gives subclasses helpers to show dialogs, toasts and alerts, to check
 * connectivity and the platform version, and to open a link in an app or else the browser.
 * Subclasses must call setContentView(Context, int) before using any helper, because only that
 * call fills mContext and mActivity, and every dialog, toast and connectivity helper reads
 * mContext. Before that call those helpers get a null context. onCreate keeps the saved state in
 * mSavedInstanceState so subclasses can read it later.
 */
package br.com.beldelix;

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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class BaseActivity extends Activity {
	@SuppressWarnings("unused")
	private static final String TAG = "Base Activity";

	/**
	 * Class of the context passed to setContentView(Context, int); it stays null until that call.
	 */
	private Class currentClass;

	public Location mMyLocation;
	public Bundle mSavedInstanceState;

	public ImageView mIvLogo, mIvSearch,  mIvShare;
	public EditText mEtSearch;
	public Activity mActivity;
	public Context mContext;
	public TextView mTvHeader;
	private TextView tvCity, tvChangeCity;
	public boolean mIsSearching = false;

	protected TextView.OnEditorActionListener mSearchListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mSavedInstanceState = savedInstanceState;
	}

	/**
	 * The context must be an Activity, because the cast throws ClassCastException for any other
	 * Context.
	 */
	protected void setContentView(Context context, int layoutResID) {
		setContentView(layoutResID);
		mActivity = (Activity) context;
		mContext = context;
		currentClass = context.getClass();
	}

	// Se tiver o aplicativo instalado abre a url do aplicativo, senão pergunta se abre a url no browser
	public void showAppOrBrowser(final String urlApp, final String urlBrowser, String appName){
		// verify if intent safe 
		boolean isIntentSafe = false;
		Uri location = Uri.parse(urlApp);
		Intent appIntent = new Intent(Intent.ACTION_VIEW, location);
		PackageManager packageManager = getPackageManager();
		// An empty list means no installed activity handles the app URI, and startActivity would
		// then throw ActivityNotFoundException, so the check comes first.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(appIntent, 0);
		if (activities.size() > 0) {
		    isIntentSafe = true;
		}
		if (isIntentSafe) {
		    startActivity(appIntent);
		} else {
			// With no handler the user is asked instead: "Sim" opens urlBrowser with whatever
			// handles it, and "Nao" only dismisses the dialog.
			AlertDialog.Builder alert = createAlert("Voc\u00ea nao possui o aplicativo do " + appName, "Deseja abri-lo no browser?");
					alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlBrowser)));
						}
					});
					alert.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
		}
	}
	
	/**
	 * Builds an untitled dialog with a transparent window and leaves content and show() to the
	 * caller; requestWindowFeature has to run before content is set, so it comes first.
	 */
	public Dialog getDialogTransparent() {
		Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	protected void showAlert(final String titulo, final String mensagem) {
		final AlertDialog.Builder alerta = new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(titulo)
				.setMessage(mensagem);

		alerta.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();
	}

	/**
	 * Returns the builder without buttons so the caller can add them and call show(), as
	 * showAppOrBrowser does.
	 */
	protected AlertDialog.Builder createAlert(final String titulo, final String mensagem) {
		return new AlertDialog.Builder(mContext)
				.setMessage(mensagem).setTitle(titulo)
				.setIcon(android.R.drawable.ic_dialog_alert);

	}

	protected AlertDialog.Builder createAlert(final String titulo, final String mensagem,
			int icon) {
		return new AlertDialog.Builder(mContext)
				.setMessage(mensagem).setTitle(titulo).setIcon(icon);
	}

	/**
	 * System.gc only asks the runtime to collect and may do nothing.
	 */
	public static void GarbageCollector() {
		try {
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showToast(String string) {
		Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();

	}

	/**
	 * Takes a string resource id and resolves it with getString before showing it.
	 */
	protected void showToast(int string) {
		Toast.makeText(mContext, getString(string), Toast.LENGTH_LONG).show();

	}

	/**
	 * duration is passed straight through, either Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	protected void showToast(String string, int duration) {
		Toast.makeText(mContext, string, duration).show();
	}

	/**
	 * Delegates to Utils.checkInternet with mContext, so it also needs setContentView(Context,
	 * int) to have run.
	 */
	protected boolean isConnected() {
		return Utils.checkInternet(mContext);

	}
	public boolean isICSOrHigher() {
		// ICE_CREAM_SANDWICH is API level 14, so this is true on API 14 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	
	/**
	 * The package name is fixed in the call; a NameNotFoundException or NoSuchAlgorithmException
	 * is caught, and the method then ends with nothing logged.
	 */
	public void printHashKey(){
		// Logs the SHA hash of each app signature, Base64 encoded
		try {
		    PackageInfo info = getPackageManager().getPackageInfo(
		            "br.com.raldeto.vivacupom", 
		            PackageManager.GET_SIGNATURES);
		    for (Signature signature : info.signatures) {
		        // "SHA" is SHA-1, and a new digest per signature keeps each hash separate.
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        Log.d("TEMPTAGHASH KEY:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		        }
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {

		}

	}
}
