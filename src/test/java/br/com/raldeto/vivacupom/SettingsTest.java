/*
 * Drives the settings screens through Robolectric. Each ConfigActivity line opens its screen or
 * the store link. The notification screen saves the chosen categories and the on/off switch in
 * SessionManager. Each help header shows only its own section. The side menu opens the tutorial,
 * whose pager and close button are checked. Views are reached by their position in their parent
 * layout, so reordering those layouts breaks these tests.
 */
package br.com.raldeto.vivacupom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.raldeto.vivacupom.util.SessionManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, notification settings, help and the tutorial. */
public class SettingsTest extends AppTestBase {

	@Test
	public void configLinesOpenTheirScreensAndRateFallsBackToAToast() throws Exception {
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		// The parent of the facebook login line holds all the config lines. Children 1 to 4 are
		// expected to be the city, notifications, rate and help lines, in that order.
		ViewGroup lines = (ViewGroup) config.findViewById(R.id.tvConfigLoginLogoutFacebook).getParent();
		String[] opened = { ChangeCityActivity.class.getName(), ConfigNotificationsActivity.class.getName(),
				"market://details?id=br.com.raldeto.vivacupom", HelpActivity.class.getName() };
		for (int k = 0; k < 4; k++) {
			lines.getChildAt(k + 1).performClick();
			Intent i = shadowOf(config).getNextStartedActivity();
			// Screens are checked by component class. The rate line starts an implicit intent that
			// carries only a market data URI, so its data string is compared instead.
			assertEquals(opened[k], i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString());
		}
		// With activity checking on, the shadow application no longer resolves the market intent.
		// The rate line (child 3) must then fall back to the impossible_launch_market toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no market app
		lines.getChildAt(3).performClick();
		assertEquals(config.getString(R.string.impossible_launch_market), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationSettingsSaveTheSwitchAndTheCategories() throws Exception {
		ConfigNotificationsActivity screen = Robolectric.buildActivity(ConfigNotificationsActivity.class).setup().get();
		SessionManager session = SessionManager.newInstance(screen);
		ListView rows = screen.findViewById(R.id.lvConfigNotif);
		waitFor(() -> rows.getAdapter());
		List<String> chosen = session.getStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS);
		// Compared with the list view's own count, so the test does not depend on how many
		// categories the backend lists.
		assertEquals(rows.getCount(), chosen.size()); // first visit: all checked
		String first = String.valueOf(rows.getItemIdAtPosition(0));
		String second = String.valueOf(rows.getItemIdAtPosition(1));

		// Lays the rows out as child views, so that the checkbox of row 1 exists to be clicked.
		shadowOf(rows).populateItems();
		// Clicking row 0 and clicking the checkbox of row 1 are two ways of unchecking. Both must
		// drop that row's id from the saved list.
		shadowOf(rows).performItemClick(0);
		((CheckBox) rows.getChildAt(1).findViewById(R.id.cbNotifCateg)).performClick();
		chosen = session.getStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS);
		assertFalse(chosen.contains(first) || chosen.contains(second));
		// A second click on row 0 checks it again and puts its id back into the saved list.
		shadowOf(rows).performItemClick(0);
		assertTrue(session.getStringArrayPref(SessionManager.KEY_LIST_NOTIFICATION_CATEGS).contains(first));

		// The switch is the last child of llConfigNotif. One click on it must leave
		// wantNotification false.
		ViewGroup toggle = screen.findViewById(R.id.llConfigNotif);
		((CompoundButton) toggle.getChildAt(toggle.getChildCount() - 1)).performClick();
		assertFalse(session.wantNotification());
	}

	@Test
	public void eachHelpHeaderShowsOnlyItsSection() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ViewGroup headers = help.findViewById(R.id.llHelpHeader);
		int[] sections = { R.id.rlHelpSobre, R.id.rlHelpTermosDeUso, R.id.rlHelpPolitica, R.id.rlHelpRegras };
		// Headers are clicked from last to first, so the very first click already has to hide
		// whichever section was showing on opening.
		for (int k = 3; k >= 0; k--) {
			headers.getChildAt(k).performClick();
			for (int s = 0; s < 4; s++) {
				// Exactly one section is VISIBLE, the one at the clicked header's index. The other
				// three are GONE, not merely INVISIBLE.
				assertEquals(s == k ? View.VISIBLE : View.GONE, help.findViewById(sections[s]).getVisibility());
			}
		}
	}

	@Test
	public void tutorialFromTheMenuTurnsStartsAndCloses() throws Exception {
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		// The sliding menu is opened before its last child is clicked.
		config.getSlidingMenu().toggle();
		ViewGroup menu = (ViewGroup) config.getSlidingMenu().getMenu();
		menu.getChildAt(menu.getChildCount() - 1).performClick(); // "Tutorial"
		Intent intent = nextStarted(config);
		assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		ViewPager pager = tutorial.findViewById(R.id.vpTutorial);

		// The start button moves the pager from page 0 to page 1.
		tutorial.findViewById(R.id.ivTutorialIniciar).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		// Idling the main looper lets the pager create the fragment for page 2 before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
		// is how the view of page 2 is found.
		View page = tutorial.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpTutorial + ":2").getView();
		ImageView picture = page.findViewById(R.id.ivTutorial);
		// Page 2 must show tutorial_2, checked through the resource id that the shadow drawable
		// was created from.
		assertEquals(R.drawable.tutorial_2, shadowOf(picture.getDrawable()).getCreatedFromResId());

		page.findViewById(R.id.ivTutorialClose).performClick();
		// The close button on a page finishes the whole TutorialActivity.
		assertTrue(tutorial.isFinishing());
	}
}
