/*
 * Drives BaseActivity, ViewUtil, Layouts and MapActivityBase under Robolectric and checks what a
 * user would see: dialogs, toasts, started intents and window backgrounds. Each test builds its
 * own activity, calls the helper, then reads the result back through Robolectric shadows. A dialog
 * button click is followed by idling the main looper, because the click only takes effect once
 * queued work runs.
 */
package br.com.beldelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.raldeto.vivacupom.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** beldelix.BaseActivity, ViewUtil, Layouts and MapActivityBase with ActivitySwitcher. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBasesTest {

	@Test
	public void baseActivityViewUtilAndLayouts() {
		// setup() takes the activity through create, start and resume, so dialogs and toasts can
		// be shown from it.
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		a.setContentView(a, R.layout.no_connection);
		a.showAlert("Aviso", "Sem cupons");
		assertEquals("Sem cupons", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		a.showToast("Salvo");
		assertEquals("Salvo", ShadowToast.getTextOfLatestToast());
		a.showToast("Curto", android.widget.Toast.LENGTH_SHORT);
		assertEquals(android.widget.Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		ColorDrawable bg = (ColorDrawable) shadowOf(a.getDialogTransparent().getWindow()).getBackgroundDrawable();
		assertEquals(Color.TRANSPARENT, bg.getColor());
		// Robolectric reports a connected default network, so isConnected answers true with no
		// shadow set up.
		assertTrue(a.isConnected());

		// No package resolves the fb: URI yet, so the helper asks first, and its positive button
		// falls back to the web address.
		a.showAppOrBrowser("fb://page/1", "http://example.com/page", "Facebook");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("http://example.com/page"), shadowOf(a).getNextStartedActivity().getData());
		Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.facebook.katana";
		info.activityInfo.name = "Main";
		// Registering a resolver for exactly this app intent makes the second call start the app
		// URI, with no dialog answered in between.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(app, info);
		a.showAppOrBrowser("fb://page/1", "http://example.com/page", "Facebook");
		assertEquals(Uri.parse("fb://page/1"), shadowOf(a).getNextStartedActivity().getData());

		boolean[] clicked = {false};
		// A null listener is accepted for the negative button; show() is called here to get the
		// dialog on screen.
		AlertDialog d = ViewUtil.createAlert(a, "Sair", "Deseja sair?", "Sim", (x, w) -> clicked[0] = true, "Nao", null).show();
		assertEquals("Nao", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(clicked[0]);

		View v = Layouts.Inflate(a, R.layout.no_connection);
		assertNotNull(v.findViewById(R.id.tvNoConnection));
		assertTrue(Layouts.Display(a).widthPixels > 0);
	}

	@Test
	public void mapActivityBaseTurnsOutBeforeStarting() {
		// The activity is only created here, so the three-argument setContentView runs before it
		// starts.
		ActivityController<MapActivityBase> c = Robolectric.buildActivity(MapActivityBase.class).create();
		MapActivityBase m = c.get();
		m.setContentView(m, R.layout.no_connection, R.id.tvNoConnection);
		c.start().resume().visible();
		// A second of posted work runs before the switch is asked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		m.startActivityWithAnimation(new Intent(m, BaseActivity.class));
		// Right after the call nothing has started: this switch waits.
		assertNull(shadowOf(m).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(m).getNextStartedActivity();
		// Once the delay has passed, the intent goes out flagged so the system adds no transition
		// of its own.
		assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION);

		MapActivityBase plain = Robolectric.buildActivity(MapActivityBase.class).create().get();
		plain.setContentView(plain, R.layout.no_connection);
		// This activity was never started and was given no view id, and it starts the intent at
		// once.
		plain.startActivityWithAnimation(new Intent(plain, BaseActivity.class));
		assertNotNull(shadowOf(plain).getNextStartedActivity());
		plain.createAlert("Mapa", "Sem rota");
		assertEquals("Mapa", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
