package com.zalmerix.bigcentral.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalmerix.bigcentral.R;

public class DialogUtility {

	/**
	 * Create an alert dialog - neutral button unless otherwise specified.  Does
	 * not play a sound.
	 *
	 * @param context Context
	 * @param msg String - Message to display to the user
	 * @param title String - Title of the dialog
	 * @param buttonMsg String - Text to display in the neutral button
	 * @param neutralListener DialogInterface.OnClickListener - what to do when the neutral button is selected
	 * @return AlertDialog
	 */
	public static AlertDialog alert(final Context context, final String msg,
			final String title, final String buttonMsg,
			DialogInterface.OnClickListener neutralListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);

		// A no-op listener is put in so the neutral button is always added; clicking it still
		// dismisses the dialog.
		if (neutralListener == null) {
			neutralListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};
		}

		builder.setNeutralButton(buttonMsg, neutralListener);

		// The dialog is built but not shown; the caller must call show().
		return builder.create();
	}

	/**
	 * Display an alert to the user saying that there isn't a network
	 * connection available.
	 *
	 * @param context - Context
	 */
	public static void showNoConnection(Context context) {
		// All three texts come from string resources, so the context must reach the app resources.
		AlertDialog alert = alert(context,
				context.getString(R.string.error_noconnection_message),
				context.getString(R.string.error_noconnection), context
				.getString(R.string.error_noconnection_ok), null);

		alert.show();
	}

}
