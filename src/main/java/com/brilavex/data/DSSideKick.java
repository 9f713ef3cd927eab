/*
 * Models one networked device known by its IP and broadcast addresses and fills its settings from
 * a fixed-layout status payload. Devices are ordered by the text of their IP address. The IP
 * string also serves as the identifier that the list code compares against stored selection ids.
 */
package com.brilavex.data;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class DSSideKick implements Comparable<DSSideKick>
{
    private String tag = "DSSideKick";
    private InetAddress broadcast, ip; 
    private String name, groupName;
    private int groupNumber, mode, brightness, fadeRate;
    private byte[] ambientColor, saturation, sectorAssignment, espFirmwareVersion;
    
    /**
     * Resolves both strings. If resolution fails, the error is only logged and any address not yet
     * assigned stays null.
     */
    public DSSideKick(String ip, String broadcast)
    {
        try
        {
            this.ip = InetAddress.getByName(ip);
            this.broadcast = InetAddress.getByName(broadcast);
        }
        catch (UnknownHostException e)
        {
            Log.e(tag, "error creating sidekick");
        }
    }
    
    public DSSideKick(InetAddress ip, InetAddress broadcast)
    {
        this.broadcast = broadcast;
        this.ip = ip;
    }
    
    public String getIp()
    {
        return this.ip.getHostAddress();
    }
    
    public String getGroupName()
    {
        return this.groupName;
    }
    
    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public String getIdentifier()
    {
    	return this.getIp();
    }
    
    /**
     * Reads 16 bytes of name and 16 of group name, each without its null padding, then single
     * bytes for group number, mode and brightness at 32 to 34. Next come three bytes each of colour
     * and saturation, a fade byte at 41, 15 sector bytes and two firmware bytes ending at index 58.
     * A payload shorter than 33 bytes throws at the group number read.
     */
    public void parsePayload(byte[] payload)
    {
        Log.i(tag, "parsePayload");
        
        try {
            String _name = new String(Arrays.copyOfRange(payload, 0, 16), "US-ASCII").replace("\0", "");
            this.name = _name.isEmpty() ? "SideKick" : _name;
    
            String _groupName = new String(Arrays.copyOfRange(payload, 16, 32), "US-ASCII").replace("\0", "");
            this.groupName = _groupName.isEmpty() ? "unassigned" : _groupName;
        } catch (UnsupportedEncodingException e) { }
        
        // Masking with 0xff turns each signed byte into 0 to 255, so a stored byte of -1 yields
        // 255.
        this.groupNumber = (payload[32] & 0xff);
        this.mode = (payload[33] & 0xff);
        this.brightness = (payload[34] & 0xff);
        this.ambientColor = Arrays.copyOfRange(payload, 35, 38);
        this.saturation = Arrays.copyOfRange(payload, 38, 41);
        this.fadeRate = (payload[41] & 0xff);
        this.sectorAssignment = Arrays.copyOfRange(payload, 42, 57);
        this.espFirmwareVersion = Arrays.copyOfRange(payload, 57, 59);
    }
    
    private static String byteArrayToString(byte[] a)
    {
        String s = "";
        
        if (a != null)
        {
            for (int i = 0; i < a.length; i++)
            {
                s += String.format("%02X", a[i]);
            }
        }
        
        return s;
    }

	/**
	 * Compares address text case-insensitively, so the order is by characters, not by number: a
	 * last octet of 10 sorts before 9.
	 */
	@Override
	public int compareTo(@NonNull DSSideKick b) 
	{
		return this.ip.getHostAddress().compareToIgnoreCase(b.ip.getHostAddress());
	}
}
