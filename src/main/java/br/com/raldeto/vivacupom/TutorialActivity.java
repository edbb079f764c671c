/*
 * onCreate always builds the pager and its FragmentAdapter from scratch, handing the adapter both
 * the pager and the image table; the pages themselves handle the buttons and swiping.
 */
package br.com.raldeto.vivacupom;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import br.com.raldeto.vivacupom.fragments.FragmentAdapter;

/**
 * The tutorial, full screen with no header or menu: an intro page, the picture pages and a final
 * page, turned by swiping. FragmentUI draws each page; its "start" button turns to page 1 and its
 * close buttons finish this screen.
 */
public class TutorialActivity extends FragmentActivity {

	private static final String TAG = "TutorialActivity";

	/**
	 * One entry per page. Page 0 is the intro layout, which draws no picture, so its entry is
	 * never read.
	 */
	private static final int[] TUTORIAL_IMAGES = { 0, R.drawable.tutorial_1,
			R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4 };

	private ViewPager vpTutorial;
	private FragmentAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// FragmentUI keeps its page and pager in fields, not in arguments, so restored pages
		// would come back blank: the pages are always made anew by the adapter.
		super.onCreate(null);
		// The layout must hold a ViewPager with id vpTutorial, since the next step casts it to
		// that type.
		setContentView(R.layout.activity_tutorial);

		vpTutorial = (ViewPager) findViewById(R.id.vpTutorial);
		// The pager itself is given to the adapter so the pages it builds can turn it.
		adapter = new FragmentAdapter(vpTutorial, getSupportFragmentManager(),
				TUTORIAL_IMAGES);
		vpTutorial.setAdapter(adapter);
	}
}
