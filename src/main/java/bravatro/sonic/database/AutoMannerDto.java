/*
 * Holds one auto-manner entry: database id, time as an HHMM int, mode code, enable flag and seven
 * weekday flags. Constructors and getIntWeeks/getIntEnable convert between the int forms used for
 * storage and these fields. The string methods build the time, mode and weekday texts for the list
 * and the notification, listing weekdays Monday first under the Japanese locale.
 */
package bravatro.sonic.database;

import bravatro.sonic.R;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

public class AutoMannerDto {
	public int i_ID;
	// time stored as HHMM
	public int iTime;
	/**
	 * 0 shows as normal, 1 as vibrate, any other value as silent.
	 */
	public int iMode;
	public boolean isEnable;
	// index 0 = Sunday ... 6 = Saturday
	public boolean[] flgWeeks = new boolean[7];
	public Calendar calender;

	public AutoMannerDto(){
	}

	/**
	 * Only 1 turns isEnable on; 0, 2 or any other value leaves it off.
	 */
	public AutoMannerDto(int iSetTime,int iSetMode, int iSetWeeks,int iSetEnable){
		iTime = iSetTime;
		iMode = iSetMode;
		setIsWeeks(iSetWeeks);
		isEnable = iSetEnable==1? true:false;
	}

	public AutoMannerDto(int iSetID,int iSetTime,int iSetMode, int iSetWeeks,int iSetEnable){
		i_ID = iSetID;
		iTime = iSetTime;
		iMode = iSetMode;
		setIsWeeks(iSetWeeks);
		isEnable = iSetEnable==1? true:false;
	}

	public AutoMannerDto(int iSetID,int iSetTime,int iSetMode, boolean[] flgSetWeeks,int iSetEnable){
		i_ID = iSetID;
		iTime = iSetTime;
		iMode = iSetMode;
		// The array reference is kept as given, not copied, and later lookups index 0 to 6, so it
		// needs at least seven entries.
		flgWeeks = flgSetWeeks;
		isEnable = iSetEnable==1? true:false;
	}
	public AutoMannerDto(int iSetTime,int iSetMode, boolean[] flgSetWeeks,int iSetEnable){
		iTime = iSetTime;
		iMode = iSetMode;
		flgWeeks = flgSetWeeks;
		isEnable = iSetEnable==1? true:false;
	}
	public int getHour(){
		// 1730 gives hour 17 and minute 30; 905 gives 9 and 5.
		return iTime / 100;
	}
	public int getMinute(){
		return iTime % 100;
	}
	// bit i of setValue marks weekday i
	private void setIsWeeks(int setValue){
		for (int i = 0; i < 7; i++) {
			// 34 (binary 0100010) sets indexes 1 and 5, Monday and Friday.
			flgWeeks[i] = (setValue >>> i)%2 == 1? true:false;
		}
	}
	public int getIntWeeks(){
		// Inverse of setIsWeeks: Monday and Friday add 2 + 32 = 34.
		int intWeeks = 0;
		intWeeks += flgWeeks[0]? 1 : 0;
		intWeeks += flgWeeks[1]? 2 : 0;
		intWeeks += flgWeeks[2]? 4 : 0;
		intWeeks += flgWeeks[3]? 8 : 0;
		intWeeks += flgWeeks[4]? 16 : 0;
		intWeeks += flgWeeks[5]? 32 : 0;
		intWeeks += flgWeeks[6]? 64 : 0;
		return intWeeks;
	}

	public int getIntEnable(){
		int intEnable = 0;
		intEnable += isEnable? 1:0;
		return intEnable;
	}

	public String getStrNotification(Context context){
		return getStrTime()+" "+getStrModeRy(context)+" "+getStrWeeks(context,"");
	}
	public String getStrTime(){
		// Each part is zero-padded to two digits, so 905 prints as 09:05.
		return String.format("%02d", getHour())+":"+String.format("%02d", getMinute());
	}
	public String getStrMode(Context context){
		String strMode;
		switch(iMode){
    	case 0:
    		strMode = context.getString(R.string.mode_normal);
    		break;
    	case 1:
    		strMode = context.getString(R.string.mode_vibrate);
    		break;
    	default:
    		strMode = context.getString(R.string.mode_silent);
    		break;
    	}
		return strMode;
	}
	private String getStrModeRy(Context context){
		String strMode;
		switch(iMode){
    	case 0:
    		strMode = context.getString(R.string.mode_normal_ry);
    		break;
    	case 1:
    		strMode = context.getString(R.string.mode_vibrate_ry);
    		break;
    	default:
    		strMode = context.getString(R.string.mode_silent_ry);
    		break;
    	}
		return strMode;
	}

	// Japanese locale lists Monday first and Sunday last
	public String getStrWeeks(Context context,String space){
		String setText = "";
		// Matches ja_JP exactly; plain ja or other variants take the Sunday-first branch.
		if (Locale.JAPAN.equals(Locale.getDefault())  ) {
			for (int i = 1; i < 7; i++) {
				setText = getStrWeeks(context, setText, i,space,flgWeeks);
			}
			setText = getStrWeeks(context, setText, 0,space,flgWeeks);
		} else {
			for (int i = 0; i < 7; i++) {
				setText = getStrWeeks(context, setText, i,space,flgWeeks);
			}
		}
		// No day selected gives the auto_once text instead of an empty string.
		if("".equals(setText)){
			setText = context.getString(R.string.auto_once);
		}
		return setText;
	}

	/**
	 * Formats the passed flags rather than flgWeeks; the separator after commas is a space only in
	 * the Japanese branch.
	 */
	public String getStrWeeks(Context context,boolean[] isEnables){
		String setText = "";
		if (Locale.JAPAN.equals(Locale.getDefault())  ) {
			for (int i = 1; i < 7; i++) {
				setText = getStrWeeks(context, setText, i," ",isEnables);
			}
			setText = getStrWeeks(context, setText, 0," ",isEnables);
		} else {
			for (int i = 0; i < 7; i++) {
				setText = getStrWeeks(context, setText, i,"",isEnables);
			}
		}
		if("".equals(setText)){
			setText = context.getString(R.string.auto_once);
		}
		return setText;
	}

	private String getStrWeeks(Context context,String setText,int i,String space,boolean[] isEnable) {
		if(isEnable[i]){
			if(!"".equals(setText)){
				// Commas go only between names: with space " ", Monday then Friday yields the
				// monday text, ", " and the friday text.
				setText = setText+","+space;
			}
			setText = setText+getStrWeek(context , i);
		}
		return setText;
	}

	private String getStrWeek(Context context , int i){
		String setText = "";
		switch(i){
		case 0 :
			setText = context.getString(R.string.sunday);
			break;
		case 1 :
			setText = context.getString(R.string.monday);
			break;
		case 2 :
			setText = context.getString(R.string.tuesday);
			break;
		case 3:
			setText = context.getString(R.string.wednesday);
			break;
		case 4 :
			setText = context.getString(R.string.thursday);
			break;
		case 5 :
			setText = context.getString(R.string.friday);
			break;
		// Index 6, and any index outside 0 to 5, maps to Saturday.
		default :
			setText =context.getString(R.string.saturday);
			break;
		}
		return setText;
	}
}
