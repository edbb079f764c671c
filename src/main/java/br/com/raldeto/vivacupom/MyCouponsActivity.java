/*
 * Shows the user's coupon counts for types 1, 2 and 3 with the Facebook picture and name, and
 * opens the matching list on a tap. updateView hides the login prompt when logged in and, until
 * counts have loaded, runs MyCouponsTask, which fetches the counts for the stored account into
 * list; its onPostExecute fills the three counters and enables their panels. executeMeRequest,
 * when the session is open, shows the login dialog, fetches the Graph user and starts
 * FaceLoginVivaCupomTask with its id, email and name. The Click methods read list, so they rely on
 * MyCouponsTask having stored it.
 */
package br.com.raldeto.vivacupom;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.raldeto.vivacupom.clicks.ClicksMyCoupons;
import br.com.raldeto.vivacupom.json.vo.TypeCouponVO;
import br.com.raldeto.vivacupom.service.ServicesViva;
import br.com.raldeto.vivacupom.util.BaseFacebookActivity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MyCouponsActivity extends BaseFacebookActivity implements
		ClicksMyCoupons {

	private static final String TAG = "MyCouponsActivity";

	private LinearLayout llDisponiveis;
	private LinearLayout llUtilizados;
	private LinearLayout llExpirados;

	private LinearLayout llMeusCupons;
	private LinearLayout llMeusCuponsAlpha;

	private TextView tvDisponiveis;
	private TextView tvUtilizados;
	private TextView tvExpirados;

	private TextView tvFaceName;

	/**
	 * Set only after a non-empty count list arrives, so updateView fetches again after an empty or
	 * failed load.
	 */
	private boolean isMyCouponsLoaded = false;

	private ImageView ivLogFace;
	ProfilePictureView profilePic;
	/**
	 * Counts per coupon type from the service; null until MyCouponsTask stores a result.
	 */
	List<TypeCouponVO> list;

	/**
	 * Login progress dialog shown by beforeLogin and dismissed by afterLogin; stays null if
	 * showing it threw.
	 */
	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(this, R.layout.activity_meus_cupons);

		initUi();

		disableBothFromHeader();

		// Fills the picture and name from the saved session user, so they appear without a new
		// Graph request.
		if (isLoggedIn()) {
			profilePic.setCropped(true);
			profilePic.setProfileId(mSessionManager.getUser().getAccoAuthId()
					.toString());
			tvFaceName.setVisibility(View.VISIBLE);
			tvFaceName.setText(mSessionManager.getUser().getAccoName());
		}
	}

	private void initUi() {
		llDisponiveis = (LinearLayout) findViewById(R.id.llDisponiveis);
		// Each panel starts disabled; MyCouponsTask enables it only when its type appears in the
		// result.
		llDisponiveis.setEnabled(false);
		llUtilizados = (LinearLayout) findViewById(R.id.llUtilizados);
		llUtilizados.setEnabled(false);
		llExpirados = (LinearLayout) findViewById(R.id.llExpirados);
		llExpirados.setEnabled(false);

		tvDisponiveis = (TextView) findViewById(R.id.tvDisponiveis);
		tvUtilizados = (TextView) findViewById(R.id.tvUtilizados);
		tvExpirados = (TextView) findViewById(R.id.tvExpirados);
		profilePic = (ProfilePictureView) findViewById(R.id.profilepic);

		tvFaceName = (TextView) findViewById(R.id.tvFaceName);
		ivLogFace = (ImageView) findViewById(R.id.ivLogFace);
		llMeusCupons = (LinearLayout) findViewById(R.id.llMeusCupons);
		llMeusCuponsAlpha = (LinearLayout) findViewById(R.id.llMeusCuponsAlpha);

		setTypefaces(Arrays.asList(tvDisponiveis, tvExpirados, tvFaceName,
				tvUtilizados));
	}

	@Override
	public void executeMeRequest(final Session session) {
		if (session.isOpened()) {

			// Shows the login dialog before the asynchronous Graph request starts.
			beforeLogin();

			Request.executeMeRequestAsync(session,
					new Request.GraphUserCallback() {
						// callback after Graph API response with user object
						@Override
						public void onCompleted(GraphUser user, Response response) {
							// Without a user the task still runs, and ends as a failed login.
							if (user == null) {
								new FaceLoginVivaCupomTask(null, null, null).execute();
							} else {
								try {
									String id = user.getId();

									String email = (String) user
											.getProperty("email");
									String name = user.getName();

									// Shows the Graph user's picture and name at once, before the
									// login task has finished.
									profilePic.setCropped(true);
									profilePic.setProfileId(id);
									tvFaceName.setVisibility(View.VISIBLE);
									tvFaceName.setText(name);

									new FaceLoginVivaCupomTask(id, email, name)
											.execute();

								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG, "SessionStatusCallback", e);
								}
							}
						}
					});
		}
		// Runs whether or not the session was open, so the screen matches the current login state;
		// when logged in it may start MyCouponsTask.
		updateView();
	}

	@Override
	public void ClickDisponiveis(View v) {
		Intent i = new Intent(MyCouponsActivity.this, ListMyCouponsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Example: with list [(1, 5), (3, 2)], this sends type_id 1 and count "5"; ClickUtilizados
		// sends type_id 2 and no count, so the list header shows empty count text.
		i.putExtra("type_id", 1);		
		// The loop does not stop at a match, so if two entries share a type, the last one's count
		// is sent.
		for (TypeCouponVO vo : list) {
			if (vo.getTypeId() == 1) {
				i.putExtra("count", vo.getTypeCount().toString());
			}
		}
		startActivity(i);
	}

	@Override
	public void ClickUtilizados(View v) {
		Intent i = new Intent(MyCouponsActivity.this, ListMyCouponsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Same as ClickDisponiveis, with the used type 2.
		i.putExtra("type_id", 2);
		for (TypeCouponVO vo : list) {
			if (vo.getTypeId() == 2) {
				i.putExtra("count", vo.getTypeCount().toString());
			}
		}
		startActivity(i);
	}

	@Override
	public void ClickExpirados(View v) {
		Intent i = new Intent(MyCouponsActivity.this, ListMyCouponsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Same as ClickDisponiveis, with the expired type 3.
		i.putExtra("type_id", 3);
		for (TypeCouponVO vo : list) {
			if (vo.getTypeId() == 3) {
				i.putExtra("count", vo.getTypeCount().toString());
			}
		}
		startActivity(i);
	}

	@Override
	public void ClickLogFace(View v) {
		openSession();
	}

	@Override
	public void updateView() {
		if (isLoggedIn()) {
			ivLogFace.setVisibility(View.GONE);
			llMeusCupons.setEnabled(true);
			llMeusCuponsAlpha.setVisibility(View.GONE);

			// Keeps later updateView calls from fetching the counts again once they are loaded.
			if (!isMyCouponsLoaded) {
				new MyCouponsTask().execute();
			}

		} else {
			// When logged out, the login image and llMeusCuponsAlpha show, and llMeusCupons is
			// disabled.
			ivLogFace.setVisibility(View.VISIBLE);
			llMeusCuponsAlpha.setVisibility(View.VISIBLE);
			llMeusCupons.setEnabled(false);
		}
	}

	@Override
	public void beforeLogin() {
		try {
			dialog = ProgressDialog.show(this, null,
					getString(R.string.loading_login_facebook));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
		} catch (Exception e) {
			Log.e(TAG, "beforeLogin()", e);
		}
	}

	@Override
	public void afterLogin() {
		// dialog is null if beforeLogin never ran or showing the dialog threw.
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	private class MyCouponsTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		private synchronized void loadMyCoupons() throws Exception {
			// An account id of 0 skips the request and leaves list as it was; onPostExecute then
			// shows the login image unless list already holds entries.
			if (getUserFromPref().getAccoId() != 0) {
				HashMap<String, String> mapCouponType = new HashMap<String, String>();
				mapCouponType.put("acco_id", getUserFromPref()
						.getAccoId().toString());

				list = ServicesViva.getCouponType(mapCouponType);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(MyCouponsActivity.this, null,
					getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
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
				loadMyCoupons();
			} catch (Exception e) {
				Log.e(TAG, "MyCouponsTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// Each entry of type 1, 2 or 3 enables that panel and shows its count, and other types
			// are ignored. Example: [(1, 5), (2, 0)] enables available with "5" and used with "0",
			// while expired stays disabled.
			if (list != null && list.size() > 0) {
				for (TypeCouponVO vo : list) {
					if (vo.getTypeId() == 1) {
						llDisponiveis.setEnabled(true);
						tvDisponiveis.setText(vo.getTypeCount().toString());
					}
					if (vo.getTypeId() == 2) {
						llUtilizados.setEnabled(true);
						tvUtilizados.setText(vo.getTypeCount().toString());
					}
					if (vo.getTypeId() == 3) {
						llExpirados.setEnabled(true);
						tvExpirados.setText(vo.getTypeCount().toString());
					}
				}
				isMyCouponsLoaded = true;
			} else if (getUserFromPref().getAccoId() == 0) {
				ivLogFace.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	
}
