/*
 * Base screen for a volume tab with six seek bars, each tied by index to one audio stream (0
 * media, 1 ring, 2 notification, 3 voice call, 4 alarm, 5 system). Moving a bar writes its value
 * straight to that stream. setUp prepares the streams, then onResume finds the views, registers
 * the listeners once, loads the current volumes and reads them again 0.1 s later. Each row's lock
 * button opens a dialog to lock, unlock or hide that row. Choices are stored in the default shared
 * preferences, and when notification volume follows ring volume, lock and unlock apply to both
 * rows.
 */
package bravatro.sonic.main;

import bravatro.sonic.Constants;
import bravatro.sonic.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/***************************************************************************
 * スライドバーの処理実装クラス
 *
 ***************************************************************************/
public abstract class TabContentActivity extends Activity implements Constants.Lock, Constants.Volume{

	// スライドバー
	protected SeekBar[] seekBar = new SeekBar[6];
	// 音量ストリーム
	protected int[] mStream = new int[6];
	// 現在の音量表示
	protected TextView[] txtValue = new TextView[6];
	// 音量設定用
	protected AudioManager mAudioManager;
	// 通知音量が着信音量と連動している場合true
	protected boolean mFlgUseRingVolume;
	// 音量値の反映が完了していたらtrue
	protected boolean mFinishSet = true;

	// リスナー登録済みならtrue
	private boolean mFlgSetOK;
	// ロックをかけるインデックス
	private int miLockID;
	// 錠前画像のID
	private int[] mIdImgLock = new int[]{
			R.id.img_mediaLock,
			R.id.img_ringtoneLock,
			R.id.img_notificationLock,
			R.id.img_voiceCallLock,
			R.id.img_alarmLock,
			R.id.img_systemLock
	};

	/**
	 * 初期設定
	 */
	protected void setUp() {
        // Must run before onResume, which uses mAudioManager and mStream. The mStream order fixes
        // the row index shared by every array and by miLockID.
        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        mStream[0] = AudioManager.STREAM_MUSIC;
        mStream[1] = AudioManager.STREAM_RING;
        mStream[2] = AudioManager.STREAM_NOTIFICATION;
        mStream[3] = AudioManager.STREAM_VOICE_CALL;
        mStream[4] = AudioManager.STREAM_ALARM;
        mStream[5] = AudioManager.STREAM_SYSTEM;

        // 最大音量の設定
        TextView txtMax[] = {
				(TextView)findViewById(R.id.txt_mediaMax),
				(TextView)findViewById(R.id.txt_ringtoneMax),
				(TextView)findViewById(R.id.txt_notificationMax),
				(TextView)findViewById(R.id.txt_voiceCallMax),
				(TextView)findViewById(R.id.txt_alarmMax),
				(TextView)findViewById(R.id.txt_systemMax)
        };
        // Each max label reads "/" plus the stream's top volume, e.g. "/15" for a stream whose
        // maximum is 15.
        for(int i=0; i<6; i++) {
			txtMax[i].setText("/" + mAudioManager.getStreamMaxVolume(mStream[i]));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reads the system setting notifications_use_ring_volume and takes 1 (linked) when it is
		// absent. When linked, notification volume is first set to the ring volume, so both bars
		// start equal.
		mFlgUseRingVolume = Settings.System.getInt(getContentResolver(), "notifications_use_ring_volume",1) == 1;
		if(mFlgUseRingVolume) {
			mAudioManager.setStreamVolume(mStream[2], mAudioManager.getStreamVolume(mStream[1]), 0);
		}

		seekBar[0] = (SeekBar)findViewById(R.id.seekBar_media);
		seekBar[1] = (SeekBar)findViewById(R.id.seekBar_ringtone);
		seekBar[2] = (SeekBar)findViewById(R.id.seekBar_notification);
		seekBar[3] = (SeekBar)findViewById(R.id.seekBar_voiceCall);
		seekBar[4] = (SeekBar)findViewById(R.id.seekBar_alarm);
		seekBar[5] = (SeekBar)findViewById(R.id.seekBar_system);

		txtValue[0] = (TextView)findViewById(R.id.txt_mediaValue);
		txtValue[1] = (TextView)findViewById(R.id.txt_ringtoneValue);
		txtValue[2] = (TextView)findViewById(R.id.txt_notificationValue);
		txtValue[3] = (TextView)findViewById(R.id.txt_voiceCallValue);
		txtValue[4] = (TextView)findViewById(R.id.txt_alarmValue);
		txtValue[5] = (TextView)findViewById(R.id.txt_systemValue);

		//リスナーを登録
		if(!mFlgSetOK) {
			// mFinishSet goes false only on this first registration and returns to true when
			// setVolumeValue runs. Later resumes leave it true.
			mFinishSet = false;

			seekBerMedia(seekBar[0], txtValue[0]);
			// The ring and notification handlers each receive the other's bar as an extra
			// argument.
			seekBerRingtone(seekBar[1], txtValue[1], seekBar[2]);
			seekBerNotifications(seekBar[2], txtValue[2], seekBar[1]);
			seekBerVoiceCall(seekBar[3], txtValue[3]);
			seekBerAlarm(seekBar[4], txtValue[4]);
			seekBerSystem(seekBar[5], txtValue[5]);

			mFlgSetOK = true;
		}

		// 非表示設定
		nonDisplay();

		// setProgress comes before setMax: a new max reports the bar's progress to
		// onProgressChanged, which writes it to the stream, so the bar must already hold the
		// volume (no volume passes the default max of 100).
		for(int i=0; i<6; i++) {
			int intMaxVolume = mAudioManager.getStreamMaxVolume(mStream[i]);
			txtValue[i].setText(String.valueOf(mAudioManager.getStreamVolume(mStream[i])));
			seekBar[i].setProgress(mAudioManager.getStreamVolume(mStream[i]));
			// Example: ring volume 5 with a maximum of 7. Progress 5 is accepted under the default
			// maximum of 100, then setMax(7) keeps 5, which the listener writes back unchanged.
			seekBar[i].setMax(intMaxVolume);
		}

		// 0.1秒後に実行
		new Handler().postDelayed(setVolumeValue, 100);
	}

	/**
	 * 遅延処理のクラスを実装する
	 */
	private final Runnable setVolumeValue = new Runnable(){
        public void run() {
        	// Runs 0.1 s after onResume and sets the labels and bars from the streams again, so
        	// they show the volumes as they stand after the writes the listeners made during
        	// loading.
        	for(int i=0; i<6; i++) {
        		txtValue[i].setText(String.valueOf(mAudioManager.getStreamVolume(mStream[i])));
        		seekBar[i].setProgress(mAudioManager.getStreamVolume(mStream[i]));
        	}

        	mFinishSet = true;
        }
    };

	/**
	 * メディアのスライドバーを実装する
	 */
	protected void seekBerMedia(final SeekBar seekBar, final TextView txtValue) {
		// 音量バーの設定
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStartTrackingTouch(SeekBar seekBar){}

			// fromTouch is not checked, so code-driven setProgress and setMax calls land here too;
			// loading the bar in onResume therefore also writes the stream.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
				txtValue.setText(String.valueOf(seekBar.getProgress()));
				mAudioManager.setStreamVolume(mStream[0], seekBar.getProgress(), 0);
			}

			public void onStopTrackingTouch(SeekBar seekBar){}
		});
	}

	/**
	 * 着信のスライドバーを実装する
	 */
	protected abstract void seekBerRingtone(final SeekBar seekBarRingtone, final TextView txtValue, final SeekBar notification);

	/**
	 * 通知のスライドバーを実装する
	 */
	protected abstract void seekBerNotifications(final SeekBar seekBarNotifications, final TextView txtValue, final SeekBar ringtone);

	/**
	 * 通話のスライドバーを実装する
	 */
	protected void seekBerVoiceCall(final SeekBar seekBar, final TextView txtValue) {
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStartTrackingTouch(SeekBar seekBar){}

			// Like the media bar, any progress change, touched or not, is written to the
			// voice-call stream.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
				txtValue.setText(String.valueOf(seekBar.getProgress()));
				mAudioManager.setStreamVolume(mStream[3], seekBar.getProgress(), 0);
			}

			public void onStopTrackingTouch(SeekBar seekBar){}
		});
	}

	/**
	 * アラームのスライドバーを実装する
	 */
	protected abstract void seekBerAlarm(final SeekBar seekBar, final TextView txtValue);

	/**
	 * システムのスライドバーを実装する
	 */
	protected abstract void seekBerSystem(final SeekBar seekBar, final TextView txtValue);

	/**
	 * メディアのロックボタン押下
	 *
	 * @param v View
	 */
	public void onClickMediaLock(View v) {
		// miLockID picks the row that the dialog choice acts on, and it stays set until another
		// lock button is pressed.
		miLockID = 0;
		lockDialog(R.string.media);
	}

	/**
	 * 着信のロックボタン押下
	 *
	 * @param v View
	 */
	public void onClickRingtoneLock(View v) {
		miLockID = 1;
		lockDialog(R.string.ringtone);
	}

	/**
	 * 通知のロックボタン押下
	 *
	 * @param v View
	 */
	public void onClickNotificationLock(View v) {
		miLockID = 2;
		lockDialog(R.string.notification);
	}

	/**
	 * 通話のロックボタン押下
	 *
	 * @param v View
	 */
	public void onClickVoiceCallLock(View v) {
		miLockID = 3;
		lockDialog(R.string.voice_call);
	}

	/**
	 * アラームのロックボタン押下
	 *
	 * @param v View
	 */
	public void onClickAlarmLock(View v) {
		miLockID = 4;
		lockDialog(R.string.alarm);
	}

	/**
	 * システムのロックボタン押下
	 *
	 * @param v View
	 */
	public void onClickSystemLock(View v) {
		miLockID = 5;
		lockDialog(R.string.system);
	}

	/**
	 * シークバーをロックするかしないかを選択するダイアログを表示する
	 *
	 * @param iSetTitle タイトル
	 */
	private void lockDialog(int iSetTitle) {
		// Items 0, 1 and 2 map to lock, unlock and hide in onItemClick below.
		ArrayList<Integer> gList = new ArrayList<Integer>();
		gList.add( 0 );
		gList.add( 1 );
		gList.add( 2 );

		final ListView listView = new ListView(this);
		listView.setBackgroundColor(Color.WHITE);
		LockListAdapter arrayAdapter = new LockListAdapter(this,gList);
		listView.setAdapter(arrayAdapter);

		// AlertDialog.Builder クラスを使ってアラートダイアログを作ります
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The only button is a cancel placed in the positive slot; it closes the dialog and does
		// nothing else.
		builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		})
		.setTitle(iSetTitle);

		// AlertDilogの作成
		final AlertDialog alertDialog = builder.create();
		// The list becomes the dialog's content with no spacing around it.
		alertDialog.setView(listView,0,0,0,0);
		alertDialog.show();

		listView.setOnItemClickListener( new AdapterView.OnItemClickListener (){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(position) {
					case 0://ロック
						 lockPrefarence();
						break;
					case 1://ロック解除
						unlockPrefarence();
						break;
					case 2://非表示
						showNonDisplayDialog();
						break;
				}

			    // Dismissed after every choice. For hide, the confirmation dialog opened by
			    // showNonDisplayDialog stays on screen.
			    alertDialog.dismiss();
			}

		});
	}

	/**
	 * シークバーのロックを記憶する
	 */
	protected void lockPrefarence() {
		// Saves the lock flag and the bar's current progress under the row's PREF_LOCK and
		// PREF_VOLUME entries, shows the closed lock and disables the bar.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// ロック記憶
		sharedPreferences.edit().putBoolean(PREF_LOCK[miLockID], true).commit();
		// 錠前画像設定
		((ImageView)findViewById(mIdImgLock[miLockID])).setImageResource(R.drawable.lock_on);
		// ロックシークバーを不可にする
		seekBar[miLockID].setEnabled(false);
		// ロック時に音量を記憶する
		sharedPreferences.edit().putInt(PREF_VOLUME[miLockID], seekBar[miLockID].getProgress()).commit();

		// 着信音と通知音が連動している
		if(mFlgUseRingVolume) {
			// With ring and notification linked, locking either also locks the other and saves
			// that row's own progress. Example: locking ringtone (id 1) while the notification bar
			// reads 4 also stores 4 for notification (id 2).
			if(miLockID == 1) {
				sharedPreferences.edit().putBoolean(PREF_LOCK[2], true).commit();
				((ImageView)findViewById(mIdImgLock[2])).setImageResource(R.drawable.lock_on);
				seekBar[2].setEnabled(false);
				sharedPreferences.edit().putInt(PREF_VOLUME[2], seekBar[2].getProgress()).commit();
			} else if(miLockID == 2) {
				sharedPreferences.edit().putBoolean(PREF_LOCK[1], true).commit();
				((ImageView)findViewById(mIdImgLock[1])).setImageResource(R.drawable.lock_on);
				seekBar[1].setEnabled(false);
				sharedPreferences.edit().putInt(PREF_VOLUME[1], seekBar[1].getProgress()).commit();
			}
		}
	}

	/**
	 * シークバーのロック解除を記憶する
	 */
	protected void unlockPrefarence() {
		// Clears the lock flag, shows the open lock and re-enables the bar. The saved volume is
		// left in place.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// ロック記憶
		sharedPreferences.edit().putBoolean(PREF_LOCK[miLockID], false).commit();
		// 錠前画像設定
		((ImageView)findViewById(mIdImgLock[miLockID])).setImageResource(R.drawable.lock_off);
		// ロックシークバーを可にする
		seekBar[miLockID].setEnabled(true);

		// 着信音と通知音が連動している
		if(mFlgUseRingVolume) {
			// With ring and notification linked, unlocking either also unlocks the other,
			// mirroring lockPrefarence.
			if(miLockID == 1) {
				sharedPreferences.edit().putBoolean(PREF_LOCK[2], false).commit();
				((ImageView)findViewById(mIdImgLock[2])).setImageResource(R.drawable.lock_off);
				seekBar[2].setEnabled(true);
			} else if(miLockID == 2) {
				sharedPreferences.edit().putBoolean(PREF_LOCK[1], false).commit();
				((ImageView)findViewById(mIdImgLock[1])).setImageResource(R.drawable.lock_off);
				seekBar[1].setEnabled(true);
			}
		}
	}

	/**
	 * 非表示処理についてのダイアログを表示する
	 */
	private void showNonDisplayDialog() {
    	new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_delete)
		.setTitle(R.string.not_display_confirmation)
		.setMessage(R.string.dialog_hide)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		// Unlocks first, so the hidden row does not keep its lock flag, then hides it;
        		// both act on the current miLockID.
        		unlockPrefarence();
        		nonDisplayPrefarence();
        	}
    	})
    	.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        	// Cancel leaves the row's lock and visibility as they are.
        	public void onClick(DialogInterface dialog, int whichButton) {
        	}
    	})
    	.show();
	}

	/**
	 * シークバーの非表示を記憶する
	 */
	protected void nonDisplayPrefarence() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Stores false (hidden) under the row's pref_hide_* key, which nonDisplay and the
		// settings screen read as "shown", and hides only that row.
		switch(miLockID) {
		case 0:
			sharedPreferences.edit().putBoolean(getString(R.string.pref_hide_media), false).commit();
			findViewById(R.id.linear_media).setVisibility(View.GONE);
			break;
		case 1:
			sharedPreferences.edit().putBoolean(getString(R.string.pref_hide_ringtone), false).commit();
			findViewById(R.id.linear_ringtone).setVisibility(View.GONE);
			break;
		case 2:
			sharedPreferences.edit().putBoolean(getString(R.string.pref_hide_notification), false).commit();
			findViewById(R.id.linear_notification).setVisibility(View.GONE);
			break;
		case 3:
			sharedPreferences.edit().putBoolean(getString(R.string.pref_hide_voice_call), false).commit();
			findViewById(R.id.linear_voiceCall).setVisibility(View.GONE);
			break;
		case 4:
			sharedPreferences.edit().putBoolean(getString(R.string.pref_hide_alarm), false).commit();
			findViewById(R.id.linear_alarm).setVisibility(View.GONE);
			break;
		case 5:
			sharedPreferences.edit().putBoolean(getString(R.string.pref_hide_system), false).commit();
			findViewById(R.id.linear_system).setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 音量調整キーの通常動作をキャンセルする
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes both the press and release of the volume up and down keys, so the keys change
		// no volume while this screen is in front. Every other key goes on to the default
		// handling.
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 非表示処理を実装する
	 */
	protected abstract void nonDisplay();
}
