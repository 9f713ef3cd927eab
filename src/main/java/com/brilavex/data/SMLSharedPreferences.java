/*
 * Stores the app's settings in one private SharedPreferences store behind a single shared
 * instance: device id, last bridge username and IP, step size, one-time flags and the chosen light
 * ids. All setters write through one shared editor and commit synchronously, returning whether the
 * write reached storage. setLights also mirrors the chosen lights onto a bridge group named "SML"
 * on the Hue SDK's selected bridge.
 */
package com.brilavex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.philips.lighting.hue.listener.PHGroupListener;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHHueError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SMLSharedPreferences {

	// SMLSharedPreferences data
	private static final String SML_SHARED_PREFERENCES_STORE 	= "SMLSharedPrefs";
	private static final String DEVICE_UUID 					= "UUID";
	private static final String LAST_CONNECTED_USERNAME 		= "LastConnectedUsername";
	private static final String LAST_CONNECTED_IP 				= "LastConnectedIP";
	private static final String OVERWRITE_DB 					= "OverwriteDB";
	private static final String SHOW_LAUNCH_SCREEN 				= "ShowLaunchScreen";
	private static final String LIGHT_LIST						= "lights";
	private static final String STEP_SIZE 						= "StepSize";
	private static final int BUILD_NUMBER 						= 400;
	private static final int WELCOME_NUMBER						= 500;
	
	/**
	 * Both fields are set once in the constructor; every setter reuses the same editor, so each
	 * commit also writes any edits still pending on it.
	 */
	private SharedPreferences mSharedPreferences 				= null;
	private SharedPreferences.Editor mSharedPreferencesEditor 	= null;


	private static SMLSharedPreferences instance;

	//make this only allow one instance at a time
	private SMLSharedPreferences(Context context)
	{
		mSharedPreferences = context.getSharedPreferences(SML_SHARED_PREFERENCES_STORE, Context.MODE_PRIVATE);
		mSharedPreferencesEditor = mSharedPreferences.edit();
	}

	/**
	 * Only the first call's context opens the store; contexts passed on later calls are ignored
	 * once the instance exists.
	 */
	public static SMLSharedPreferences getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SMLSharedPreferences(context);
		}
		return instance;
	}

	/**
	 * When the lookup yields the empty default, a random UUID is generated and committed through
	 * setUUID before being returned.
	 */
	public String getUUID() {
		String result = mSharedPreferences.getString(DEVICE_UUID, "");
		if (result == "")
		{
			result = UUID.randomUUID().toString();
			this.setUUID(result);
		}

		return result;
	}

	public boolean setUUID(String uuid) {
		mSharedPreferencesEditor.putString(DEVICE_UUID, uuid);
		return mSharedPreferencesEditor.commit();
	}

	public String getUsername()
	{
		return mSharedPreferences.getString(LAST_CONNECTED_USERNAME, "");
	}

	public boolean setUsername(String username)
	{
		mSharedPreferencesEditor.putString(LAST_CONNECTED_USERNAME, username);
		return mSharedPreferencesEditor.commit();
	}

	/**
	 * The stored int is compared with BUILD_NUMBER: a missing key reads as 0, and 0 < 400 gives
	 * true; after setOverwriteDB stores 400, this returns false.
	 */
	public boolean shouldOverwriteDB()
	{
		if(mSharedPreferences.getInt(OVERWRITE_DB, 0) < BUILD_NUMBER)
		{
			return (true);
		}
		return false;
	}

	public boolean setOverwriteDB()
	{
		mSharedPreferencesEditor.putInt(OVERWRITE_DB, BUILD_NUMBER);
		return mSharedPreferencesEditor.commit();
	}

	/**
	 * Works like shouldOverwriteDB with WELCOME_NUMBER: a missing key reads as 0, and 0 < 500
	 * gives true; after setShowLaunch stores 500, this returns false.
	 */
	public boolean getShowLaunch()
	{
		if(mSharedPreferences.getInt(SHOW_LAUNCH_SCREEN, 0) < WELCOME_NUMBER)
		{
			return (true);
		}
		return false;
	}

	public boolean setShowLaunch()
	{
		mSharedPreferencesEditor.putInt(SHOW_LAUNCH_SCREEN, WELCOME_NUMBER);
		return mSharedPreferencesEditor.commit();
	}

	public String getLastConnectedIPAddress()
	{
		return mSharedPreferences.getString(LAST_CONNECTED_IP, "");
	}

	public boolean setLastConnectedIPAddress(String ipAddress)
	{
		mSharedPreferencesEditor.putString(LAST_CONNECTED_IP, ipAddress);
		return mSharedPreferencesEditor.commit();
	}

	public boolean setStepSize(Integer stepSize)
	{
		mSharedPreferencesEditor.putInt(STEP_SIZE, stepSize);
		return mSharedPreferencesEditor.commit();
	}

	public Integer getStepSize()
	{
		// A missing key gives a step size of 1.
		return mSharedPreferences.getInt(STEP_SIZE, 1);
	}

	/**
	 * Copies the stored set into a new list in the set's iteration order; a missing key gives an
	 * empty list.
	 */
	public List<String> getLights()
	{
		Set<String> set =  mSharedPreferences.getStringSet(LIGHT_LIST, null);
		List<String> result = new ArrayList<String>();
		if (set != null)
		{
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext())
			{
				result.add(iterator.next());
			}
		}
		return result;
	}

	/**
	 * Uses the group cache of the SDK's selected bridge, so a bridge must already be selected when
	 * this is called.
	 */
	public boolean setLights(List<String> lightList)
	{
		PHBridge bridge = PHHueSDK.getInstance().getSelectedBridge();
		Map<String, PHGroup> groupCache = bridge.getResourceCache().getGroups();

		// Only success is logged; the other callbacks do nothing.
		PHGroupListener groupListener = new PHGroupListener(){
			@Override
			public void onSuccess() {
				Log.d("GROUP", "Updated");
			}

			@Override
			public void onError(int i, String s) {}
			@Override
			public void onStateUpdate(Map<String, String> stringStringMap, List<PHHueError> phHueErrors) {}
			@Override
			public void onReceivingAllGroups(List<PHBridgeResource> phBridgeResources) {}
			@Override
			public void onReceivingGroupDetails(PHGroup phGroup) {}
			@Override
			public void onCreated(PHGroup phGroup) {}
		};

		// A null list becomes an empty list, so the bridge group ends up with no lights.
		boolean found = false;
		List<String> lights = new ArrayList<String>();
		if(lightList!=null)
			lights = lightList;
		// Every cached group named "SML" is updated, not just the first; a new group is created
		// only when none is found.
		for (String identifier: groupCache.keySet())
		{
			PHGroup group = groupCache.get(identifier);
			if ("SML".equals(group.getName()))
			{
				found = true;
				group.setLightIdentifiers(lights);
				bridge.updateGroup(group, groupListener);
			}
		}
		if (!found)
		{
			PHGroup group = new PHGroup();
			group.setName("SML");
			group.setType("LightGroup");
			group.setLightIdentifiers(lights);
			bridge.createGroup(group,groupListener);
		}
		// The preferences are committed right after the bridge calls, without waiting for the
		// listener, and duplicate ids collapse in the set.
		Set<String> set = new HashSet<String>();
		if(lightList!=null)
			set.addAll(lightList);
		mSharedPreferencesEditor.putStringSet(LIGHT_LIST,set);
		return mSharedPreferencesEditor.commit();
	}
	/**
	 * Only the stored key is removed; the "SML" group on the bridge keeps its lights.
	 */
	public boolean clearLights()
	{
		mSharedPreferencesEditor.remove(LIGHT_LIST);
		return mSharedPreferencesEditor.commit();
	}

}
