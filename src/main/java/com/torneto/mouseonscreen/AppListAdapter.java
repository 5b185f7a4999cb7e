/*
 * Fills list rows with the title, description and icon of each PromoApp in the array. Each row's
 * child views are cached in a ViewHolder stored in the view's tag, so findViewById runs only when
 * a row is first inflated. A null entry in the array is drawn as a fixed promo row built from
 * string and drawable resources.
 */
package com.torneto.mouseonscreen;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.market.PromoApp;

@SuppressWarnings("ALL")
public class AppListAdapter extends ArrayAdapter<PromoApp> {

    // References to (inflated) objects
    static class ViewHolder
    {
        TextView titleView;
        TextView descriptionView;
        ImageView iconView;
    }  

    private Resources resources;
    private Context context;  
    /**
     * getView indexes this array directly, so position must stay below its length.
     */
    private PromoApp[] items;
 
    public AppListAdapter(Context context, int textViewResourceId, PromoApp[] items)
    {
        super(context, textViewResourceId, items);
        this.items = items;
        this.resources = context.getResources();
        this.context = context;
    }

    @Override 
    public View getView(int position, View view, ViewGroup parent) {   
      	ViewHolder holder;
      	// Inflate a new row when there is no view to reuse or it carries no holder
        if (view == null || view.getTag() == null) {              
        	LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        	// Inflated without a parent, so the layout_* attributes on the row's root are not
        	// applied.
        	view = vi.inflate(R.layout.rowlay, null);
        	holder = new ViewHolder();
       	     
            holder.iconView = (ImageView) view.findViewById(R.id.imageview_icon);
            holder.titleView = (TextView) view.findViewById(R.id.textview_title);
            holder.descriptionView = (TextView) view.findViewById(R.id.textview_description);
            view.setTag(holder);
        } else
        	holder = (ViewHolder)view.getTag();
        
        final PromoApp item = items[position];
        
        if (item != null) {
        	holder.titleView.setText(item.title);
        	holder.descriptionView.setText(item.description);
        	// The icon resource id is resolved for each item through the context held by the
        	// adapter.
        	holder.iconView.setImageResource(item.getIconId(context));            
        } else {
        	holder.titleView.setText(resources.getString(R.string.moreApps_j4fapps_title));
        	holder.descriptionView.setText(resources.getString(R.string.moreApps_j4fapps_desc));           
            holder.iconView.setImageResource(R.drawable.j4f_logo);
        }       
                  
        return view;   
  
    }   
}
