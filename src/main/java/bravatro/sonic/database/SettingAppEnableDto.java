/*
 * Plain holder pairing an app's package name, display name and icon with a checked flag, each
 * copied as given by the constructor into public fields.
 */
package bravatro.sonic.database;

import android.graphics.drawable.Drawable;

public class SettingAppEnableDto {
    public String strPackageName;
    public String strName;
    public Drawable drawableIcon;
    public boolean isChecked;

    /**
     * Constructor
     */
    public SettingAppEnableDto(String setPackageName,
                               String setName,
                               Drawable setIcon,
                               boolean setCheck){

        strPackageName = setPackageName;
        strName        = setName;
        drawableIcon   = setIcon;
        isChecked      = setCheck;
    }
}
