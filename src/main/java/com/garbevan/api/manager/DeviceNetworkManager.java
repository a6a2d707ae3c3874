/*
 * Tracks whether mobile data or Wi-Fi is up and reports the combined state to a listener. The
 * constructor reads the starting state of both and registers DataConnectionListener and
 * WifiStateReceiver, each built with this object. It then starts a Wi-Fi scan and reports once.
 * The connection flags are package-visible and are shared with those helpers. Receiver
 * registration is tracked per Context, and telephony listening stays on while at least one Context
 * has the receiver registered.
 */
package com.garbevan.api.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public class DeviceNetworkManager {
	
	/**
	 * True unless the data state was disconnected or suspended when last set.
	 */
	boolean is3GConnecting;
	boolean isWifiConnecting;
	private boolean isAvailable;

	private DeviceNetworkManagerListener mListener;

	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener = new DataConnectionListener(this);

	WifiManager wifiManager;
	// Receives wifi scan results.
	private WifiStateReceiver wifiReceiver;
	private IntentFilter filter;

	/**
	 * Maps each Context to whether the Wi-Fi receiver is currently registered with it.
	 */
	private Map registerStates;
	
	/**
	 * Constructor.
	 * @param context Context to obtain resources 
	 * @param listener DeviceNetworkManagerListener
	 */
	public DeviceNetworkManager( Context context, DeviceNetworkManagerListener listener ) {
		
		mListener = listener;
		registerStates = new HashMap();
		
		// monitor 3G state.
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int dataState = telephonyManager.getDataState();
		// Connecting and connected data states both count as up here.
		if (dataState == android.telephony.TelephonyManager.DATA_DISCONNECTED || dataState == android.telephony.TelephonyManager.DATA_SUSPENDED) {
			is3GConnecting = false;
		} else {
			is3GConnecting = true;
		}
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		
		// monitor wifi state.
        isWifiConnecting = false;
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        int wifistate = wifiManager.getWifiState();
        // ENABLING already counts as connected, so the state can read available before Wi-Fi is
        // actually usable.
        if (wifistate == WifiManager.WIFI_STATE_ENABLING || wifistate == WifiManager.WIFI_STATE_ENABLED) {
    		isWifiConnecting = true;
    	} else {
    		isWifiConnecting = false;
    	}
        wifiReceiver = new WifiStateReceiver(this, (byte) 0);
        // The receiver listens for scan results and for Wi-Fi being turned on or off. The startScan
        // call below triggers the first broadcast.
        filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        setRegisterState( context, true );
        
        wifiManager.startScan();
        
        changeNetworkState();
	}
	
	/**
	 * Available means either link is up, and the listener is told on every call, even when nothing
	 * changed.
	 */
	final void changeNetworkState() {
		isAvailable = false;
		if (is3GConnecting || isWifiConnecting) {
			isAvailable = true;
		}
		
		mListener.onChangeNetworkState( isAvailable, isWifiConnecting );
	}
	
	private void setRegisterState( Context context, Boolean isRegister ){
		if( isRegister ){
			context.registerReceiver(wifiReceiver, filter);
		}else{
			context.unregisterReceiver(wifiReceiver);
		}
		registerStates.put( context, isRegister );
		// Telephony listening is switched off only once no Context in the map still has the
		// receiver registered.
		telephonyManager.listen(phoneStateListener, registerStates.containsValue(Boolean.TRUE) ? PhoneStateListener.LISTEN_DATA_CONNECTION_STATE : PhoneStateListener.LISTEN_NONE);
	}
	
	public boolean getIsAvailable(){
		return isAvailable;
	}
	
	public void registerReceiver( Context context){
		if( wifiReceiver != null && registerStates != null ){
			
			// Registers only for a Context that is new or currently unregistered, so the same
			// receiver is not registered twice with one Context.
			if( !registerStates.containsKey( context ) || ( (Boolean)registerStates.get( context ) ).booleanValue() == false ){
				setRegisterState( context, true );
			}
		}
	}
	
	public void unregisterReceiver( Context context){
		if( wifiReceiver != null && registerStates != null ){
			
			// Unregisters only where the map shows an active registration, since Android throws
			// for a receiver that is not registered.
			if( registerStates.containsKey( context ) && ( (Boolean)registerStates.get( context ) ).booleanValue() == true ){
				setRegisterState( context, false );
			}
		}
	}
}
