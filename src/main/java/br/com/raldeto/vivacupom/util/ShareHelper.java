/*
 * Builds a plain-text ACTION_SEND intent and opens it through a chooser titled by
 * share_chooser_title; of the constructor's arguments, only the activity, title, text and link are
 * kept.
 */
package br.com.raldeto.vivacupom.util;

import android.app.Activity;
import android.content.Intent;

import br.com.raldeto.vivacupom.R;
import br.com.beldelix.StringUtil;

/**
 * Shares a coupon or a store through the Android share chooser: the title as the subject, the
 * text followed by its link as the message. Name, caption, description, picture and tweet text
 * are what a social post would carry; a plain text share takes them and leaves them out.
 */
public class ShareHelper {

	private Activity mActivity;
	private String mTitle;
	private String mText;
	private String mLink;

	public ShareHelper(Activity activity, String title, String name,
			String caption, String description, String text, String link,
			String picture, String tweetText) {
		mActivity = activity;
		mTitle = title;
		mText = text;
		mLink = link;
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		intent.putExtra(Intent.EXTRA_TEXT, getTextWithLink());
		// Wrapping the intent in a chooser shows the list of target apps every time, even if the
		// user has set a default for text sharing.
		mActivity.startActivity(Intent.createChooser(intent,
				mActivity.getString(R.string.share_chooser_title)));
	}

	/**
	 * The text, then the link unless the text already holds it. Missing parts are left out.
	 */
	private String getTextWithLink() {
		// Example with link "L": text " Deal! " gives "Deal! L", blank text gives "L", and "Deal!
		// L" stays as it is; blank text and a blank link give an empty string.
		String text = StringUtil.isNull(mText) ? "" : mText.trim();
		if (!StringUtil.isNull(mLink) && !text.contains(mLink)) {
			text = text.length() > 0 ? text + " " + mLink : mLink;
		}
		return text;
	}
}
