/*
 * Pager adapter that makes one FragmentUI per entry in an image array, passing the pager, that
 * image and the total count so each page can choose its layout.
 */
package br.com.raldeto.vivacupom.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class FragmentAdapter extends FragmentPagerAdapter {

	int[] imagens;
	ViewPager vpPager;

	public FragmentAdapter(ViewPager vpPager, FragmentManager fm, int[] imagens) {
		super(fm);
		this.imagens = imagens;
		this.vpPager = vpPager;
	}

	@Override
	public Fragment getItem(int position) {

		// The modulo keeps the index inside imagens; with 5 images, position 4 uses imagens[4].
		return FragmentUI.newInstance(position, vpPager,
				imagens[position % imagens.length], imagens.length);
	}

	@Override
	public int getCount() {
		return imagens.length;
	}

	public void setCount(int count) {
		if (imagens.length > 0 && imagens.length <= 10) {
			notifyDataSetChanged();
		}
	}
}
