// Stand-in for the CityPicker library: told what happens in the picker dialog.
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {

    /** A city was picked: position 0 is the located city, 1 and on the hot cities in order. */
    void onPick(int position, City data);

    /** The person asked to locate again; CityPicker.locateComplete brings the answer. */
    void onLocate();

    /** The dialog was closed without a pick. */
    void onCancel();
}
