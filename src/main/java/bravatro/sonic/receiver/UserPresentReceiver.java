/*
 * On each broadcast, starts TranslateService, which creates no second instance if already running,
 * and then calls Dao.alarmSet.
 */
package bravatro.sonic.receiver;

import bravatro.sonic.database.Dao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserPresentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// ロック解除後サービス起動
		Intent intentService = new Intent(context, TranslateService.class);
		context.startService(intentService);
		
		// アラームを再セット
		new Dao(context).alarmSet();
		
	}

}
