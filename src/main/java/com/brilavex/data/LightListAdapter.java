/*
 * Builds a selection list of group rows, each followed by its member lights, plus header strings
 * and optional sidekick rows, each row with an on/off switch. The selection is a list of id
 * strings loaded from SMLSharedPreferences at construction. Toggling a switch edits that list,
 * saves it back whole and redraws every row, so member lights follow their group. Checking a
 * group, or a light not yet selected, also sends the selected bridge a short on-then-off light
 * state so the user can spot the fixture.
 */
package com.brilavex.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.brilavex.syncmylights.R;

import java.util.ArrayList;
import java.util.List;

public class LightListAdapter extends BaseAdapter
{
    /**
     * Holder for a row's title and switch. It is set as the row's tag, but getView inflates every
     * row fresh.
     */
    class listItem 
    { 
        private TextView name; 
        private SwitchButton button; 
    }
    
    /**
     * Row kinds returned by getItemViewType; anything that is not a group, light or sidekick, such
     * as a header string, counts as TYPE_STRING.
     */
    private static final int TYPE_GROUP     = 0;
    private static final int TYPE_LIGHT     = 1;
    private static final int TYPE_SIDEKICK  = 2;
    private static final int TYPE_STRING    = 3;

    private LayoutInflater mInflater;
    /**
     * Flat row sequence mixing PHGroup, PHLight, DSSideKick and String header entries; list
     * positions index straight into it.
     */
    private List<Object> mData;
    /**
     * Ids of selected lights and sidekicks. The list is loaded once from prefs, then changed in
     * place by the switch listener before being written back.
     */
    private List<String> selectedLights;
    private SMLSharedPreferences prefs;
    
    public LightListAdapter(Context context, List<PHGroup> groups, List<PHLight> lights, List<DSSideKick> sideKicks) 
    {
        this.mInflater = LayoutInflater.from(context);
        this.prefs = SMLSharedPreferences.getInstance(context);
        this.selectedLights = this.prefs.getLights();
        this.mData = new ArrayList<>();
        
        // Each group is followed by its lights in the group's own id order. A light that belongs
        // to two groups appears under both, and ids with no matching light are skipped.
        for (PHGroup group : groups)
        {
        	this.mData.add(group);
        	
        	for (String id : group.getLightIdentifiers())
        	{
        		for (PHLight light : lights)
        		{
        			if (light.getIdentifier().equals(id))
        			{
        				this.mData.add(light);
        			}
        		}
        	}
        }
        
        boolean found;
        int unassignedCount = 0;
        
        // Lights not placed under any group are collected at the end. Matching uses reference
        // identity against every entry, so a light counts as placed only if that same object was
        // added above.
        for (PHLight nolight : lights)
        {
        	found = false;
        	
        	for (Object ol : this.mData)
        	{
        		if (nolight == ol)
        		{
        			found = true;
        		}
        	}
        	
        	if (!found)
        	{
        		// The Unassigned header is added once, just before the first ungrouped light, and
        		// not at all when every light belongs to a group.
        		if (unassignedCount == 0)
        		{
        			this.mData.add("Unassigned");
        		}
        		
        		this.mData.add(nolight);
        		
        		unassignedCount++;
        	}
        }
    }
    
    /**
     * Inflates a new row on every call and ignores convertView. It picks room_item for groups and
     * headers and light_item for lights and sidekicks, so both layouts must contain the selected
     * switch and the title view.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	int type = this.getItemViewType(position);
    	
    	switch(type)
    	{
    	case TYPE_GROUP:
    	case TYPE_STRING:
    		convertView = mInflater.inflate(R.layout.room_item, null);
    		break;
    	case TYPE_LIGHT:
    	case TYPE_SIDEKICK:
			convertView = mInflater.inflate(R.layout.light_item, null);
			break;
    	}
    	
        listItem item = new listItem();
        item.button = (SwitchButton) convertView.findViewById(R.id.selected);
        item.name = (TextView) convertView.findViewById(R.id.title);
        
        convertView.setTag(item);
        
    	switch(type)
    	{
    	case TYPE_GROUP:
    		// A group row is checked when every one of its lights is in the saved selection.
    		PHGroup group = (PHGroup)this.mData.get(position);	
	    	item.name.setText(group.getName());
	    	item.button.setCheckedImmediately(this.selectedLights.containsAll(group.getLightIdentifiers()));
    		break;
    	case TYPE_LIGHT:
	    	PHLight light = (PHLight)this.mData.get(position);	
	        item.name.setText(light.getName());
            // A light row's switch reflects whether the light's identifier is in the saved
            // selection.
            if (contains(this.selectedLights, light.getIdentifier()))
	        {
	            item.button.setCheckedImmediately(true);
	        }
	        else
	        {
	            item.button.setCheckedImmediately(false);
	        }
    		break;
    	case TYPE_SIDEKICK:
	    	DSSideKick sidekick = (DSSideKick)this.mData.get(position);	
	        item.name.setText(sidekick.getName());
            if (contains(this.selectedLights, sidekick.getIdentifier()))
            {
                item.button.setCheckedImmediately(true);
            }
            else
            {
                item.button.setCheckedImmediately(false);
            }
            
            break;
    	case TYPE_STRING:
    		item.name.setText((String)this.mData.get(position));
    		// Header rows keep the space for their switch but hide it, so it cannot be toggled.
    		item.button.setVisibility(View.INVISIBLE);
    		break;
    	}
        
        // The listener is attached only after the initial checked state is set on the freshly
        // inflated switch, so that setup does not itself write to prefs.
        item.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)  
            {
                // The row is looked up when the event fires rather than captured here. The
                // switch's parent must be the row root, and that root's parent the ListView, which
                // maps the row back to its current position.
                View parentView = (View) buttonView.getParent();
                ListView listView = (ListView) parentView.getParent();

                // A row that is not attached to a list is ignored.
                if (listView != null)
                {
                	int position = listView.getPositionForView(parentView);
                	
                    switch (LightListAdapter.this.getItemViewType(position))
                    {
                    	case TYPE_GROUP:
                            final PHGroup group = (PHGroup)LightListAdapter.this.mData.get(position);
                            
                            if (isChecked)
                            {
                            	// The group is switched on with a colour converted from fixed RGB
                            	// values at brightness 100; a handler then switches it off again.
                            	PHBridge bridge = PHHueSDK.getInstance().getSelectedBridge();
                        		
                        		PHLightState lightState = new PHLightState(); 
                        		lightState.setOn(true);
                        		
                        		// briefly light up the group so the user can locate it
                        		float xy[] = PHUtilities.calculateXYFromRGB(87, 195, 192, "LST001");
                        		lightState.setX(xy[0]);
                        		lightState.setY(xy[1]);
                        		lightState.setOn(true);
                        		lightState.setBrightness(100);
                        		lightState.setTransitionTime(10);
                        		bridge.setLightStateForGroup(group.getIdentifier(), lightState);
                        		
                        		// The Handler binds to the calling thread's looper, so the off
                        		// command runs on that thread after 1000 ms and looks the bridge
                        		// up again at that moment.
                        		Handler handler = new Handler();
                        		handler.postDelayed(new Runnable() 
                        		{
                        		    public void run() 
                        		    {
                    					PHBridge bridge = PHHueSDK.getInstance().getSelectedBridge();
                    					
                    			        PHLightState lightState = new PHLightState(); 
                    			        lightState.setOn(false);
                                        lightState.setBrightness(0);
                                        lightState.setTransitionTime(10);
                    			        bridge.setLightStateForGroup(group.getIdentifier(), lightState);
                        		    }
                        		}, 1000);
                                                
                                // Checking a group adds each member id that is not yet selected,
                                // so the list gains no duplicates.
                                for (String id : group.getLightIdentifiers())
                                {
                                    if (!LightListAdapter.this.selectedLights.contains(id))
	                                {
	                                    LightListAdapter.this.selectedLights.add(id);
	                                }
                                }
                            }
                            else
                            {
                                // Unchecking removes every copy of each member id; List.remove
                                // drops only the first match per call, hence the loop.
                                for (String id : group.getLightIdentifiers())
                                {
                                    while (LightListAdapter.this.selectedLights.contains(id))
                                    {
                                        LightListAdapter.this.selectedLights.remove(id);
                                    }
                                }
                            }
	                    	break;
                    	case TYPE_LIGHT:
                            final PHLight light = (PHLight)LightListAdapter.this.mData.get(position);
                            
                            if (isChecked)
	                        {
                                // A light that is already selected is neither added again nor
                                // flashed; only a new selection triggers the locate flash.
                                if (!LightListAdapter.this.selectedLights.contains(light.getIdentifier()))
        	                    {
        	                        LightListAdapter.this.selectedLights.add(light.getIdentifier());
        	                        
                                	PHBridge bridge = PHHueSDK.getInstance().getSelectedBridge();
                            		PHLightState lightState = new PHLightState(); 
                            		lightState.setOn(true);
                            		
                            		// briefly light up the light so the user can locate it
                            		float xy[] = PHUtilities.calculateXYFromRGB(87, 195, 192, "LST001");
                            		lightState.setX(xy[0]);
                            		lightState.setY(xy[1]);
                            		lightState.setOn(true);
                            		lightState.setBrightness(100);
                            		lightState.setTransitionTime(10);
                            		bridge.updateLightState(light, lightState);
                            		
                            		Handler handler = new Handler();
                            		handler.postDelayed(new Runnable() 
                            		{
                            		    public void run() 
                            		    {
    					                    PHBridge bridge = PHHueSDK.getInstance().getSelectedBridge();
    					            		PHLightState lightState = new PHLightState(); 
    					            		lightState.setOn(false);
    					                    lightState.setTransitionTime(10);
    					            		bridge.updateLightState(light, lightState);
                            		    }
                            		}, 1000);
        	                    }
	                        }
	                        else
	                        {
                                while (LightListAdapter.this.selectedLights.contains(light.getIdentifier()))
                                {
                                    LightListAdapter.this.selectedLights.remove(light.getIdentifier());
                                }
	                        }
                            break;
                    	case TYPE_SIDEKICK:
                            final DSSideKick sidekick = (DSSideKick)LightListAdapter.this.mData.get(position);
                            
                            if (isChecked)
                            {
                                // Sidekicks are toggled in the selection list by their IP
                                // identifier but get no locate flash.
                                if (!LightListAdapter.this.selectedLights.contains(sidekick.getIdentifier()))
                                {
                                    LightListAdapter.this.selectedLights.add(sidekick.getIdentifier());
                                }
                            }
                            else
                            {
                                while (LightListAdapter.this.selectedLights.contains(sidekick.getIdentifier()))
                                {
                                    LightListAdapter.this.selectedLights.remove(sidekick.getIdentifier());
                                }
                            }
	                        break;
                    }
                    
                    // The whole list is saved after every toggle, then all rows are redrawn so
                    // lights under a toggled group show their new state.
                    LightListAdapter.this.prefs.setLights(LightListAdapter.this.selectedLights);
                    LightListAdapter.this.notifyDataSetChanged();
                }
            }
        }); 

        return convertView;
    }

    @Override
    public int getItemViewType(int position)
    {
    	// Exact class equality is used, so an instance of a subclass of any of these types falls
    	// through to TYPE_STRING.
    	if (this.mData.get(position).getClass().equals(PHGroup.class))
    	{
    		return TYPE_GROUP;
    	}
    	else if (this.mData.get(position).getClass().equals(PHLight.class))
    	{
    		return TYPE_LIGHT;
    	}
    	else if (this.mData.get(position).getClass().equals(DSSideKick.class))
    	{
    		return TYPE_SIDEKICK;
    	}
    	else
    	{
    		return TYPE_STRING;
    	}
    }

    @Override
    public int getCount() 
    {
        return this.mData.size();
    }
    
    @Override
    public Object getItem(int position) 
    {
        return this.mData.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return 0;
    }
    
    /**
     * Rebuilds the rows from scratch: groups with their lights and the Unassigned section as in the
     * constructor, then, when any sidekicks exist, a header string followed by the sidekicks in the
     * given order.
     */
    public void updateData(List<PHGroup> groups, List<PHLight> lights, List<DSSideKick> sideKicks)
    {
    	this.mData.clear();
    	
        for (PHGroup group : groups)
        {
        	this.mData.add(group);
        	
        	for (String id : group.getLightIdentifiers())
        	{
        		for (PHLight light : lights)
        		{
        			if (light.getIdentifier().equals(id))
        			{
        				this.mData.add(light);
        			}
        		}
        	}
        }
        
        int unassignedCount = 0;
        
        for (PHLight nolight : lights)
        {
        	if (!this.mData.contains(nolight))
        	{
        		if (unassignedCount++ == 0)
        		{
        			this.mData.add("Unassigned");
        		}
        		
        		this.mData.add(nolight);
        	}
        }
        
        if (sideKicks.size() > 0)
        {
    		this.mData.add("DreamScreen");
    		
	        for (DSSideKick sideKick : sideKicks)
	        {
	        	this.mData.add(sideKick);
	        }
        }
        
        notifyDataSetChanged();
    }

    /**
     * Linear search by String.equals; a null id never matches.
     */
    private boolean contains(List<String> test, String id)
    {
        for (String current : test)
        {
            if (current.equals(id))
            {
                return true;
            }
        }
    
        return false;
    }
}
