/*
 * Reads and writes four settings in the private "sketch" SharedPreferences file of the given
 * Context. Each setter opens an editor and commits. Each getter re-reads the file and, when the
 * key is absent, returns a default: "0" for both strings, 0 for the data line and false for the
 * Bluetooth flag. set_remote_address and get_remote_address use the key "device_name".
 */
package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SketchXmlTools {

	Context context;
	
	public SketchXmlTools(Context context) {
		super();
		this.context = context;
	}
	
	static String shareXml = "sketch";
	
	public void set_firstView(String string){
		// commit writes synchronously, and its boolean success result is discarded by every setter
		// here.
		SharedPreferences.Editor editor = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE).edit(); 
		editor.putString("sketchFirstView", string); 
		editor.commit();
	}
	public String get_firstView(){ 
		SharedPreferences sharedPreferences = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
		return sharedPreferences.getString("sketchFirstView", "0");
	}
	public void set_remote_address(String string){
		SharedPreferences.Editor editor = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE).edit(); 
		editor.putString("device_name", string); 
		editor.commit();
	}
	public String get_remote_address(){ 
		SharedPreferences sharedPreferences = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
		return sharedPreferences.getString("device_name", "0");
	}
	
	public void set_dataLine(int dataLine){
		SharedPreferences.Editor editor = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE).edit(); 
		editor.putInt("data_line", dataLine); 
		editor.commit();
	}
	/**
	 * The value is boxed and is never null, because getInt falls back to 0.
	 */
	public Integer get_dataLine(){ 
		SharedPreferences sharedPreferences = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
		return sharedPreferences.getInt("data_line", 0);
	}
	
	public void set_bluetooth_status(boolean bl){
		SharedPreferences.Editor editor = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE).edit(); 
		editor.putBoolean("bluetooth_status", bl); 
		editor.commit();
	}
	public boolean get_bluetooth_status(){ 
		SharedPreferences sharedPreferences = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("bluetooth_status", false);
	}
	
}
