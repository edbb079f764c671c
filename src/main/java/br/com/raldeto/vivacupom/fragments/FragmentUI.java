/*
 * Builds one page of an image tutorial inside a ViewPager. The page kind comes from position and
 * length: position 0 inflates a start layout whose start image moves the pager to page 1, position
 * length - 1 inflates a final layout showing the image, and any other position inflates a plain
 * image layout. Every kind has a close image that finishes the hosting activity. State comes from
 * fields set in newInstance, and only the image id is kept in saved state.
 */
package br.com.raldeto.vivacupom.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.raldeto.vivacupom.R;

public final class FragmentUI extends Fragment {

	private static final String KEY_IMAGEM = "KeyImagem";
	private int imagem;
	/**
	 * vpPager, position and length are set only by newInstance; unlike imagem, they are not
	 * written to saved state.
	 */
	private ViewPager vpPager;
	private int position;
	private int length;

	public static FragmentUI newInstance(int position, ViewPager vpPager,
			int imagem, int length) {
		FragmentUI fragment = new FragmentUI();
		fragment.imagem = imagem;
		fragment.vpPager = vpPager;
		fragment.position = position;
		fragment.length = length;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);

		View v;

		// Restores the image id saved by onSaveInstanceState when present.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_IMAGEM)) {
			imagem = savedInstanceState.getInt(KEY_IMAGEM);
		}

		// Position 0 is checked first, so with a single page (length 1) the start layout is chosen
		// over the final one.
		if (position == 0) {
			v = layoutInflater.inflate(R.layout.tutorial_home, null);
			ImageView tutorialIniciar = (ImageView) v
					.findViewById(R.id.ivTutorialIniciar);
			ImageView tutorialClose = (ImageView) v
					.findViewById(R.id.ivTutorialClose);

			tutorialIniciar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Jumps straight to page 1, the first image page after the start page.
					vpPager.setCurrentItem(1);
				}

			});

			tutorialClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					getActivity().finish();
				}

			});

		} else if (position == length - 1) {
			// Last page: it shows the image like the middle pages but uses the final layout.
			v = layoutInflater.inflate(R.layout.tutorial_final, null);
			ImageView tutorialClose = (ImageView) v
					.findViewById(R.id.ivTutorialClose);
			ImageView tutorialImagem = (ImageView) v
					.findViewById(R.id.ivTutorial);

			// imagem is a drawable resource id, not an index.
			tutorialImagem.setImageDrawable(getResources().getDrawable(
					imagem));

			tutorialClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					getActivity().finish();
				}

			});
		} else {
			// Middle pages, for example positions 1 to 3 of 5, show the image in the plain layout.
			v = layoutInflater.inflate(R.layout.tutorial_images, null);
			ImageView tutorialClose = (ImageView) v
					.findViewById(R.id.ivTutorialClose);
			ImageView tutorialImagem = (ImageView) v
					.findViewById(R.id.ivTutorial);

			tutorialImagem.setImageDrawable(getResources().getDrawable(
					imagem));

			tutorialClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					getActivity().finish();
				}

			});
		}

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_IMAGEM, imagem);
	}
}
