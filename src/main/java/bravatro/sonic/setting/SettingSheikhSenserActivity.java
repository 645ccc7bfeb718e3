/*
 * Lets the user tune shake sensitivity with a seek bar and try it live on the accelerometer. The
 * progress, read from preferences with default 13, sets mfBorder to (20 - progress) * 0.5, so a
 * higher progress needs a smaller jump. While the screen is resumed, each y-axis reading is
 * compared with the one before. Two readings in a row that both jump past the border open
 * SheikhTestActivity. The progress is saved in onDestroy.
 */
package bravatro.sonic.setting;

import bravatro.sonic.Constants;
import bravatro.sonic.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

/**
 *
 * シェイクセンサのチューニング画面
 *
 */
public class SettingSheikhSenserActivity extends Activity implements SensorEventListener, Constants.Setting {

	private SensorManager mSensorManager;
	private SeekBar mSeekBar;
	/**
	 * The previous y value; the first reading is compared against 5.
	 */
	private float mPreValue = 5;
	//sensitivity
	private float mfBorder;
	private int miValue;
	//信頼性
	private boolean mIsReady;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_sheikh_senser);

		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		miValue = p.getInt(SHEIKH_SENSER, 13);

		mSeekBar = (SeekBar) findViewById(R.id.seekBar_sheikh_senser);
		mSeekBar.setProgress(miValue);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromTouch) {
				miValue = seekBar.getProgress();
				// For example, progress 13 gives (20 - 13) * 0.5 = 3.5, progress 20 gives 0, and
				// progress 0 gives 10.
				mfBorder = ( 20 - miValue ) * 0.5f;
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
			}
		});

		// Needed because setProgress ran before the listener was attached, so onProgressChanged
		// did not compute the border for the stored value.
		mfBorder = ( 20 - miValue ) * 0.5f;

        //センサーマネージャを取得
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Listens only while the screen is in front; onPause unregisters it.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL );
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	/**
	 *
	 * キャンセル
	 *
	 */
	public void onClickCancel(final View v) {
		finish();
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}

	@Override
	public void onSensorChanged(final SensorEvent sensorEvent) {

		//y軸のみに反応,前回比較も
		final float fValue = sensorEvent.values[1] - mPreValue;

		// The jump counts in either direction; with a border of 3.5, a previous value of 1.0 and a
		// new value of 5.0, the difference is 4.0 and counts.
		if( fValue > mfBorder || fValue < -mfBorder ) {
			//信頼テスト
			if(mIsReady) {
				//画面に遷移
		        final Intent intent = new Intent(this, SheikhTestActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);

		        // Disarms after launching, so the next launch needs two more large jumps in a row.
		        mIsReady = false;
			} else {
				// The first large jump only arms the trigger; a calm reading in between disarms it
				// again.
				mIsReady = true;
			}
		} else {
			mIsReady = false;
		}

		// Updated on every event, so each comparison is between consecutive samples.
		mPreValue = sensorEvent.values[1];
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		if(mSensorManager != null)
			mSensorManager.unregisterListener(this);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Saved on destroy, so leaving through the cancel button also keeps the current position.
		sp.edit().putInt(SHEIKH_SENSER, mSeekBar.getProgress()).commit();
	}
}
