/*
 * Holds the photo, name and card views of one row, looked up once in the constructor so binding
 * code reaches them through the public fields without searching the layout again.
 */
package com.melvonex.easyrecipes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** A category row of the old home page (layout list_row). */
public class RecyclerViewHoldersHome extends RecyclerView.ViewHolder {
    public ImageView gphoto;
    public TextView gname;
    public View listcard;

    public RecyclerViewHoldersHome(View itemView) {
        super(itemView);
        gphoto = (ImageView) itemView.findViewById(R.id.gphoto);
        gname = (TextView) itemView.findViewById(R.id.gname);
        listcard = itemView.findViewById(R.id.listcard);
    }
}
