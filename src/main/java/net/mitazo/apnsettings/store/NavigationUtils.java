/*
 * Static helpers for navigation: mapping request codes to list positions, starting activities with
 * custom animations only below Lollipop, and copying text to the clipboard under the app name as
 * label.
 */
package net.mitazo.apnsettings.store;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.model.NavigationItem;

public class NavigationUtils {

	/**
	 * Maps each item's request code to its index; on duplicate codes the last index wins, for
	 * example codes [3, 5, 3] give {3: 2, 5: 1}.
	 */
	public static Map<Integer, Integer> indexByRequestCode(List<NavigationItem> navigationItems) {
		Map<Integer, Integer> result = new HashMap<>();
		int i = 0;
		for (NavigationItem item : navigationItems) {
			result.put(item.getRequestCode(), i);
			i++;
		}
		return result;
	}

	public static void applyForwardTransition(Activity activity) {
		// From Lollipop on no override is applied, so the platform's transition stays.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
		}
	}

	public static void applyBackTransition(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			activity.overridePendingTransition(R.anim.open_main, R.anim.close_next);
		}
	}

	public static void startActivityWithTransition(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// Runs after startActivity because overridePendingTransition affects the transition just
		// requested.
		applyForwardTransition(activity);
	}

	public static void startActivityForResultWithTransition(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		applyForwardTransition(activity);
	}

	/**
	 * Any exception from the service lookup, resource read or clip set is caught and reported as
	 * false instead of propagating.
	 */
	public static boolean copyToClipboard(Context context, String textToCopy) {
		try {
			ClipboardManager clipboardManager = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText(context.getResources().getString(R.string.app_name), textToCopy);
			clipboardManager.setPrimaryClip(clipData);
			return true;
		} catch (Exception e) {
			return false;
		}
	}


}
