/*
 * Robolectric tests of the app's DialogUtils.showConfirmDialog and of the colour, theme and
 * keyboard helpers of the material-dialogs DialogUtils. The plain name DialogUtils means the class
 * in this package, since the static import brings in only the library class's members. All tests
 * share one activity, created but not resumed, that uses AppTheme.
 */
package net.mitazo.apnsettings.store;

import static org.junit.Assert.*;
import static com.afollestad.materialdialogs.util.DialogUtils.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import net.mitazo.apnsettings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class)
            .create().get();
    {
        // Runs after the field is set, so the helpers below read colorPrimary and the md_
        // attributes from AppTheme.
        activity.setTheme(R.style.AppTheme);
    }

    private MaterialDialog show(View.OnClickListener listener) {
        DialogUtils.showConfirmDialog(activity, "Title", "Delete?", listener);
        // Idling the main looper lets the show complete before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmDialogCallsListenerOnYesOnly() {
        List<View> clicked = new ArrayList<>();
        MaterialDialog dialog = show(clicked::add);
        assertEquals("Delete?", dialog.getContentView().getText().toString());
        // Not cancelable: back or an outside tap cannot dismiss it, so only the buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(clicked.isEmpty());

        dialog = show(clicked::add);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, clicked.size());
        // The listener receives the Yes button itself as its view.
        assertSame(dialog.getActionButton(DialogAction.POSITIVE), clicked.get(0));
        assertFalse(dialog.isShowing());

        // With no listener, Yes still dismisses the dialog rather than failing.
        dialog = show(null);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void colourAndThemeHelpers() {
        // Only alpha is scaled: 128 × 0.5 = 64, while red stays 255.
        assertEquals(Color.argb(64, 255, 0, 0), adjustAlpha(Color.argb(128, 255, 0, 0), 0.5f));
        assertTrue(isColorDark(Color.BLACK));
        // The dark threshold falls between grey 127, still dark, and 128, which is not.
        assertTrue(isColorDark(Color.rgb(127, 127, 127)));
        assertFalse(isColorDark(Color.rgb(128, 128, 128)));
        assertFalse(isColorDark(Color.YELLOW));

        ColorStateList states = getActionTextStateList(activity, Color.RED);
        assertEquals(Color.RED, states.getDefaultColor());
        // The disabled state shows the colour at 40% alpha.
        assertEquals(adjustAlpha(Color.RED, 0.4f), states.getColorForState(new int[] { -android.R.attr.state_enabled }, 0));
        int primaryText = resolveColor(activity, android.R.attr.textColorPrimary);
        assertTrue(isColorDark(primaryText));
        // A colour of 0 falls back to the theme's primary text colour.
        assertEquals(primaryText, getActionTextStateList(activity, 0).getDefaultColor());
        assertEquals(adjustAlpha(Color.BLACK, 0.3f), getDisabledColor(activity));

        int brand = activity.getColor(R.color.main_color_500);
        assertEquals(brand, resolveColor(activity, R.attr.colorPrimary));
        assertEquals(brand, resolveActionTextColorStateList(activity, R.attr.colorPrimary, null).getDefaultColor());
        assertEquals(brand, getActionTextColorStateList(activity, R.color.main_color_500).getDefaultColor());
        // 56 px is actionBarSize's 56 dp at Robolectric's default density of 1.
        assertEquals(56, resolveDimension(activity, R.attr.actionBarSize));
        // An attribute the theme does not set resolves to -1.
        assertEquals(-1, resolveDimension(activity, R.attr.md_divider));
        assertSame(GravityEnum.END, resolveGravityEnum(activity, R.attr.md_title_gravity, GravityEnum.END));
        assertFalse(resolveBoolean(activity, R.attr.md_dark_theme));
        assertTrue(isIn("b", new String[] { "a", "b" }));
        assertFalse(isIn("b", new String[0]));
    }

    @Test
    public void keyboardShownAndHiddenForInputDialog() {
        // The input field gives the keyboard a view to show for.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .input("hint", "", (d, input) -> { });
        MaterialDialog dialog = builder.show();
        shadowOf(Looper.getMainLooper()).idle();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Hiding first puts the keyboard in a known state before showing is checked.
        hideKeyboard(dialog, builder);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        showKeyboard(dialog, builder);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        hideKeyboard(dialog, builder);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
