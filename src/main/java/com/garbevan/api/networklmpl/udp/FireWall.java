/*
 * Keeps two static, process-wide lookup tables: allowed client ip:port pairs and known server IPs.
 * Registration puts Boolean.TRUE under the key, and the checks look only at whether the key is
 * present. Client entries can be removed; server entries cannot.
 */
package com.garbevan.api.networklmpl.udp;

import java.util.HashMap;

public class FireWall {
    private static HashMap serveriptable = new HashMap();
    private static HashMap clientiptable = new HashMap();
    
    public static boolean isAllowedAddress(String ip, int port){
        // The key is the ip text, a ':' separator, then the port digits. Register and remove build
        // it the same way.
        String key = ip + ":" + port;
        // containsKey returns a primitive that is boxed here, so the null test never fails and the
        // result is just presence.
        Boolean value = (Boolean)clientiptable.containsKey(key);
        if(value != null && value == true){
            return true; 
        }
        return false;
    }
    
    public static boolean isServerIP(String ip){
        Boolean value = (Boolean)serveriptable.containsKey(ip);
        if(value != null && value == true){
            return true; 
        }
        return false;
    }
    
    public static void registerClientAddress(String ip, int port){
        String key = ip + ":" + port;
        clientiptable.put(key, Boolean.TRUE);
    }
    
    public static void registerServerIP(String serverip){
        serveriptable.put(serverip, Boolean.TRUE);
    }
    
    /**
     * Removing a pair that was never registered leaves the table unchanged.
     */
    public static void removeCilentIP(String ip, int port){
        String key = ip + ":" + port;
        clientiptable.remove(key);
    }

}
