/*
 * Shows one store address as a row. newInstance keeps the AddressVO in a field, and onCreateView
 * inflates the row layout and fills the address, CEP and up to two phone numbers from it. Click
 * listeners then read view tags to start a navigation intent from the coordinates or a call intent
 * from the phone number. The VO is written to saved state in onSaveInstanceState and read back in
 * onCreateView, which is how it is recovered after recreation, since newInstance sets no fragment
 * arguments.
 */
package br.com.raldeto.vivacupom.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.raldeto.vivacupom.R;
import br.com.raldeto.vivacupom.json.vo.AddressVO;
import br.com.beldelix.StringUtil;

public final class AddressFragment extends Fragment {

	/**
	 * Bundle key for the saved AddressVO; the same constant is used for writing in
	 * onSaveInstanceState and reading in onCreateView.
	 */
	private static final String KEY_ADDRESS = "AddressFragment:AddressVO";

	/**
	 * Address shown by this fragment; set by newInstance or restored from saved state, and must be
	 * non-null by the time onCreateView reads it.
	 */
	public AddressVO addressVO;

	public static AddressFragment newInstance(AddressVO address) {
		AddressFragment addressFragment = new AddressFragment();
		addressFragment.addressVO = address;
		return addressFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A saved copy replaces the field, covering a fragment rebuilt without newInstance, where
		// the field would otherwise be null.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_ADDRESS))
			addressVO = (AddressVO) savedInstanceState.get(KEY_ADDRESS);

		View convertView = inflater.inflate(R.layout.store_address_row, null);

		Button btStoreTracarRota;
		TextView tvStoreTel1, tvStoreTel2, tvStoreAddress, tvStoreAddressCep;

		btStoreTracarRota = (Button) convertView
				.findViewById(R.id.btStoreTracarRota);
		tvStoreTel1 = (TextView) convertView.findViewById(R.id.tvStoreTel1);
		tvStoreTel2 = (TextView) convertView.findViewById(R.id.tvStoreTel2);
		tvStoreAddress = (TextView) convertView
				.findViewById(R.id.tvStoreAddress);
		tvStoreAddressCep = (TextView) convertView
				.findViewById(R.id.tvStoreAddressCep);

		String address = addressVO.getFullNameAddress();
		String cep = addressVO.getStadZipcode();

		tvStoreAddress.setText(address);

		// When StringUtil.isNull reports the zipcode as absent, the CEP view is removed from the
		// layout with GONE rather than left blank.
		if (!StringUtil.isNull(cep))
			tvStoreAddressCep.setText("CEP: " + cep);
		else
			tvStoreAddressCep.setVisibility(View.GONE);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		// Screens narrower than 480 pixels cap the address at two lines.
		if (displayMetrics.widthPixels < 480)
			tvStoreAddress.setMaxLines(2);

		// Latitude and longitude reach clickRoute through the tag, joined by a slash; for example
		// -23.5 and -46.6 become "-23.5/-46.6".
		btStoreTracarRota.setTag(addressVO.getStadLat() + "/"
				+ addressVO.getStadLon());
		btStoreTracarRota.setOnClickListener(clickRoute);

		// Each phone view gets its text, visibility, tag and listener only when that number is
		// present; the tag carries the raw number to clickPhone.
		if (!StringUtil.isNull(addressVO.getStadPhone1())) {
			tvStoreTel1.setText(addressVO.getStadPhone1());
			tvStoreTel1.setVisibility(View.VISIBLE);
			tvStoreTel1.setTag(addressVO.getStadPhone1());
			tvStoreTel1.setOnClickListener(clickPhone);
		}
		if (!StringUtil.isNull(addressVO.getStadPhone2())) {
			tvStoreTel2.setText(addressVO.getStadPhone2());
			tvStoreTel2.setVisibility(View.VISIBLE);
			tvStoreTel2.setTag(addressVO.getStadPhone2());
			tvStoreTel2.setOnClickListener(clickPhone);
		}

		return convertView;
	}

	/**
	 * Splits the tag at the slash back into latitude and longitude and opens a navigation URI, so
	 * "-23.5/-46.6" becomes google.navigation:ll=-23.5,-46.6.
	 */
	View.OnClickListener clickRoute = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			String latLon = (String) view.getTag();

			Intent intent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("google.navigation:ll="
							+ latLon.split("/")[0] + "," + latLon.split("/")[1]));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
		}
	};

	View.OnClickListener clickPhone = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Spaces are stripped before the tel: URI is built, so "11 3333 4444" dials
			// tel:1133334444.
			String telefone = (String) view.getTag();
			Intent it = new Intent(Intent.ACTION_CALL);
			it.setData(Uri.parse("tel:"
					+ telefone.replace(" ", "").trim()));
			getActivity().startActivity(it);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// AddressVO implements Serializable, which is what lets it be put in the Bundle here.
		outState.putSerializable(KEY_ADDRESS, addressVO);
	}
}
