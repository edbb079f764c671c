/*
 * Pager adapter that turns a list of addresses into one page each, with every page built on demand
 * by AddressFragment.newInstance.
 */
package br.com.raldeto.vivacupom.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.raldeto.vivacupom.fragments.AddressFragment;
import br.com.raldeto.vivacupom.json.vo.AddressVO;

import java.util.List;

/**
 * One AddressFragment page per store address.
 */
public class AddressFragmentAdapter extends FragmentPagerAdapter {

	private List<AddressVO> addresses;

	public AddressFragmentAdapter(FragmentManager fm, List<AddressVO> addresses) {
		super(fm);
		// The list is kept, not copied, so the pager reads its current size and items through
		// getCount and getItem.
		this.addresses = addresses;
	}

	@Override
	public Fragment getItem(int position) {
		return AddressFragment.newInstance(addresses.get(position));
	}

	@Override
	public int getCount() {
		return addresses.size();
	}
}
