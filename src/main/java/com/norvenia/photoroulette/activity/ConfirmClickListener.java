/*
 * Click handler that starts the confirmation screen's loader when the confirm button is pressed.
 */
package com.norvenia.photoroulette.activity;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final ChosePhotoConfirm confirm;

	ConfirmClickListener(ChosePhotoConfirm confirm) {
		this.confirm = confirm;
	}

	@Override
	public void onClick(View view) {
		confirm.startLoader();
	}
}
