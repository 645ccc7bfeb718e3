/*
 * Sets up the volume tab for normal mode. nonDisplay enables each shown slider unless it is
 * locked, and touching the ringtone, notification or alarm slider plays a preview of that sound.
 * onResume fills mIsCangePlaySound, one flag per preview, from a preference and from whether a
 * default sound is set; the touch listeners read these flags at touch start and stop. The ringtone
 * and alarm previews share the single mMediaPlayer, which is created on touch start and released
 * on touch stop. When ring volume linking is on, the ringtone and notification sliders follow each
 * other.
 */
package bravatro.sonic.main;

import bravatro.sonic.R;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 通常モード画面表示.
 * 
 */
public class TabNormalActivity extends TabContentActivity {
	/** サウンド再生用 */
	private MediaPlayer mMediaPlayer;
	/** サウンド再生可否(０：着信音、１：通知音、２：アラーム) */
	private boolean[] mIsCangePlaySound = new boolean[3];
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
		setContentView(R.layout.tab_content_normal);

		this.setUp();
	}
	/**
	 * {@inheritDoc}
	 * <ol>
	 * <li>サウンド再生可否を確認する.
	 * </ol>
	 */
	@Override
	protected void onResume() {
		// The flags are recomputed on every resume, so a default sound chosen while this screen
		// was away takes effect on return.
		super.onResume();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		//サウンド再生を行うか
		if (!pref.getBoolean(getString(R.string.pref_change_play_enable), true)) {
			//設定が未許可の場合
			this.mIsCangePlaySound[0] = false;
			this.mIsCangePlaySound[1] = false;
			this.mIsCangePlaySound[2] = false;
		} else {
			// The switch has only a default branch, so all three checks run on every API level.
			switch (Build.VERSION.SDK_INT) {
				default:
					//0:着信音
					try {
						// A sound counts as set when its title is neither "unknown" nor empty; a
						// title of "unknown" clears flag 0 and turns the preview off. Any
						// exception, including a NullPointerException when no Ringtone object
						// comes back, skips the assignment. The flag then keeps its value from the
						// last resume, or false, the array default, on first run.
						Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
						String name = RingtoneManager.getRingtone(this, uri).getTitle(this);
						if (name.equals("unknown") || name.equals("")) {
							//未選択の場合
							this.mIsCangePlaySound[0] = false;
						} else {
							this.mIsCangePlaySound[0] = true;
						}
					} catch (Exception e) {
						//判定できない場合は前回の値を維持する
					}
					//1:通知音
					try {
						// Same test for the default notification sound, setting flag 1.
						Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						String name = RingtoneManager.getRingtone(this, uri).getTitle(this);
						if (name.equals("unknown") || name.equals("")) {
							//未選択の場合
							this.mIsCangePlaySound[1] = false;
						} else {
							this.mIsCangePlaySound[1] = true;
						}
					} catch (Exception e) {
						//判定できない場合は前回の値を維持する
					}
					//2:アラーム
					try {
						// Same test for the default alarm sound, setting flag 2.
						Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
						String name = RingtoneManager.getRingtone(this, uri).getTitle(this);
						if (name.equals("unknown") || name.equals("")) {
							//未選択の場合
							this.mIsCangePlaySound[2] = false;
						} else {
							this.mIsCangePlaySound[2] = true;
						}
					} catch (Exception e) {
						//判定できない場合は前回の値を維持する
					}
					break;
			}
		}
	}
	/**
	 * 非表示項目を設定
	 */
	@Override
	protected void nonDisplay() {
		// Same row rule as the manner tab, but a lock here also disables the row's slider and an
		// unlocked row re-enables it. seekBar indexes follow row order: 0 media, 1 ringtone, 2
		// notification, 3 voice call, 4 alarm, 5 system. A hidden row's slider is left in whatever
		// state it had.
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		//メディア・ボリューム
		if (pref.getBoolean(getString(R.string.pref_hide_media), true)) {
			if (pref.getBoolean(PREF_LOCK_MEDIA, false)) {
				((ImageView)findViewById(R.id.img_mediaLock)).setImageResource(R.drawable.lock_on);
				this.seekBar[0].setEnabled(false);
			} else {
				this.seekBar[0].setEnabled(true);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_media);
			layout.setVisibility(View.GONE);
		}
		//着信音
		if (pref.getBoolean(getString(R.string.pref_hide_ringtone), true)) {
			if (pref.getBoolean(PREF_LOCK_RINGTONE, false)) {
				((ImageView)findViewById(R.id.img_ringtoneLock)).setImageResource(R.drawable.lock_on);
				this.seekBar[1].setEnabled(false);
			} else {
				this.seekBar[1].setEnabled(true);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_ringtone);
			layout.setVisibility(View.GONE);
		}
		//通知
		if (pref.getBoolean(getString(R.string.pref_hide_notification), true)) {
			if (pref.getBoolean(PREF_LOCK_NOTIFICATION, false)) {
				((ImageView)findViewById(R.id.img_notificationLock)).setImageResource(R.drawable.lock_on);
				this.seekBar[2].setEnabled(false);
			} else {
				this.seekBar[2].setEnabled(true);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_notification);
			layout.setVisibility(View.GONE);
		}
		//通話
		if (pref.getBoolean(getString(R.string.pref_hide_voice_call), true)) {
			if (pref.getBoolean(PREF_LOCK_VOICECALL, false)) {
				((ImageView)findViewById(R.id.img_voiceCallLock)).setImageResource(R.drawable.lock_on);
				this.seekBar[3].setEnabled(false);
			} else {
				this.seekBar[3].setEnabled(true);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_voiceCall);
			layout.setVisibility(View.GONE);
		}
		//アラーム
		if (pref.getBoolean(getString(R.string.pref_hide_alarm), true)) {
			if (pref.getBoolean(PREF_LOCK_ALARM, false)) {
				((ImageView)findViewById(R.id.img_alarmLock)).setImageResource(R.drawable.lock_on);
				this.seekBar[4].setEnabled(false);
			} else {
				this.seekBar[4].setEnabled(true);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_alarm);
			layout.setVisibility(View.GONE);
		}
		//システム
		if (pref.getBoolean(getString(R.string.pref_hide_system), true)) {
			if (pref.getBoolean(PREF_LOCK_SYSTEM, false)) {
				((ImageView)findViewById(R.id.img_systemLock)).setImageResource(R.drawable.lock_on);
				this.seekBar[5].setEnabled(false);
			} else {
				this.seekBar[5].setEnabled(true);
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear_system);
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * {@inheritDoc}
	 * <ol>
	 * <li>着信音SeekBerの音量変更イベントを設定する.
	 * </ol>
	 */
	@Override
	protected void seekBerRingtone(SeekBar seekBar, final TextView txtValue, final SeekBar seekBarNotifications) {
		// Touching the slider starts a looping preview of the default ringtone on mStream[1], and
		// releasing it stops the preview and releases the player. Both happen only when
		// mIsCangePlaySound[0] is set.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mIsCangePlaySound[0]) {
					//音楽の停止
					mMediaPlayer.stop();
					// After release the player cannot be reused, so the next touch start builds a
					// new one. The same field also serves the alarm preview.
					mMediaPlayer.release();
				}
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mIsCangePlaySound[0]) {
					//メディアプレイヤーの生成
					try{
						// prepare runs synchronously and must finish before seekTo and start.
						// Looping keeps the preview sounding for as long as the slider is held.
						// Any failure is only logged, so the slider still changes volume without
						// sound.
						mMediaPlayer = new MediaPlayer();
						//ストリームセット
						mMediaPlayer.setAudioStreamType(mStream[1]);
						//リソースセット
						mMediaPlayer.setDataSource(TabNormalActivity.this,
								Settings.System.DEFAULT_RINGTONE_URI);
						//ループ設定
						mMediaPlayer.setLooping(true);
						//音楽再生の準備
						mMediaPlayer.prepare();
						//開始位置セット
						mMediaPlayer.seekTo(0);
						//音楽再生の開始
						mMediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				txtValue.setText(String.valueOf(seekBar.getProgress()));
				// This runs for setProgress calls from code as well, since fromUser is ignored;
				// that is what lets the linked notification slider drive this one. Flag 0 writes
				// the volume without showing the system panel.
				mAudioManager.setStreamVolume(mStream[1], seekBar.getProgress(),0);
				// With linked ring volume and setup finished, the notification slider is moved to
				// the ring volume just set. Its own listener then writes that value to its stream.
				if (mFlgUseRingVolume && mFinishSet){
					seekBarNotifications.setProgress(mAudioManager.getStreamVolume(mStream[1]));
				}
			}
		});
	}

	/**
	 * {@inheritDoc}
	 * <ol>
	 * <li>通知音SeekBerの音量変更イベントを設定する.
	 * </ol>
	 */
	@Override
	protected void seekBerNotifications(SeekBar seekBar, final TextView txtValue, final SeekBar seekBarRingtone) {
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			/* 通知音再生用 */
			Ringtone ringtone;
			// The URI is resolved once when the listener is built. The Ringtone is fetched again
			// on each touch start and played on mStream[2], and onStopTrackingTouch stops that
			// same object.
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mIsCangePlaySound[1]) {
					//音楽の停止
					ringtone.stop();
				}
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mIsCangePlaySound[1]) {
					//通知音の取得
					ringtone = RingtoneManager.getRingtone(TabNormalActivity.this,uri);
					ringtone.setStreamType(mStream[2]);
					//音楽再生の開始
					ringtone.play();
				}
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				txtValue.setText(String.valueOf(seekBar.getProgress()));
				// Each change writes the notification stream, whether the user or the linked
				// ringtone slider caused it.
				mAudioManager.setStreamVolume(mStream[2], seekBar.getProgress(),0);
				if (mFlgUseRingVolume && mFinishSet){
					// The mutual updates stop because setting a slider to its current progress
					// fires no further change. For example, dragging ringtone to 5 writes 5 to
					// mStream[1], moves this slider to 5, writes 5 to mStream[2], and then sets
					// ringtone to 5, which it already holds. Reading back getStreamVolume uses the
					// volume actually applied rather than the raw progress.
					seekBarRingtone.setProgress(mAudioManager.getStreamVolume(mStream[2]));
				}
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 * <ol>
	 * <li>アラームSeekBerの音量変更イベントを設定する.
	 * </ol>
	 */
	@Override
	protected void seekBerAlarm(SeekBar seekBar, final TextView txtValue) {
		// Same preview pattern as the ringtone slider, but with the default alarm sound on
		// mStream[4] and gated by flag 2. Each touch start overwrites the shared mMediaPlayer
		// reference.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mIsCangePlaySound[2]) {
					//音楽の停止
					mMediaPlayer.stop();
					mMediaPlayer.release();
				}
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mIsCangePlaySound[2]) {
					//メディアプレイヤーの生成
					try{
						mMediaPlayer = new MediaPlayer();
						//ストリームセット
						mMediaPlayer.setAudioStreamType(mStream[4]);
						//リソースセット
						mMediaPlayer.setDataSource(TabNormalActivity.this,
								Settings.System.DEFAULT_ALARM_ALERT_URI);
						//ループ設定
						mMediaPlayer.setLooping(true);
						//音楽再生の準備
						mMediaPlayer.prepare();
						//開始位置セット
						mMediaPlayer.seekTo(0);
						//音楽再生の開始
						mMediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				txtValue.setText(String.valueOf(seekBar.getProgress()));
				// Alarm volume is not linked to any other slider.
				mAudioManager.setStreamVolume(mStream[4], seekBar.getProgress(),0);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 * <ol>
	 * <li>システムSeekBerの音量変更イベントを設定する.
	 * </ol>
	 */
	@Override
	protected void seekBerSystem(SeekBar seekBar, final TextView txtValue) {
		// The system slider has no preview; each change only updates the label and writes
		// mStream[5] with flag 0.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				txtValue.setText(String.valueOf(seekBar.getProgress()));
				mAudioManager.setStreamVolume(mStream[5], seekBar.getProgress(),0);
			}
		});
	}
}
