/*
 * Renders a list of events as rows, each with a colour swatch, a time of day and a transition
 * length. Each row's view holder is kept in the row's tag, so recycled rows are refilled in place.
 * The swatch colour is the event colour dimmed by the event's brightness.
 */
package com.brilavex.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavex.syncmylights.R;

import java.util.List;

public class EventListAdapater extends BaseAdapter
{
	class EventListItem 
	{ 
	    private View colorSwatch;
	    private TextView time; 
	    private TextView transition; 
	}
    
    private LayoutInflater mInflater;
    private List<SMLEvent> events;
    
    public EventListAdapater(Context context, List<SMLEvent> events)
    {
        this.mInflater = LayoutInflater.from(context);
        this.events = events;
    }
    
    @Override
    public int getCount() 
    {
        return this.events.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return this.events.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	EventListItem item;
        
        // Only a fresh row is inflated; a recycled one already holds its EventListItem as its tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.event_item, null);
            
            item = new EventListItem();
            item.colorSwatch = convertView.findViewById(R.id.colorSwatch);
            item.time = (TextView) convertView.findViewById(R.id.timeLbl);
            item.transition = (TextView) convertView.findViewById(R.id.transitionLbl);
            
            convertView.setTag(item);
        }
        else
        {
            item = (EventListItem)convertView.getTag();
        }
        
        SMLEvent event = this.events.get(position);
        
        float[] colorHSV = new float[3];
        // Converting to HSV lets brightness, taken as a percentage, scale only the value
        // component: a value of 1.0 at brightness 50 becomes 0.5, while hue and saturation are
        // unchanged.
        Color.colorToHSV((int)event.getColor(), colorHSV);
        
        // Apply brightness
        colorHSV[2] = colorHSV[2] * (event.getBrightness() / 100f);
        
        int brightColor = Color.HSVToColor(colorHSV);
        
        item.colorSwatch.setBackgroundColor(brightColor);
        // The time is a count of seconds wrapped to one day: 3725 shows as 01:02:05, and 90000
        // shows as 01:00:00.
        int sec = event.getTime() % 60;
        int min = (event.getTime() / 60) % 60;
        int hrs = (event.getTime() / 3600) % 24;
        item.time.setText(String.format("%02d:%02d:%02d", hrs, min, sec));
        // Duration is counted in tenths: 25 shows as 02.5, with the whole part padded to two
        // digits.
        item.transition.setText(String.format("%02d.%01d", event.getDuration() / 10, event.getDuration() % 10));
        
        return convertView;
    }
}
