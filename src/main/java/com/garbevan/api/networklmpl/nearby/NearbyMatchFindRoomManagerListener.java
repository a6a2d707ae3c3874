package com.garbevan.api.networklmpl.nearby;

import java.util.List;

/**
 * Hears the rooms that a Bluetooth discovery finds.
 */
public interface NearbyMatchFindRoomManagerListener {
	public void onUpdateFindRooms(List deviceNames);
	
	public void onEndFindRoom();
}
