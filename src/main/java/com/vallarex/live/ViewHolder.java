package com.vallarex.live;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of the live lists, kept in the row's tag.
 */
public class ViewHolder {
    /**
     * Plain holder with no logic. A field stays null until the row's code assigns it.
     */
    public ImageView firstImgV;
    public TextView firstTextV;
    public ImageView imgV;
}
