/*
 * Click handler that closes the photo confirmation screen and reports a cancelled result to the
 * activity that started it.
 */
package com.norvenia.photoroulette.activity;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final ChosePhotoConfirm confirm;

	CancelClickListener(ChosePhotoConfirm confirm) {
		this.confirm = confirm;
	}

	@Override
	public void onClick(View v) {
		confirm.setResult(ChoosePhoto.RESULT_CANCELED);
		confirm.finish();
	}
}
