package bravatro.sonic.main;

import bravatro.sonic.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter to display the rows of the custom lock dialog.
 */
public class LockListAdapter extends ArrayAdapter<Integer> {
    private LayoutInflater layoutInflater = null;

    /**
     * Constructor. Initialize variables and uses super class (ArrayAdapter).
     *
     * @param context the context.
     * @param lockList the list of lock stream volume types.
     */
    public LockListAdapter(Context context, ArrayList<Integer> lockList) {
        // Resource 0 is passed because getView below inflates its own rows and never uses the
        // adapter's default row layout.
        super(context, 0, lockList);
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Specifies the type of rows inflated to list icon view
     * @param position the position.
     * @param convertView the old view to reuse, not used here.
     * @param parent the parent ViewGroup.
     * @return (View) the view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // The layout depends only on the position, not on the Integer stored there: 0 gives the
        // lock row, 1 the unlock row, and every later position the not-display row.
        switch (position) {
            case 0: {
                view = layoutInflater.inflate(R.layout.dialog_row_lock, null);
                break;
            }
            case 1: {
                view = layoutInflater.inflate(R.layout.dialog_row_unlock, null);
                break;
            }
            default: {
                view = layoutInflater.inflate(R.layout.dialog_row_not_display, null);
                break;
            }
        }

        return view;
    }
}
