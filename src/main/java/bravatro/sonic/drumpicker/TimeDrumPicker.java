/*
 * A TimePicker that reports its current time to a listener as soon as the listener is set.
 */
package bravatro.sonic.drumpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * 時刻をドラム (スピナー) で選ぶピッカー。レイアウトで timePickerMode="spinner" を指定する。
 */
public class TimeDrumPicker extends TimePicker {

	public TimeDrumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * リスナーを設定し、表示中の時刻をすぐに知らせる
	 */
	@Override
	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		super.setOnTimeChangedListener(listener);
		// Calling back at once makes the listener's copy match the picker before the user changes
		// anything.
		listener.onTimeChanged(this, getHour(), getMinute());
	}
}
