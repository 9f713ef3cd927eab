/*
 * Supplies list rows for discovered bridge access points; each row shows the point's IP address in
 * black and a fixed bridge label in dark grey. The adapter keeps a reference to the caller's list
 * and reads it by position on every count and row request. updateData swaps that list out and
 * tells the attached list view to redraw.
 */
package com.brilavex.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.brilavex.syncmylights.R;

import java.util.List;

public class AccessPointListAdapter extends BaseAdapter
{
    /**
     * Holds the two text views of one inflated row, so a recycled row can be refilled without
     * looking its views up again.
     */
    class BridgeListItem 
    { 
        private TextView bridgeName; 
        private TextView bridgeIp; 
    }
    
    private LayoutInflater mInflater;
    private List<PHAccessPoint> accessPoints;
    
    public AccessPointListAdapter(Context context, List<PHAccessPoint> accessPoints)
    {
        this.mInflater = LayoutInflater.from(context);
        this.accessPoints = accessPoints;
    }
    
    @Override
    public int getCount() 
    {
        return this.accessPoints.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return this.accessPoints.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        // Every row reports the same id, so entries are told apart by position, not by id.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        BridgeListItem item;
        
        // A recycled row already carries its holder as its tag; only a fresh row is inflated and
        // has its views looked up.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.bridge_item, null);
            
            item = new BridgeListItem();
            item.bridgeName = (TextView) convertView.findViewById(R.id.bridge_name);
            item.bridgeIp = (TextView) convertView.findViewById(R.id.bridge_ip);
            
            convertView.setTag(item);
        }
        else
        {
            item = (BridgeListItem)convertView.getTag();
        }
        
        PHAccessPoint bridge = this.accessPoints.get(position);
        
        item.bridgeIp.setTextColor(Color.BLACK);
        item.bridgeIp.setText(bridge.getIpAddress());
        
        item.bridgeName.setTextColor(Color.DKGRAY);
        item.bridgeName.setText("Philips Hue Bridge");
        
        return convertView;
    }
    
    public void updateData(List<PHAccessPoint> accessPoints)
    {
    	this.accessPoints = accessPoints;
    	
    	notifyDataSetChanged();
    }

}
