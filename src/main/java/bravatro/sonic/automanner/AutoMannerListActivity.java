/*
 * Lists the stored auto-manner entries from Dao.getListData through AutoMannerListAdapter, and
 * lets the user open, create or delete them. Toggles flipped in the rows change only the in-memory
 * DTOs until upDateEnable writes them through Dao, so every way off this screen calls it first.
 * Half a second after creation, TranslateService is stopped.
 */
package bravatro.sonic.automanner;

import bravatro.sonic.Constants;
import bravatro.sonic.R;
import bravatro.sonic.database.AutoMannerDto;
import bravatro.sonic.database.Dao;
import bravatro.sonic.main.MainActivity;
import bravatro.sonic.receiver.TranslateService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class AutoMannerListActivity extends Activity implements Constants.DBAutoManner{

	/**
	 * Built by setupList, so it must exist before upDateEnable runs; its mItems is the same list
	 * object as mListAutoMannerData, so row toggles show up here.
	 */
	private AutoMannerListAdapter mListAdapter;

	private ArrayList<AutoMannerDto> mListAutoMannerData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_manner_list);

		setupList();

		new Handler().postDelayed(serviceStop, 500);
	}

	private void setupList() {
		// Also called after a delete, so each call reloads from the database and replaces both the
		// list and the adapter.
		mListAutoMannerData = new Dao(this).getListData();

        ListView mListView = (ListView)findViewById(R.id.list_autoManner);
        mListAdapter= new AutoMannerListAdapter(this,R.layout.auto_manner_list_row,mListAutoMannerData);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Saves pending toggle states, since this activity finishes next and its list is
				// dropped.
				upDateEnable();
				Intent intent = new Intent(AutoMannerListActivity.this, AutoMannerCreateActivity.class);
				// The row's database id tells AutoMannerCreateActivity which entry to edit;
				// onClickCreate sends no id.
				intent.putExtra(COLUMN_ID, mListAutoMannerData.get(position).i_ID);
				startActivity(intent);
				finish();
			}
		});
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(AutoMannerListActivity.this).setIcon(android.R.drawable.ic_delete)
																 .setTitle(R.string.delete_confirmation)
																 .setMessage(R.string.is_this_data_deleted)
																 .setPositiveButton(android.R.string.ok,
																		 new DialogInterface.OnClickListener() {
																			 public void onClick(DialogInterface dialog, int whichButton) {
																				 // position is final so this callback uses the row
																				 // index captured at the long press.
																				 new Dao(AutoMannerListActivity.this).delete(mListAutoMannerData.get(position).i_ID);
																				 upDateEnable();
																				 setupList();
																	            }
																	     })
																	     .setNegativeButton(android.R.string.cancel,
																	    		 new DialogInterface.OnClickListener() {
																	    	 public void onClick(DialogInterface dialog, int whichButton) {
																            }
																	     })
																	     .show();
	   			// Returning true consumes the long press so the plain click listener does not also
	   			// open the editor.
	   			return true;
			}
		});
	}
	public void onClickCreate(View v){
		Intent intent = new Intent(this, AutoMannerCreateActivity.class);
		startActivity(intent);
		finish();
		upDateEnable();
	}
	public void onClickClose(View v){
		backToMain();
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key is handled, yet every key returns false, so no event is reported as
        // consumed.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                backToMain();
                break;
        }
        return false;
    }
    private void backToMain(){
    	upDateEnable();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
    }
	// Saves the enable toggles shown in the list and re-registers the alarms
	private void upDateEnable(){
		// Each row's isEnable is written by its i_ID; an empty list writes nothing, but alarmSet
		// still runs.
		Dao dao = new Dao(this);
		for (AutoMannerDto autoMannerDto : mListAdapter.mItems) {
			dao.updateEnable(autoMannerDto.i_ID, autoMannerDto.isEnable);
		}
		new Dao(this).alarmSet();
	}

	private final Runnable serviceStop = new Runnable(){
	  public void run(){
		Intent intentService = new Intent(AutoMannerListActivity.this, TranslateService.class);  
		stopService(intentService);
	  }
	};
}
