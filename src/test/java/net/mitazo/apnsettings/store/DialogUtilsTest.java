package net.mitazo.apnsettings.store;

import static org.junit.Assert.*;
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
import com.afollestad.materialdialogs.a.a;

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
        activity.setTheme(R.style.AppTheme);
    }

    private MaterialDialog show(View.OnClickListener listener) {
        DialogUtils.showConfirmDialog(activity, "Title", "Delete?", listener);
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmDialogCallsListenerOnYesOnly() {
        List<View> clicked = new ArrayList<>();
        MaterialDialog dialog = show(clicked::add);
        assertEquals("Delete?", dialog.getContentView().getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(clicked.isEmpty());

        dialog = show(clicked::add);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, clicked.size());
        assertSame(dialog.getActionButton(DialogAction.POSITIVE), clicked.get(0));
        assertFalse(dialog.isShowing());

        dialog = show(null);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void colourAndThemeHelpers() {
        assertEquals(Color.argb(64, 255, 0, 0), a.a(Color.argb(128, 255, 0, 0), 0.5f));
        assertTrue(a.a(Color.BLACK));
        assertTrue(a.a(Color.rgb(127, 127, 127)));
        assertFalse(a.a(Color.rgb(128, 128, 128)));
        assertFalse(a.a(Color.YELLOW));

        ColorStateList states = a.h(activity, Color.RED);
        assertEquals(Color.RED, states.getDefaultColor());
        assertEquals(a.a(Color.RED, 0.4f), states.getColorForState(new int[] { -android.R.attr.state_enabled }, 0));
        int primaryText = a.a(activity, android.R.attr.textColorPrimary);
        assertTrue(a.a(primaryText));
        assertEquals(primaryText, a.h(activity, 0).getDefaultColor());
        assertEquals(a.a(Color.BLACK, 0.3f), a.a(activity));

        int brand = activity.getColor(R.color.main_color_500);
        assertEquals(brand, a.a(activity, R.attr.colorPrimary));
        assertEquals(brand, a.a(activity, R.attr.colorPrimary, (ColorStateList) null).getDefaultColor());
        assertEquals(brand, a.b(activity, R.color.main_color_500).getDefaultColor());
        assertEquals(56, a.f(activity, R.attr.actionBarSize));
        assertEquals(-1, a.f(activity, R.attr.md_divider));
        assertSame(GravityEnum.END, a.a(activity, R.attr.md_title_gravity, GravityEnum.END));
        assertFalse(a.g(activity, R.attr.md_dark_theme));
        assertTrue(a.a("b", new String[] { "a", "b" }));
        assertFalse(a.a("b", new String[0]));
    }

    @Test
    public void keyboardShownAndHiddenForInputDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .input("hint", "", (d, input) -> { });
        MaterialDialog dialog = builder.show();
        shadowOf(Looper.getMainLooper()).idle();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        a.b(dialog, builder);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        a.a(dialog, builder);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        a.b(dialog, builder);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
