package com.norvenia.photoroulette.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class NoFaceChoosePhotoClickListener implements View.OnClickListener {
	final Main main;
	final Dialog dialog;

	NoFaceChoosePhotoClickListener(Main main, Dialog dialog) {
		this.main = main;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Not request code 2: backing out of the chooser here keeps the main screen open.
		main.startActivity(new Intent(main, ChoosePhoto.class));
	}
}
