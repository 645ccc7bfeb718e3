/*
 * Screen for creating or editing one automatic manner-mode schedule. onCreate loads the row named
 * by the COLUMN_ID Intent extra, if there is one. It then builds the time drum picker, a one-row
 * list that opens the weekday dialog, and three tabs whose index serves as the mode. The chosen
 * time, weekdays and mode stay in fields until the register button inserts or updates the row
 * through Dao, asks Dao to set alarms, and returns to the list screen. Weekday flags are kept
 * Sunday-first; under the Japanese locale they are rotated in place to Monday-first while the
 * dialog is built, then rotated back.
 */
package bravatro.sonic.automanner;

import bravatro.sonic.Constants;
import bravatro.sonic.R;
import bravatro.sonic.database.AutoMannerDto;
import bravatro.sonic.database.Dao;
import bravatro.sonic.drumpicker.TimeDrumPicker;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 自動マナー作成画面
 */
public class AutoMannerCreateActivity extends TabActivity
            implements Constants.DBAutoManner{
    /** 設定されている自動マナー情報 */
    private AutoMannerDto mAutoMannerDto = null;
    /** 設定時刻  例:1730 */
    private int mSetTime;
    /** 繰返曜日設定状態 boolean[]{Sun, Mon, Tue, Wed, Thu, Fri, Sat} */
    private boolean[] mFlgDecide = new boolean[7];
    /** 繰返曜日選択中 boolean[]{Sun, Mon, Tue, Wed, Thu, Fri, Sat} */
    private boolean[] mFlgSelecting;
    /** 繰返TextView */
    TextView txtWeeks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_manner_create);

        // IDの取得
        int _id = getIntent().getIntExtra(COLUMN_ID, -1);
        // 設定データの取得
        if(_id != -1){
            // When editing, mFlgDecide then refers to the loaded DTO's own flgWeeks array, so the
            // in-place rotations below act on that array.
            mAutoMannerDto = new Dao(this).getData(_id);
            mFlgDecide = mAutoMannerDto.flgWeeks; // 繰返曜日
        }

        // 各項目のセットアップ
        setupTimeDrumPicker();
        setupList();
        setupTab();
    }

    /**
     * リストのセットアップ
     *
     * 実装方針
     * １．ListViewを使用
     * ２．listRow一つからListText、Imageなどを個別に操作する場合"findViewById"を使う
     * ３．ListView自体のリスナーは"setOnItemClickListener"を呼び出す
     */
    private void setupList(){
        // ▼追加データの作成
        ArrayList<AutoMannerDto> listAutoMannerDto = new ArrayList<AutoMannerDto>();
        // The list always has exactly one row, backed by the loaded DTO or by null for a new
        // schedule.
        listAutoMannerDto.add(mAutoMannerDto);
        // ▼ListViewインスタンス生成
        ListView listView = (ListView)this.findViewById(R.id.list_cycle);
        // ▼ADAPTER生成及びセットアップ
        AutoListRepeatAdapter adapter = new AutoListRepeatAdapter(
                                   this, listAutoMannerDto);
        listView.setAdapter(adapter);
        // ▼リスナーのセットアップ
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent,
                    View view,int position,long id){
                // ▼曜日の選択
                txtWeeks = (TextView)view.findViewById(R.id.txt_weeks);
                // txtWeeks is kept in a field so the dialog's OK handler can later write the new
                // weekday text into this row.
                showSelectWeeksDialog();
            }
        });
    }

    /**
     * 曜日選択画面表示
     */
    private void showSelectWeeksDialog(){
        // 選択された値のコピーを行う
        this.mFlgSelecting = this.getEncodingEnableJapan().clone();
        // The clone above is taken while mFlgDecide is rotated to Monday-first (Japan only). This
        // call rotates mFlgDecide back to Sunday-first, so the stored order is unchanged while the
        // copy keeps the dialog's order.
        this.getDecodingEnableJapan();
        // The dialog checks items from the copy, in the dialog's (possibly rotated) order, so a
        // cancelled dialog leaves mFlgDecide as it was.
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_popup_sync)
        .setTitle(R.string.auto_repeat)
        .setMultiChoiceItems(R.array.dialog_week, this.mFlgSelecting, new DialogInterface.OnMultiChoiceClickListener(){
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // 選択されている処理を更新
                mFlgSelecting[which] = isChecked;
            }
        })
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
            // mFlgDecide now becomes the selected array itself, still in dialog order.
            // getDecodingEnableJapan then rotates it back to Sunday-first in place before the text
            // is built.
            public void onClick(DialogInterface dialog, int whichButton) {
                // 設定曜日を選択で更新
                mFlgDecide = mFlgSelecting;
                // 結果表示
                txtWeeks.setText(new AutoMannerDto()
                                   .getStrWeeks(AutoMannerCreateActivity.this, getDecodingEnableJapan()));
            }
        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
                // なにもしない
            }
        })
        .show();
    }

    /**
     * TabHostのセットアップ
     */
    private void setupTab(){
        // Every tab's content is the same dummy view, so the tabs act only as a mode selector. The
        // tab index (0 normal, 1 vibrate, 2 silent indicator) is what onClickCreate saves as the
        // mode.
        TabHost tabHost = getTabHost();

        TabHost.TabSpec tabSpec;
        tabSpec = tabHost.newTabSpec("0")
                .setIndicator(View.inflate(getApplication(), R.layout.tab_indicator_normal, null))
                .setContent(R.id.dummy);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("1")
                .setIndicator(View.inflate(getApplication(), R.layout.tab_indicator_vibrate, null))
                .setContent(R.id.dummy);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("2")
                .setIndicator(View.inflate(getApplication(), R.layout.tab_indicator_silent, null))
                .setContent(R.id.dummy);
        tabHost.addTab(tabSpec);

        // タブの状態を変更
        if(mAutoMannerDto == null){
            tabHost.setCurrentTab(0);
        }else{
            // iMode was saved from getCurrentTab, so it restores the same tab and is expected to
            // be 0 to 2.
            tabHost.setCurrentTab(this.mAutoMannerDto.iMode);
        }
    }

    // ######################################
    // # リスナー
    // ######################################
    /** 登録ボタン押下時 */
    public void onClickCreate(View v){
        // Both branches build a DTO with enable set to 1; the update keeps the loaded i_ID so the
        // same row is overwritten.
        if(mAutoMannerDto == null){
            // 新規
            AutoMannerDto autoMannerDto = new AutoMannerDto(
                    this.mSetTime,
                    getTabHost().getCurrentTab(),
                    this.mFlgDecide,
                    1);
            // DBに新規データを挿入
            new Dao(this).insert(autoMannerDto);
        }else{
            // 更新
            AutoMannerDto autoMannerDto = new AutoMannerDto(
                    this.mAutoMannerDto.i_ID,
                    this.mSetTime,
                    getTabHost().getCurrentTab(),
                    this.mFlgDecide,
                    1);
            // DBのデータを更新
            new Dao(this).update(autoMannerDto);
        }

        // アラーム設定
        new Dao(this).alarmSet();
        // 自動マナー一覧画面に戻る
        backToAutoMannerList();
    }

    /**
     * 日本のみの処理と認識させる
     * @return
     */
    private boolean[] getEncodingEnableJapan(){
        // ▼曜日コーディング処理
        if(Locale.JAPAN.equals(Locale.getDefault())){
            // 曜日を変換
            boolean work = this.mFlgDecide[0];
            // Rotates left by one in place. With only Sunday set, {T,F,F,F,F,F,F} becomes
            // {F,F,F,F,F,F,T}, putting Monday at index 0 and Sunday at 6.
            for(int i = 0; i < 6; i++){
                this.mFlgDecide[i] = this.mFlgDecide[i+1];
            }
            this.mFlgDecide[6] = work;
        }
        return this.mFlgDecide;
    }
    /**
     * 日本のみの処理と認識させる
     * @return
     */
    private boolean[] getDecodingEnableJapan(){
        // ▼曜日デコーディング処理（getEnable...逆の処理）
        if(Locale.JAPAN.equals(Locale.getDefault())){
            // 日本の場合は右にシフト処理を行う
            boolean work = this.mFlgDecide[6];
            // Inverse of the encoding: rotates right, so {F,F,F,F,F,F,T} returns to
            // {T,F,F,F,F,F,F}. The two calls must be paired, because each one changes mFlgDecide
            // itself rather than a copy.
            for(int i = 6; i > 0; i--){
                this.mFlgDecide[i] = this.mFlgDecide[i-1];
            }
            this.mFlgDecide[0] = work;
        }
        return this.mFlgDecide;
    }

    /** 戻るボタン押下時 */
    public void onClickClose(View v){
        // 自動マナー画面に戻る
        backToAutoMannerList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 戻るキー押下時
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // 自動マナー画面に戻る
            backToAutoMannerList();
        }
        // Returns false for every key, including back after navigating away.
        return false;
    }

    /**
     * 自動マナー設定画面へ遷移
     */
    private void backToAutoMannerList(){
        // Starts the list screen and finishes this one, so this screen does not stay behind it.
        Intent intent = new Intent(this, AutoMannerListActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * タイムドラムピッカーの使用
     */
    private void setupTimeDrumPicker(){
        // A new schedule starts at 12:30; an edited one starts at its stored hour and minute.
        TimeDrumPicker tPicker = (TimeDrumPicker)findViewById(R.id.timepicker);
        // セットアップ内容を決定
        if(mAutoMannerDto == null){
            // デフォルト値の設定
            tPicker.setHour(12);
            tPicker.setMinute(30);
        }else{
            tPicker.setHour(
                    mAutoMannerDto.getHour());
            tPicker.setMinute(
                    mAutoMannerDto.getMinute());
        }
        tPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Encodes the time as hour*100+minute, so 17:30 gives 1730; in this class mSetTime
                // changes only through this listener.
                mSetTime = (hourOfDay * 100) + minute;
            }
        });
    }
}
