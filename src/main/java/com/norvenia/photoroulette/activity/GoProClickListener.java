package com.norvenia.photoroulette.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * Opens the store page of the paid version. Nothing is bought or checked here.
 */
class GoProClickListener implements View.OnClickListener {
	final Main main;

	GoProClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		main.dismissDialog(101);
		try {
			main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName() + ".pro")));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(main, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
