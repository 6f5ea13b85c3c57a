/*
 * Shows a non-cancelable yes/no confirmation dialog through MaterialDialog, with both buttons in
 * the main color.
 */
package net.mitazo.apnsettings.store;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.mitazo.apnsettings.R;

public class DialogUtils {

	public static void showConfirmDialog(Context context, String title, String message, final View.OnClickListener listener) {
		MaterialDialog.Builder mDlg = new MaterialDialog.Builder(context)
				.title(title)
				.content(message)
				.cancelable(false)
				.positiveText(android.R.string.yes).positiveColorRes(R.color.main_color_500)
				.negativeText(android.R.string.no).negativeColorRes(R.color.main_color_500);

		// With a null listener, yes gets no callback.
		if (listener != null) {
			mDlg.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					// The listener receives the positive button view rather than the dialog; no is
					// never reported.
					listener.onClick(dialog.getActionButton(DialogAction.POSITIVE));
				}
			});
		}
		mDlg.show();
	}

}
