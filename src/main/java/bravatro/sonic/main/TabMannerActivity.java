/*
 * Sets up the volume tab for manner mode. Once the layout is set, each row is shown or hidden and
 * its lock icon marked from stored preferences. The parent's slider hooks are overridden so that
 * the ringtone, notification and system sliders are disabled, while the alarm slider still changes
 * its stream. Volume writes go through the inherited mAudioManager and mStream fields.
 */
package bravatro.sonic.main;

import bravatro.sonic.R;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * マナーモード画面表示.
 * 
 */
public class TabMannerActivity extends TabContentActivity {
	/**
	 * {@inheritDoc}
	 * <ol>
	 * <li>レイアウト定義有りの為、画面部品を取得する.
	 * </ol>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before setUp so that any later findViewById call, such as those in
		// nonDisplay, resolves against this tab's views.
		setContentView(R.layout.tab_content_manner);

		this.setUp();
	}

	/**
	 * 非表示項目を設定
	 */
	@Override
	protected void nonDisplay() {
		// Each of the six rows follows one rule. A pref_hide_* value of true, the default, keeps
		// the row shown, and false collapses its LinearLayout with GONE so it takes no space. For
		// a shown row, a lock flag (default false) only swaps the icon to lock_on; the slider's
		// enabled state is not changed here.
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		//メディア・ボリューム
		if (pref.getBoolean(getString(R.string.pref_hide_media), true)) {
			if (pref.getBoolean(PREF_LOCK_MEDIA, false)) {
				((ImageView)findViewById(R.id.img_mediaLock)).setImageResource(R.drawable.lock_on);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_media);
			layout.setVisibility(View.GONE);
		}
		//着信音
		if (pref.getBoolean(getString(R.string.pref_hide_ringtone), true)) {
			if (pref.getBoolean(PREF_LOCK_RINGTONE, false)) {
				((ImageView)findViewById(R.id.img_ringtoneLock)).setImageResource(R.drawable.lock_on);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_ringtone);
			layout.setVisibility(View.GONE);
		}
		//通知
		if (pref.getBoolean(getString(R.string.pref_hide_notification), true)) {
			if (pref.getBoolean(PREF_LOCK_NOTIFICATION, false)) {
				((ImageView)findViewById(R.id.img_notificationLock)).setImageResource(R.drawable.lock_on);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_notification);
			layout.setVisibility(View.GONE);
		}
		//通話
		if (pref.getBoolean(getString(R.string.pref_hide_voice_call), true)) {
			if (pref.getBoolean(PREF_LOCK_VOICECALL, false)) {
				((ImageView)findViewById(R.id.img_voiceCallLock)).setImageResource(R.drawable.lock_on);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_voiceCall);
			layout.setVisibility(View.GONE);
		}
		//アラーム
		if (pref.getBoolean(getString(R.string.pref_hide_alarm), true)) {
			if (pref.getBoolean(PREF_LOCK_ALARM, false)) {
				((ImageView)findViewById(R.id.img_alarmLock)).setImageResource(R.drawable.lock_on);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_alarm);
			layout.setVisibility(View.GONE);
		}
		//システム
		if (pref.getBoolean(getString(R.string.pref_hide_system), true)) {
			if (pref.getBoolean(PREF_LOCK_SYSTEM, false)) {
				((ImageView)findViewById(R.id.img_systemLock)).setImageResource(R.drawable.lock_on);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_system);
			layout.setVisibility(View.GONE);
		}
	}
	/**
	 * {@inheritDoc}
	 * <ol>
	 * <li>着信音SeekBerを無効にする.
	 * </ol>
	 */
	@Override
	protected void seekBerRingtone(SeekBar seekBar, final TextView txtValue, final SeekBar seekBarNotifications) {
		// No listener is attached, so this slider never writes the ringtone volume; txtValue and
		// the linked notification slider go unused.
		seekBar.setEnabled(false);
	}

	/**
	 * {@inheritDoc}
	 * <ol>
	 * <li>通知音SeekBerを無効にする.
	 * </ol>
	 */
	@Override
	protected void seekBerNotifications(SeekBar seekBar, final TextView txtValue, final SeekBar seekBarRingtone) {
		// Disabled the same way, so the notification volume cannot be changed from this tab.
		seekBar.setEnabled(false);
	}

	/**
	 * {@inheritDoc}
	 * <ol>
	 * <li>アラームSeekBerの音量変更イベントを設定する.
	 * </ol>
	 */
	@Override
	protected void seekBerAlarm(SeekBar seekBar, final TextView txtValue) {
		// Alarm volume stays adjustable. Each progress change, whether from the user or from code,
		// updates the label and writes the value to mStream[4]. Flag 0 means no system volume
		// panel or sound is shown.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				txtValue.setText(String.valueOf(seekBar.getProgress()));
				mAudioManager.setStreamVolume(mStream[4], seekBar.getProgress(),0);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 * <ol>
	 * <li>システムSeekBerを無効にする.
	 * </ol>
	 */
	@Override
	protected void seekBerSystem(SeekBar seekBar, final TextView txtValue) {
		// Disabled without a listener, so the system stream volume is left as it is.
		seekBar.setEnabled(false);
	}
}
