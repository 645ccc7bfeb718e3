/*
 * Fills the repeat-days row of the create screen. It keeps only the first entry of the list it is
 * given, and getView writes that entry's weekday names into txt_weeks. Under the Japanese locale
 * the names are separated by a space; otherwise no separator is used.
 */
package bravatro.sonic.automanner;

import bravatro.sonic.R;
import bravatro.sonic.database.AutoMannerDto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/** ListView用Adapter */
public class AutoListRepeatAdapter extends ArrayAdapter<AutoMannerDto>{
    /** Context */
    private Context mContext;
    /** LayoutInflater */
    private LayoutInflater layoutInflater = null;
    /** 表示するデータ */
    private AutoMannerDto autoMannerData;

    /**
     * コンストラクタ
     */
    public AutoListRepeatAdapter(
            Context context,
            ArrayList<AutoMannerDto> autoMannerData){
        super(context, 0, autoMannerData);
        this.mContext = context;
        // Only element 0 is kept; the create screen passes a one-element list whose entry is null
        // for a new schedule.
        this.autoMannerData = autoMannerData.get(0);
        this.layoutInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // getViewのオーバーライド
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView){
            convertView = this.layoutInflater.inflate(
                    R.layout.auto_manner_cycle_row, null);
        }
        // A null entry, as for a new schedule, leaves the inflated row's text as the layout
        // defines it.
        if(this.autoMannerData != null){
            if(Locale.JAPAN.equals(Locale.getDefault())){
                ((TextView)convertView.findViewById(R.id.txt_weeks)).setText(
                        this.autoMannerData.getStrWeeks(mContext, " "));
            }else{
                ((TextView)convertView.findViewById(R.id.txt_weeks)).setText(
                        this.autoMannerData.getStrWeeks(mContext, ""));
            }
        }
        return convertView;
    }
}
