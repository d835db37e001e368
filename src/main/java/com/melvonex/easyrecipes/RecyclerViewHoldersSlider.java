/*
 * Holds the views of one header item, found once by id in the constructor and exposed as public
 * fields for the code that binds the header. Each field is the view with the matching id in the
 * inflated layout. A cast throws ClassCastException if the layout gives that id another view type,
 * and a field is null if the id is absent.
 */
package com.melvonex.easyrecipes;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

/** The header of the old home page (layout screen): slider, seasonal buttons, recommended row. */
public class RecyclerViewHoldersSlider extends RecyclerView.ViewHolder {
    public ViewPager viewPager;
    public CircleIndicator indicator_default;
    public TextView topbutton1, topbutton2, topbutton3, topbutton4, textmore, textrecom, textallrecipe;
    /**
     * This RecyclerView is nested inside the header item; the binding code must give it its own
     * layout manager and adapter before it shows anything.
     */
    public RecyclerView personal_view;
    public View linrow3, bottommargin, personalimg;

    public RecyclerViewHoldersSlider(View itemView) {
        super(itemView);
        viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
        indicator_default = (CircleIndicator) itemView.findViewById(R.id.indicator_default);
        topbutton1 = (TextView) itemView.findViewById(R.id.topbutton1);
        topbutton2 = (TextView) itemView.findViewById(R.id.topbutton2);
        topbutton3 = (TextView) itemView.findViewById(R.id.topbutton3);
        topbutton4 = (TextView) itemView.findViewById(R.id.topbutton4);
        textmore = (TextView) itemView.findViewById(R.id.textmore);
        textrecom = (TextView) itemView.findViewById(R.id.textrecom);
        textallrecipe = (TextView) itemView.findViewById(R.id.textallrecipe);
        personal_view = (RecyclerView) itemView.findViewById(R.id.personal_view);
        linrow3 = itemView.findViewById(R.id.linrow3);
        bottommargin = itemView.findViewById(R.id.bottommargin);
        personalimg = itemView.findViewById(R.id.personalimg);
    }
}
