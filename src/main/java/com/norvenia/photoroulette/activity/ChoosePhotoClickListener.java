/*
 * Sends clicks from the two picker buttons to the photo chooser, either to the gallery picker or
 * to the camera.
 */
package com.norvenia.photoroulette.activity;

import android.view.View;

import com.norvenia.photoroulette.R;

class ChoosePhotoClickListener implements View.OnClickListener {
	final ChoosePhoto photo;

	ChoosePhotoClickListener(ChoosePhoto photo) {
		this.photo = photo;
	}

	 @Override
	 public void onClick(View v) {
		switch (v.getId()) {
			case R.id.galleryButton:
				photo.pickFromGallery();
				break;
			case R.id.cameraButton:
				photo.launchCamera();
				break;
			// Any other view id throws, so this listener may only be attached to the gallery and
			// camera buttons.
			default:
				throw new IllegalArgumentException("view");
		}
	}
}
