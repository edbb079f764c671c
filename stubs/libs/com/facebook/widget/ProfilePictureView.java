// Stand-in for the Facebook SDK 3 ProfilePictureView: a view from the layout that takes the
// profile id and crop flag it is given and draws nothing (no network).
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {

	/**
	 * Only the layout constructor exists here; the SDK's class also has one- and three-argument
	 * ones.
	 */
	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCropped(boolean showCroppedVersion) {
	}

	public void setProfileId(String profileId) {
	}
}
