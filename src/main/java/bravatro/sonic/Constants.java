/*
 * Collects the keys and numbers shared across the app. These are SharedPreferences keys for a
 * saved volume and a lock flag per audio stream (media, ringtone, notification, voice call, alarm,
 * system), SQLite table and column names, status-bar notification ids and one setting key. The
 * nested interfaces can be implemented to use the names unqualified, as the create screen does
 * with DBAutoManner. PREF_VOLUME and PREF_LOCK list their keys in the same stream order, so index
 * i of one pairs with index i of the other, and both give the display order.
 */
package bravatro.sonic;

/**
 * 定数定義
 */
public interface Constants {
    /** アラームID保存用 ID バンドル用*/
    String PREF_ALARM_ID = "pref_alarm_id";
    /**
     * Preferencesの<br>
     * 音量設定値保存キーの定義
     */
    public static interface Volume{
        /** Preferencesの音量設定値保存キー(音楽) */
        String PREF_VOLUME_MEDIA        = "pref_volume_media";
        /** Preferencesの音量設定値保存キー(着信音) */
        String PREF_VOLUME_RINGTONE     = "pref_volume_ringtone";
        /** Preferencesの音量設定値保存キー(通知) */
        String PREF_VOLUME_NOTIFICATION = "pref_volume_notification";
        /** Preferencesの音量設定値保存キー(音声通話) */
        String PREF_VOLUME_VOICECALL    = "pref_volume_voicecall";
        /** Preferencesの音量設定値保存キー(アラーム) */
        String PREF_VOLUME_ALARM        = "pref_volume_alarm";
        /** Preferencesの音量設定値保存キー(システム) */
        String PREF_VOLUME_SYSTEM       = "pref_volume_system";
        /** Preferencesの音量設定値保存キー (for 表示順序) */
        String[] PREF_VOLUME    = {
            PREF_VOLUME_MEDIA,
            PREF_VOLUME_RINGTONE,
            PREF_VOLUME_NOTIFICATION,
            PREF_VOLUME_VOICECALL,
            PREF_VOLUME_ALARM,
            PREF_VOLUME_SYSTEM,
        };
    }
    /**
     * Preferencesの<br>
     * 音量ロック値保存キーの定義
     */
    public static interface Lock{
        /** Preferencesの音量ロック値保存キー(音楽) */
        String PREF_LOCK_MEDIA        = "pref_lock_media";
        /** Preferencesの音量ロック値保存キー(着信音) */
        String PREF_LOCK_RINGTONE     = "pref_lock_ringtone";
        /** Preferencesの音量ロック値保存キー(通知) */
        String PREF_LOCK_NOTIFICATION = "pref_lock_notification";
        /** Preferencesの音量ロック値保存キー(音声通話) */
        String PREF_LOCK_VOICECALL    = "pref_lock_voicecall";
        /** Preferencesの音量ロック値保存キー(アラーム) */
        String PREF_LOCK_ALARM        = "pref_lock_alarm";
        /** Preferencesの音量ロック値保存キー(システム) */
        String PREF_LOCK_SYSTEM       = "pref_lock_system";
        /** Preferencesの音量ロック値保存キー (for 表示順序) */
        String[] PREF_LOCK    = {
            PREF_LOCK_MEDIA,
            PREF_LOCK_RINGTONE,
            PREF_LOCK_NOTIFICATION,
            PREF_LOCK_VOICECALL,
            PREF_LOCK_ALARM,
            PREF_LOCK_SYSTEM,
        };
    }
    /**
     * データベース<br>
     * (Table) autoManner のTable名、ColumnNameの定義
     */
    public static interface DBAutoManner{
        /**
         * Table of automatic manner-mode entries. The create screen reads COLUMN_ID as the Intent
         * extra key for the row to edit, with -1 meaning a new entry. It stores the selected tab
         * index as the mode and writes enable as 1 on save.
         */
        public static final String TABLE_NAME   = "t_auto_manner";
        public static final String COLUMN_ID    = "_id";
        public static final String COLUMN_TIME  = "time";
        public static final String COLUMN_MODE  = "mode";
        public static final String COLUMN_WEEK  = "week";
        public static final String COLUMN_ENABLE= "enable";
    }
    /**
     * データベース<br>
     * (Table) appEnable のTable名、ColumnNameの定義
     */
    public static interface DBAppEnable{
        /**
         * Table whose only listed column is a package name.
         */
        public static final String TABLE_NAME   = "t_app_enable";
        public static final String COLUMN_PACKAGE = "package";
    }
    /**
     * アプリ<br>
     * ステータスバーに表示する通知の通知番号の定義
     */
    public static interface NotificationNo{
        /** ステータスバーに表示する通知の通知番号 (自動タイマー_開始_終了) */
        public static final int NOTIFICATION_AUTO_SET   = 391;
        /** ステータスバーに表示する通知の通知番号 (自動タイマー_実行) */
        public static final int NOTIFICATION_AUTO_ACTION= 392;
    }
    /**
     * Preferencesの<br>
     * 設定値保存キーの定義
     */
    public static interface Setting{
        /**
         * Preference key spelled as shown; changing the string leaves values already saved under
         * the old key unread.
         */
        public static final String SHEIKH_SENSER = "sheikh_senser";
    }
}
