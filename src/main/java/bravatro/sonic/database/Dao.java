/*
 * Reads and writes the automatic manner-mode schedule table and a table of enabled app package
 * names through one SQLite helper that every instance shares. It then turns the enabled schedule
 * rows into a single wake-up alarm and an ongoing status-bar notification. Each data method opens
 * the database, runs one query or change, and closes what it opened in a finally block, so no
 * handle outlives a call. alarmSet reads the enabled rows through getListIsEnableData and works
 * out each row's next firing time. It schedules only the earliest row with AlarmManager, stores
 * that row's ID in the default SharedPreferences, and posts a notification listing every enabled
 * row, or a zero-count one when none are enabled.
 */
package bravatro.sonic.database;

import bravatro.sonic.Constants;
import bravatro.sonic.R;
import bravatro.sonic.main.MainActivity;
import bravatro.sonic.receiver.AlarmReceiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * TABLE_NAME, the COLUMN_ names, PREF_ALARM_ID and NOTIFICATION_AUTO_SET are used unqualified and
 * are inherited through the implemented interfaces.
 */
public class Dao implements Constants, Constants.DBAutoManner, Constants.NotificationNo {
    //コンテキスト
    private Context mContext;

    //SQLite管理
    private static DataBase dbHelper = null;

    //コンストラクタ
    public Dao(Context context) {
        // Only the first Dao builds the helper, using that call's context; every later Dao reuses
        // it even when given a different Context.
        if (dbHelper == null) {
            dbHelper = new DataBase(context);
        }
        mContext = context;
    }

    /**
     * すべてのデータを取得します
     */
    public ArrayList<AutoMannerDto> getListData() {

        // An empty table yields an empty list, never null.
        ArrayList<AutoMannerDto> dtoList = new ArrayList<AutoMannerDto>();
        SQLiteDatabase sqldb = null;
        Cursor cursor = null;

        try {
            sqldb = dbHelper.getReadableDatabase();

            // Null columns and selection return every column of every row; the last argument sorts
            // them by COLUMN_TIME ascending.
            cursor = sqldb.query(
                    TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    COLUMN_TIME
            );

            AutoMannerDto dto;

            // Each row becomes an AutoMannerDto built from the five integer columns in the fixed
            // order id, time, mode, week, enable.
            while (cursor.moveToNext()) {
                dto = new AutoMannerDto(
                        cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_TIME)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_MODE)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_WEEK)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE))
                );
                dtoList.add(dto);
            }

            // The return value is computed before the finally block runs, so the list is complete
            // before the cursor and database are closed.
            return dtoList;

        } finally {
            // Either handle may still be null if getReadableDatabase or query threw; the cursor is
            // closed before the database it reads from.
            if (cursor != null) {
                cursor.close();
            }
            if (sqldb != null) {
                sqldb.close();
            }
        }
    }

    /**
     * 有効になっているデータすべて取得します
     */
    public ArrayList<AutoMannerDto> getListIsEnableData() {
        ArrayList<AutoMannerDto> dtoList = new ArrayList<AutoMannerDto>();
        SQLiteDatabase sqldb = null;
        Cursor cursor = null;

        try {
            sqldb = dbHelper.getReadableDatabase();

            // Only rows whose enable column equals 1 match, and no order is requested, so alarmSet
            // sorts the result itself.
            cursor = sqldb.query(
                    TABLE_NAME,
                    null,
                    COLUMN_ENABLE + " = ?",
                    new String[]{String.valueOf(1)},
                    null,
                    null,
                    null
            );

            AutoMannerDto dto;
            while (cursor.moveToNext()) {
                dto = new AutoMannerDto(
                        cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_TIME)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_MODE)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_WEEK)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE))
                );
                dtoList.add(dto);
            }

            return dtoList;

        } finally {

            if (cursor != null) {
                cursor.close();
            }
            if (sqldb != null) {
                sqldb.close();
            }

        }
    }

    /**
     * 1件取得します
     *
     * @param _id 取得対象のID
     */
    public AutoMannerDto getData(int _id) {
        // Stays null when no row has the given ID, and callers get that null back.
        AutoMannerDto autoMannerDto = null;
        SQLiteDatabase sqldb = null;
        Cursor cursor = null;

        try {
            sqldb = dbHelper.getReadableDatabase();

            cursor = sqldb.query(
                    TABLE_NAME,
                    null,
                    COLUMN_ID + " = ?",
                    new String[]{String.valueOf(_id)},
                    null,
                    null,
                    null
            );

            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                autoMannerDto = new AutoMannerDto(
                        cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_TIME)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_MODE)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_WEEK)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE))
                );
            }

            return autoMannerDto;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqldb != null) {
                sqldb.close();
            }
        }
    }

    /**
     * 更新します
     *
     * @param autoMannerDto 自動マナー設定Dto
     */
    public void update(AutoMannerDto autoMannerDto) {
        SQLiteDatabase sqldb = null;

        try {
            sqldb = dbHelper.getReadableDatabase();

            // Every column except the ID is overwritten, so the DTO must carry all of its fields;
            // the row is chosen by i_ID.
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TIME, autoMannerDto.iTime);
            contentValues.put(COLUMN_MODE, autoMannerDto.iMode);
            // Week flags and the enable flag are written in the integer forms the DTO supplies.
            contentValues.put(COLUMN_WEEK, autoMannerDto.getIntWeeks());
            contentValues.put(COLUMN_ENABLE, autoMannerDto.getIntEnable());

            String whereClause = COLUMN_ID + " = ?";
            String[] whereArgs = {String.valueOf(autoMannerDto.i_ID)};

            sqldb.update(
                    TABLE_NAME,
                    contentValues,
                    whereClause,
                    whereArgs
            );

        } finally {
            if (sqldb != null) {
                sqldb.close();
            }
        }
    }

    /**
     * 更新します
     *
     * @param _id      指定ID
     * @param isEnable 有効フラグ
     */
    public void updateEnable(int _id, boolean isEnable) {
        SQLiteDatabase sqldb = null;

        try {
            sqldb = dbHelper.getReadableDatabase();

            ContentValues contentValues = new ContentValues();
            // A Boolean is stored as 1 or 0, so an enabled row matches the enable = 1 filter in
            // getListIsEnableData.
            contentValues.put(COLUMN_ENABLE, isEnable);

            String whereClause = COLUMN_ID + " = ?";
            String[] whereArgs = {String.valueOf(_id)};

            sqldb.update(
                    TABLE_NAME,
                    contentValues,
                    whereClause,
                    whereArgs
            );

        } finally {
            if (sqldb != null) {
                sqldb.close();
            }
        }
    }

    /**
     * 登録します
     *
     * @param autoMannerDto 自動マナー設定Dto
     */
    public void insert(AutoMannerDto autoMannerDto) {
        SQLiteDatabase sqldb = null;

        try {
            sqldb = dbHelper.getReadableDatabase();

            // The DTO's i_ID is not written; only time, mode, week and enable are supplied.
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TIME, autoMannerDto.iTime);
            contentValues.put(COLUMN_MODE, autoMannerDto.iMode);
            contentValues.put(COLUMN_WEEK, autoMannerDto.getIntWeeks());
            contentValues.put(COLUMN_ENABLE, autoMannerDto.getIntEnable());

            sqldb.insert(
                    TABLE_NAME,
                    null,
                    contentValues
            );

        } finally {
            if (sqldb != null) {
                sqldb.close();
            }
        }
    }

    /**
     * 削除します
     *
     * @param _id 削除するID
     */
    public void delete(int _id) {
        SQLiteDatabase sqldb = null;

        try {
            sqldb = dbHelper.getReadableDatabase();

            // If no row has this ID, nothing is deleted and no error is raised.
            String whereClause = COLUMN_ID + " = ?";
            String[] whereArgs = {String.valueOf(_id)};

            sqldb.delete(
                    TABLE_NAME,
                    whereClause,
                    whereArgs
            );

        } finally {
            if (sqldb != null) {
                sqldb.close();
            }
        }
    }

    /**
     * 有効かどうかを返します
     *
     * @param packageName パッケージ名
     * @return true:チェック or false:チェックなし
     */
    public boolean getSettingCheckd(String packageName) {
        SQLiteDatabase sqldb = null;
        Cursor cursor = null;

        try {
            sqldb = dbHelper.getReadableDatabase();
            // A package counts as checked when its name appears in the DBAppEnable table; no
            // column value is read.
            cursor = sqldb.query(
                    DBAppEnable.TABLE_NAME,
                    null,
                    DBAppEnable.COLUMN_PACKAGE + " = ?",
                    new String[]{String.valueOf(packageName)},
                    null,
                    null,
                    null
            );

            // Any matching row gives true, however many there are.
            if (cursor.moveToFirst()) {
                return true;

            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (sqldb != null) {
                sqldb.close();
            }
        }
    }


    /**
     * 全て削除します
     *
     * @return 実行結果
     */
    public boolean deleteAll() {

        SQLiteDatabase sqldb = null;

        try {
            sqldb = dbHelper.getReadableDatabase();

            // Clears only the package table, not the schedule table; the method returns true
            // whenever delete does not throw.
            sqldb.delete(
                    DBAppEnable.TABLE_NAME,
                    null,
                    null
            );
            return true;

        } finally {
            if (sqldb != null) {
                sqldb.close();
            }
        }


    }

    /**
     * チェックされているもの登録します
     *
     * @param listDto   データリスト
     * @param isChecked チェックフラグ群
     */
    public void insert(List<ResolveInfo> listDto, boolean[] isChecked) {
        SQLiteDatabase sqldb = null;

        try {
            sqldb = dbHelper.getReadableDatabase();
            ContentValues contentValues;
            // i advances for every entry, checked or not, so isChecked[k] belongs to the k-th
            // entry of listDto.
            int i = 0;
            for (ResolveInfo resolveInfo : listDto) {
                // Each entry has its own try, so a failure for one package, including an index
                // past the end of isChecked, is printed and the loop moves on.
                try {
                    if (isChecked[i++]) {
                        contentValues = new ContentValues();
                        contentValues.put(DBAppEnable.COLUMN_PACKAGE, resolveInfo.activityInfo.applicationInfo.packageName);
                        sqldb.insert(
                                DBAppEnable.TABLE_NAME,
                                null,
                                contentValues
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (sqldb != null) {
                sqldb.close();
            }
        }


    }

    /**
     * 次の自動マナーモードの設定
     */
    public void alarmSet() {
        // The notification defaults to on when the preference has never been saved.
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        //通知設定
        alarmSet(sharedPreferences.getBoolean(mContext.getString(R.string.pref_auto_notification_set_enable), true));
    }

    /**
     * 次の自動マナーモードを設定します
     *
     * @param setNotification 通知を設定するか
     */
    public void alarmSet(boolean setNotification) {

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Only enabled rows are considered; with none, the alarm is cancelled below.
        ArrayList<AutoMannerDto> listDto = getListIsEnableData();

        for (int i = 0; i < listDto.size(); i++) {
            // A fresh Calendar per row starts from today's date and the current milliseconds.
            Calendar calender = Calendar.getInstance();
            calender.setTimeInMillis(System.currentTimeMillis());
            calender.set(Calendar.HOUR_OF_DAY, listDto.get(i).getHour());
            calender.set(Calendar.MINUTE, listDto.get(i).getMinute());
            // Seconds are set to 1 while milliseconds keep the current value, so a row whose time
            // equals the current minute still lands after now when the clock is at second 0.
            calender.set(Calendar.SECOND, 1);

            //今より前の時間の場合は次の日に設定する
            if (calender.compareTo(Calendar.getInstance()) <= 0) {
                // Example: at 14:00:30 a 09:00 row gives 09:00:01 today, which is earlier, so it
                // moves to tomorrow; at 13:59:45 a 14:00 row gives 14:00:01 today and stays.
                calender.add(Calendar.DATE, 1);
            }

            //曜日指定のあるものは最初の曜日に設定する
            if (listDto.get(i).getIntWeeks() > 0) {
                // With a positive week value, the date steps one day at a time until flgWeeks is
                // true for DAY_OF_WEEK minus 1 (Sunday 0 through Saturday 6), taking at most 7
                // steps; for example, a Monday candidate with only Wednesday set moves forward two
                // days.
                for (int j = 0; j < 7; j++) {
                    if (!listDto.get(i).flgWeeks[calender.get(Calendar.DAY_OF_WEEK) - 1]) {
                        calender.add(Calendar.DATE, 1);
                    } else {
                        break;
                    }
                }
            }
            // The computed time is kept on the DTO so the sort below can compare rows.
            listDto.get(i).calender = calender;
        }

        // Both branches build the same explicit intent with request code 0, so they refer to one
        // PendingIntent.
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);

        if (listDto.size() <= 0) {

            // The PendingIntent matches the one used when an alarm was set, so cancel removes any
            // pending auto-manner alarm.
            PendingIntent operation =
                    PendingIntent.getBroadcast(
                            mContext,
                            0,
                            intent,
                            0
                    );

            //キャンセル設定
            alarmManager.cancel(operation);
            // Posts the zero-count notification in place of any earlier list.
            if (setNotification) {
                setNotification();
            }
        } else {

            // Sorts ascending by computed time, so index 0 is the soonest firing.
            Collections.sort(listDto, new Comparator<AutoMannerDto>() {
                @Override
                public int compare(final AutoMannerDto object1, final AutoMannerDto object2) {
                    return object1.calender.compareTo(object2.calender);
                }
            });

            //一番近いアラームIDを保存

            sharedPreferences.edit().putInt(PREF_ALARM_ID, listDto.get(0).i_ID).commit();

            // Identical request code and intent mean set replaces any alarm this method set
            // earlier instead of adding a second one.
            PendingIntent operation =
                    PendingIntent.getBroadcast(
                            mContext,
                            0,
                            intent,
                            0
                    );

            // RTC_WAKEUP fires at wall-clock time even when the device sleeps; only the earliest
            // row is scheduled here, and later rows get an alarm only when alarmSet runs again.
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    listDto.get(0).calender.getTimeInMillis(),
                    operation
            );

            // The notification lists every enabled row in sorted order, not only the scheduled
            // one.
            if (setNotification) {
                setNotification(listDto);
            }

        }
    }

    /**
     * 通知を設定します
     */
    private void setNotification() {

        // Formats a count of 0 into the auto_notification string for both the ticker and the
        // title.
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(
                R.drawable.ic_launcher,
                String.format(mContext.getString(R.string.auto_notification), 0),
                0
        );

        //ステータスバークリック時に起動するアクティビティを設定
        Intent intent = new Intent(mContext, MainActivity.class);
        // The ongoing flag keeps the notification from being removed when the user clears
        // notifications.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // A tap opens MainActivity.
        PendingIntent contextIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        //ステータスバーに統合
        notification.setLatestEventInfo(
                mContext,
                String.format(mContext.getString(R.string.auto_notification), 0),
                "オートマナーは、\nメニューキー⇒オートマナー \nで設定できます",
                contextIntent
        );

        // Both notification methods post with NOTIFICATION_AUTO_SET, so each replaces the other's
        // notification.
        manager.notify(
                NOTIFICATION_AUTO_SET,
                notification
        );
    }

    /**
     * 通知を設定します
     *
     * @param listDto データリスト
     */
    private void setNotification(ArrayList<AutoMannerDto> listDto) {

        //自動オートマナーの設定件数
        int iCnt = listDto.size();
        //通知用テキスト
        String strText = "";

        // Joins each row's text with newlines, adding a separator only after the first non-empty
        // text.
        for (AutoMannerDto autoMannerDto : listDto) {
            //改行を足す
            if (!"".equals(strText))
                strText += "\n";

            //通知テキストを足す
            strText += autoMannerDto.getStrNotification(mContext);
        }

        // If every row's text is empty, nothing is posted and any earlier notification stays as it
        // was.
        if (!"".equals(strText)) {

            //マネージャを取得
            NotificationManager manager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            //Notificationクラスのインスタンスを生成
            Notification notification = new Notification(
                    R.drawable.ic_launcher,
                    String.format(mContext.getString(R.string.auto_notification), iCnt),
                    0
            );

            //ステータスバークリック時に起動するアクティビティを設定
            Intent intent = new Intent(mContext, MainActivity.class);
            // As in the zero-count case, ongoing and opening MainActivity on tap, but titled with
            // the number of enabled rows.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            PendingIntent contextIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

            //ステータスバーに統合
            notification.setLatestEventInfo(
                    mContext,
                    String.format(mContext.getString(R.string.auto_notification), iCnt),
                    strText,
                    contextIntent
            );

            //Notificationの実行
            manager.notify(
                    NOTIFICATION_AUTO_SET,
                    notification
            );
        }
    }


}
