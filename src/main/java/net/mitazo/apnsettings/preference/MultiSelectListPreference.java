/*
 * Turns the ListPreference dialog into checkboxes instead of radio buttons. The stored value is
 * split into ticked flags when the dialog is built, and clicks update those flags. Closing with OK
 * joins the ticked values back into one string, which the change listener may still reject.
 */
package net.mitazo.apnsettings.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list preference whose dialog ticks several entries. The value is the ticked entry values
 * joined with "|", e.g. "49|33".
 */
public class MultiSelectListPreference extends ListPreference {

    private static final String SEPARATOR = "|";

    /**
     * One flag per entry value, in entry order; rebuilt each time the dialog opens and null before
     * it first opens.
     */
    private boolean[] checked;

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] values = getEntryValues();
        // TextUtils.split takes a regex, so the bar must be escaped. A null value counts as empty
        // and leaves nothing ticked.
        List<String> selected = Arrays.asList(TextUtils.split(getValue() == null ? "" : getValue(), "\\|"));
        checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checked[i] = selected.contains(values[i].toString());
        }
        builder.setMultiChoiceItems(getEntries(), checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancel keeps the old value. The parent's single-choice handling never runs, because
        // super is not called.
        if (!positiveResult || checked == null) {
            return;
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                values.add(getEntryValues()[i].toString());
            }
        }
        // Values join in entry order, not click order. For example, flags true, false, true over
        // 49, 33, 44 give "49|44"; nothing ticked gives an empty string.
        String value = TextUtils.join(SEPARATOR, values);
        // stored first: the change listener reads getValue()
        String oldValue = getValue();
        setValue(value);
        if (!callChangeListener(value)) {
            setValue(oldValue);
        }
    }
}
