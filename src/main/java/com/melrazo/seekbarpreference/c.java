/*
 * Holds the value behind a seek bar, clamps it to a configured minimum and maximum, snaps it to an
 * interval, and reports settled values to a registered b listener. a(AttributeSet) must run first
 * to load the range, interval and starting value. The seek bar callbacks then update f and the
 * label j. onClick passes the range and current value to a newly built a object, and that object's
 * b callback writes the chosen value back through a(int).
 */
package com.melrazo.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class c implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private final String a = getClass().getSimpleName();
	/**
	 * When true, a(AttributeSet) also reads the view-specific title, summary, default and enabled
	 * attributes, and that default overrides the android-namespace defaultValue.
	 */
	private boolean o = false;
	private Context p;
	private a q;

	private static final int b = R.style.MSB_Dialog_Default;

	private boolean h;
	private int i;

	private SeekBar k;
	private TextView j;

	private int f;
	
	private String g;
	private int e_3;

	private b r;

	private int d_3;
	private int c_3;
	private String l;
	private String m;
	private boolean n;

	c(Context context, Boolean view) {
		this.p = context;
		this.o=view;
	}

	void a(int v) {

		// This only clamps: unlike onProgressChanged it does not snap to e_3, and the listener's
		// boolean result is ignored.
		if (v < d_3) v = d_3;
		if (v > c_3) v = c_3;

		f = v;
		if (r != null)
			r.b(v);
	}

	void a(AttributeSet attrs) {

		if (attrs == null) {
			f = 50;
			d_3 = 0;
			c_3 = 100;
			e_3 = 1;
			h = true;
			n = true;
		}else {
			TypedArray a = p.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
			try {
				d_3 = a.getInt(R.styleable.SeekBarPreference_msbp_minValue, 0);
				c_3 = a.getInt(R.styleable.SeekBarPreference_msbp_maxValue, 100);
				e_3 = a.getInt(R.styleable.SeekBarPreference_msbp_interval, 1);
				h = a.getBoolean(R.styleable.SeekBarPreference_msbp_dialogEnabled, true);
				g = a.getString(R.styleable.SeekBarPreference_msbp_measurementUnit);

				f = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);

				i = b;
				if(o==true) {
					l = a.getString(R.styleable.SeekBarPreference_msbp_view_title);
					m = a.getString(R.styleable.SeekBarPreference_msbp_view_summary);
					f = a.getInt(R.styleable.SeekBarPreference_msbp_view_defaultValue, 50);
					n = a.getBoolean(R.styleable.SeekBarPreference_msbp_view_enabled, true);
				}
			} finally {
				a.recycle();
			}
		}

	}

	void a(b listener) {
		this.r = listener;
	}

	void a(a listener) {
		this.q = listener;
	}
	//===================================================
	interface a {

	}
	//===================================================

	@Override
	public void onClick(View v) {

		com.melrazo.seekbarpreference.a dialog = new com.melrazo.seekbarpreference.a(p, i, d_3, c_3, f);

		dialog.a(new b() {

			@Override
			public boolean b(int selectedValue) {

				a(selectedValue);

				// Detaching the listener keeps setProgress from re-entering onProgressChanged
				// while the bar is moved to match f.
				k.setOnSeekBarChangeListener(null);
				k.setProgress(f-d_3);
				k.setOnSeekBarChangeListener(c.this);

				j.setText(String.valueOf(f));
				return true;
			}

		}).a();

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress counts from zero, so the minimum is added back. With min 0 and interval 5,
		// progress 13 gives 13 / 5 = 2.6, which rounds to 3, giving 15 before the clamp.
		int newValue = progress + d_3;

		if (e_3 != 1 && newValue % e_3 != 0) {
			newValue = Math.round(((float) newValue) / e_3) * e_3;
		}
		newValue = newValue > c_3 ? c_3 : newValue < d_3 ? d_3 : newValue;

		f = newValue;
		j.setText(String.valueOf(newValue));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The listener is notified once when a drag ends, not on every progress change.
		a(f);
	}

}
