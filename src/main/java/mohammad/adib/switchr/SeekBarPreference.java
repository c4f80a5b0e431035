/*
 * A preference row whose widget is a SeekBar. The current number lives in the value field, is
 * shown each time the row is bound and is persisted only when the user releases the thumb. Its
 * starting value comes from storage or from the default attribute.
 */
package mohammad.adib.switchr;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int preference set with a SeekBar from 0 to android:max (100 unless given).
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private int max, value;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		setWidgetLayoutResource(R.layout.seekbar_preference);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Gives 0 when the attribute has no value.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the field's current value (0 before anything is set) is the fallback for
		// a missing stored int. Otherwise the default from onGetDefaultValue is used, and it is
		// not persisted here.
		value = restoreValue ? getPersistedInt(value) : (Integer) defaultValue;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar bar = (SeekBar) view.findViewById(R.id.seekBar);
		// setMax comes before setProgress: with max 200 and value 150, setting the progress first
		// against the bar's old max of 100 would clamp it to 100.
		bar.setMax(max);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(this);
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar bar) {
	}

	// The value is stored when the thumb is let go, unless the change listener refuses it.
	public void onStopTrackingTouch(SeekBar bar) {
		// On refusal the bar is moved back to the last accepted value, so the bar and the stored
		// value stay in step.
		if (callChangeListener(bar.getProgress())) {
			value = bar.getProgress();
			persistInt(value);
		} else
			bar.setProgress(value);
	}
}
