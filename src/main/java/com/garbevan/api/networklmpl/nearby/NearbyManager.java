package com.garbevan.api.networklmpl.nearby;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.garbevan.GameSession;
import com.garbevan.GameSessionListener;
import com.garbevan.GameSet;
import com.garbevan.Lobby;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.R;
import com.garbevan.Room;
import com.garbevan.Session.ConnectionType;
import com.garbevan.User;
import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import com.garbevan.api.networklmpl.bluetooth.BluetoothController;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;
import com.garbevan.api.networklmpl.bluetooth.PacketType;
import com.garbevan.api.networklmpl.udp.RematchListener;
import com.garbevan.api.networklmpl.udp.UDPConnection;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.NearbyMatchJoinedRoomActivityListener;
import com.garbevan.ui.RoomUpdateListener;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 *  It stands for a game-session on the nearby mode.
 */
public class NearbyManager extends GameSession {
    /**
     * Service UUID for Garbevan local match.
     */
    static final UUID MY_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");

    protected NearbyMatchJoinedRoomActivityListener joinedActivityListener;

    protected Lobby     nearbyLobby;
    protected Room 	    nearbyRoom;

    protected static final int BLUETOOTH                        = 1;
    protected static final int CONNECTION_TO_MEMBER_FAILURE     = 2;
    
    /**
     * Delays in milliseconds, as passed to Handler.postDelayed.
     */
    private static final int PAIRING_DELAY = 1000;
    static final int RETRY_DELAY = 300;
    private static final int START_SYNCHRONIZE_DELAY = 100;
    private static final int SYNCHRONIZE_WAIT_TIME = 5000;
    private static final String NAME = "Garbevan:";
    static final int MAX_RETRY_TIMES = 3;
    static final int ACCEPT_TIMEOUT = 10000;

    protected String hostAddress = null;
    
    private long matchStartedTimeMillis = 0L;

    protected RoomUpdateListener mRoomUpdateListener;

    /* List of recoders which maintain member-sockets for multi-players session. */
    private HashMap<String, AsyncBluetoothSocket> memberSocks;

    /* Bluetooth-adapter. */
    BluetoothAdapter btAdapter = BluetoothController.getBluetoothAdapter();

    /* Async-receiver. */
    private AcceptThread acceptThread = null;

    NearbyHeartbeatManager heartbeatManager = new NearbyHeartbeatManager();

    boolean isSynchronizing = false;
    protected boolean hasGameStarted = false;
    private boolean isPairing;

    protected boolean isJoining = false;

    protected HashMap mGameSessionListeners;

    protected ArrayList pairAddressCounter;
    /**
     * Stays null until startSynchronization runs.
     */
    protected ArrayList syncAddressCounter;
    
    Handler handler;

    /**
     * A class constructor.
     */
    public NearbyManager() {
        hostAddress = null;
        
        mGameSessionListeners = new HashMap();
        // The constructor does not create memberSocks; initialize() must run before any method
        // that reads getMemberSocks(), and the room must be set through setNearbyRoom first.
        handler = new BTPacketHandler(this).getHandler();
        pairAddressCounter = new ArrayList();
    }
    

    /**
     * Cleans up session data.
     */
    private void complete() {
        heartbeatManager.clearTarget();
        isSynchronizing = false;
        hasGameStarted  = false;
        isJoining = false;
        pairAddressCounter.clear();
        // Needs nearbyRoom to be set.
        nearbyRoom.clearPeers();
        nearbyRoom.setJoinCount(0);
        hostAddress     = null;
        dropAllMemberSocks();
    }
    
    /**
     * Connects an RFCOMM socket to the given device.
     * 
     * @param device a BluetoothDevice object.
     * @return BluetoothSocket a connected BluetoothSocket object, or null on failure.
     */
    final synchronized BluetoothSocket connectToPeer(BluetoothDevice device) {
        BluetoothSocket socket = null;

        try {
            socket = device.createRfcommSocketToServiceRecord(MY_UUID); 

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Cancel discovery before connecting.
        if (btAdapter.isDiscovering()) 
            btAdapter.cancelDiscovery();

        // connect() blocks until the link is up or fails. The discovery is cancelled above because
        // an active inquiry slows the connect down or makes it fail.
        try {
            PNLog.i(LogFilter.LOCAL_MATCH, "Start Socket Connect");
            socket.connect();
            PNLog.i(LogFilter.LOCAL_MATCH, "Finish Socket Connect");

        } catch (IOException e) {
            e.printStackTrace();

            try {
                PNLog.w(LogFilter.LOCAL_MATCH, "Failed to connect socket to host due to " + e.getLocalizedMessage());
                socket.close();
            } catch ( IOException e1 ) {
                PNLog.w(LogFilter.LOCAL_MATCH, "Failed to close due to " + e.getLocalizedMessage());
            }
            // A null return means the connect failed; callers have to check for it.
            socket = null;
        }

        return socket;
    }

    /**
     * Create BluetoothPacket object.
     * 
     * @param  buffer	byte data.
     * @return  BluetoothPacket object.
     */ 
    private BluetoothPacket createBluetoothPacket(byte[] buffer ) {

        // Debug dump of each byte as a signed decimal followed by a space, e.g. {1, -2} gives "1
        // -2 ".
        StringBuffer sb = new StringBuffer(buffer.length);
        for (byte b : buffer) 
            sb.append(b + " ");

        PNLog.d(LogFilter.LOCAL_MATCH, sb.toString());
        String addr = BluetoothController.getDeviceAddress();

        BluetoothPacket pkt = new BluetoothPacket();
        // The own address tells the receiver which device sent the packet.
        pkt.setAddress(addr);
        pkt.setPacketType(PacketType.TYPE_DATA);
        pkt.setData(buffer);

        return pkt;
    }

    /**
     *  Executed on playing-state.
     */
    final void gameStart() {
        PNLog.d(LogFilter.LOCAL_MATCH, "Start");
        // Only the owner changes its Bluetooth name, so only the owner restores it here.
        if (nearbyRoom.isOwner()) {
            BluetoothController.recoverBluetoothName();
        }
    	hasGameStarted = true;
    	
    	// This is the base for getElapsedTimeMillis; before the first gameStart it is 0, so the
    	// elapsed time equals the current epoch milliseconds.
    	matchStartedTimeMillis = System.currentTimeMillis();
    	
    	
        // Start heatbeat here.
        for (Iterator it = getMemberSocks().entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, AsyncBluetoothSocket> ent = (Map.Entry<String, AsyncBluetoothSocket>) it.next();
            heartbeatManager.addTarget(
                ent.getKey(), ent.getValue());
        }

    	for (Iterator it = mGameSessionListeners.values().iterator(); it.hasNext(); ) {
    		GameSessionListener gameSessionListener = (GameSessionListener) it.next();
    		if (gameSessionListener != null) {
    			PNLog.i(LogFilter.LOCAL_MATCH, "Call gameSessionListener.onStart(Session)");
    			gameSessionListener.onStart(this);
    		}
    	}
    }

    /**
     *  Get Device name.
     *  
     * @return  device name.
     */ 
    public static String getGarbevanDeviceName() {
        GarbevanController manager = GarbevanController.getInstance();
        // For lobby id 3 the prefix is "Garbevan:LID 3:RName ". If no lobby is set, the result is
        // null.
        return manager.getNearbyManager().getNearbyLobby() != null ?
        		(NAME + "LID " + manager.getNearbyManager().getNearbyLobby().getId() + ":RName "):
        		null;
    }

    /**
     * Asks to make the device discoverable when it hosts and is not discoverable yet;
     * otherwise starts the accept thread if it is not running.
     */
    final synchronized void startAccepting() {
        PNLog.d(LogFilter.LOCAL_MATCH, "Start");
    	// In the owner branch no accept thread starts, so startAccepting() has to be called again
    	// once the device is discoverable.
    	if (btAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE &&
    			nearbyRoom.isOwner()) {
    		GarbevanController.getInstance().getIntentManager().ensureBluetoothDiscoverable(BluetoothController.DURATION);
    	} else {
    		// At most one AcceptThread runs at a time; stopAcception() resets the field to null,
    		// which allows a later restart.
    		if ( acceptThread == null ) {
    			acceptThread = new AcceptThread(this);
    			acceptThread.start();
    		} else {
                PNLog.w(LogFilter.LOCAL_MATCH, "acceptThread is already started.");
    		}
    	}
    }
    
    final void startJoining(BluetoothDevice device) {
        handler.post(new HostConnectRetry(this, device));
    }
    
    /**
     * Add a Peer object to the own Room.
     * 
     * This method is used to add own user when a owner creates a Room.
     * If the owner (who creates) does not add user using "addSelf", own user will not appears in room info.
     * @param user a User object.
     */
    public void addSelf(User user) {
    	try {
            Peer self = new Peer();
            self.setUser(user);
            // The creator is the host, so hostAddress becomes the own device address.
            hostAddress = BluetoothController.getDeviceAddress();
            self.setAddress(hostAddress);
            self.setIsOwer(true);
            // The joined number comes from the current join count, so calling createRoom first
            // gives the owner 1.
            self.setJoinedNumber(nearbyRoom.getJoinCount());
            self.setUdpPort(-1);
            nearbyRoom.addPeers(btAdapter.getAddress(), self);
    	} catch (NullPointerException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * For pairing among players.
     * All of players should call this method.
     */
    public void announcePairReport() {
        PNLog.d(LogFilter.LOCAL_MATCH, "Start");
        BluetoothPacket packet = new BluetoothPacket();
        packet.setAddress(BluetoothController.getDeviceAddress());
        packet.setPacketType(PacketType.TYPE_PAIR);

        for (Iterator it = getMemberSocks().entrySet().iterator(); it.hasNext();) {
            Map.Entry memberSocketEnt = (Map.Entry)it.next();
            final String tarAddr = (String)memberSocketEnt.getKey();
            final AsyncBluetoothSocket sock = (AsyncBluetoothSocket) memberSocketEnt.getValue();
            
            PNLog.i(LogFilter.LOCAL_MATCH, "Send Pair Packet to " + tarAddr);

            // Addresses accumulate here until complete() clears the list.
            pairAddressCounter.add(tarAddr);
            // Every member gets the same packet object, each send delayed by 1000 ms.
            handler.postDelayed(new SendPacketRunnable(this, sock, packet), PAIRING_DELAY);
        }

    }
    
    /**
     * Send a Bluetooth packet for the start of the game to all members.
     */
    public void announceStart() {

        PNLog.d(LogFilter.LOCAL_MATCH, "Start");
        for (Iterator it = getMemberSocks().entrySet().iterator(); it.hasNext();) {
            /* Enumerate all devices in the room.
             */
            Map.Entry pairs = (Map.Entry) it.next();
            AsyncBluetoothSocket sock = (AsyncBluetoothSocket) pairs.getValue();

            BluetoothPacket pkt = new BluetoothPacket();
            pkt.setAddress(BluetoothController.getDeviceAddress());
            pkt.setPacketType(PacketType.TYPE_SYNC);

            sock.send(pkt);

            PNLog.d(LogFilter.LOCAL_MATCH, "Send Sync Pakcet to " + BluetoothController.getDeviceAddress());
        }
        
        // Runs StartSyncRunnable 100 ms after the SYNC packets were handed to the sockets.
        handler.postDelayed(new StartSyncRunnable(this), START_SYNCHRONIZE_DELAY);
    }
    
    public void clearGameSessionListener() {
        if (mGameSessionListeners != null)
        	mGameSessionListeners.clear();
    }

    /**
     *  Leaves the room, cleans up and notifies listeners that the session closed.
     */
    @Override
    public void closeGameSession() {
    	// Leaving must come before complete(), because complete() drops the member sockets and
    	// clears hostAddress, which the HOST_LEAVE and LEAVE packets need.
    	leaveFromCurrentRoom();
        complete();
    	
    	logRegistListeners("onFinishGameSession()");
    	for (Iterator it = mGameSessionListeners.values().iterator(); it.hasNext(); ) {
    		GameSessionListener gameSessionListener = (GameSessionListener) it.next();
    		if (gameSessionListener != null) {
    			gameSessionListener.onGameSessionClosed();
    		}
    	}
    }
    
    protected void connectToPeers(ArrayList members) {
        PNLog.d(LogFilter.LOCAL_MATCH, "hostAddr = " + hostAddress + ". myAddr = " + BluetoothController.getDeviceAddress());

        Iterator it;
        for (it = members.iterator(); it.hasNext();) {
            final String tarAddr = (String) it.next();
            
            PNLog.d(LogFilter.LOCAL_MATCH, "potential tarAddr=" + tarAddr);
            
            // Skip me, the host and members already connected.
            if (   tarAddr.equals(BluetoothController.getDeviceAddress())
            	|| tarAddr.equals(hostAddress)
            	|| getMemberSocks().containsKey(tarAddr) ) continue;
           
            // Each remaining address gets its own thread, so one slow device does not hold back
            // the others.
            new Thread(new PeerConnectRetry(this, tarAddr)).start();
        	
        }
    }
    
    public void createRoom() {
        PNLog.d(LogFilter.LOCAL_MATCH, "Start");
        isJoining = false;
        // The owner counts as the first joiner, so its count starts at 1, while a joiner starts at
        // 0.
        nearbyRoom.setJoinCount(1);
        nearbyRoom.setOwner(true);
        isSynchronizing = false;
        hasGameStarted  = false;

        GarbevanController manager = GarbevanController.getInstance();
        Activity activity = GarbevanController.getMainActivity();
        // Without a bonded Garbevan device, startAccepting is not called here; the OK button's
        // listener takes over.
        if(!BluetoothController.hasBondedGarbevanDevice() && activity != null ){

        	GarbevanAlertDialog alert = manager.garbevanAlertOK("Hint", activity.getString(R.string.PN_UI_LOCALMATCH_pairing_hint) );
       		// The dialog cannot be cancelled, so the flow can only continue through OK.
       		alert.setCancelable(false);
        	alert.getOkButton().setOnClickListener(new RetryAcceptClickListener(this, alert));
        	alert.show();
        } else {
        	startAccepting();
        }
    }

    /**
     *  Currently nop; only logs the call.
     */
    @Override
    public void disconnect() {
        PNLog.i(LogFilter.LOCAL_MATCH, "disconnect is called");
    }

    /**
     *  Drops the socket of the peer and notifies about the disconnection.
     */
    @Override
    public void disconnectPeer(Peer peer) {
    	PNLog.i(LogFilter.LOCAL_MATCH, 
    			"NearbyManager::DisconnectPeer is called. Peer:" + 
    			peer.getUser().getUsername());
        // Drop the socket quietly.
        dropMemberSocks(peer.getAddress());
    	
        // Notification is posted to the handler, so it runs after the socket has already been
        // dropped.
        handler.post(new DisconnectNotifyRunnable(this, peer));
    }

    /**
     *  Currently nop. Returns a value of false.
     */
    @Override
    public boolean dissconnectGameSession() {
        return false;
    }
    
    protected void dropAllMemberSocks() {
    	// Iterate over a copy, since dropMemberSocks removes entries from the map.
    	for (String memberSock : new ArrayList<String>(getMemberSocks().keySet())) {
    		dropMemberSocks(memberSock);
    	}
    	// Every key was removed above; clearing the map again leaves it empty in any case.
    	getMemberSocks().clear();
	}

	protected void dropMemberSocks(String address) {
		AsyncBluetoothSocket sock = getMemberSocks().get(address);
		if (sock != null) {
            // The heartbeat is cancelled before the socket closes, and close() is called only on a
            // connected socket.
            final MemberSocketListener listener = (MemberSocketListener)sock.getAsyncBluetoothSocketListener();
            if (listener != null) {
                listener.cancelHeartbeat();
            }
            if (sock.connected()) {
                sock.close();
            }

		}

        // Runs whether or not a socket was found, so an unknown address only removes nothing.
        heartbeatManager.removeTarget(address);
		getMemberSocks().remove(address);
        // Ensure not to send packet anymore.
	}

    /**
     * Send a match-finished result from each device.
     * 
     * param gameSet		it will contains all of game information.
     */
    @Override
    public void finishMatch(final GameSet gameSet) {
    	for (Iterator it = mGameSessionListeners.values().iterator(); it.hasNext(); ) {
    		GameSessionListener gameSessionListener = (GameSessionListener) it.next();
    		if (gameSessionListener != null) {
    			gameSessionListener.onMatchFinished(gameSet);
    		}
    	}
    }

    @Override
    public long getElapsedTimeMillis() {
    	return System.currentTimeMillis() - matchStartedTimeMillis;
    }
    
    /**
     *  Currently nop. Returns a value of null.
     */
    @Override
    public Collection getGameSessionListeners() {
    	PNLog.i(LogFilter.LOCAL_MATCH, "getGameSessionListeners is called.");
        // Returns null, not the listeners stored by registGameSessionListener.
        return null;
    }

    @Override
    public int getLobbyId() {
        GarbevanController manager = GarbevanController.getInstance();
        // Returns -1 when there is no controller or no nearby manager.
        return(manager != null && manager.getNearbyManager() != null) ? 
        		manager.getNearbyManager().getNearbyLobby().getId() : -1;
    }

    /**
     *  Get member sockets.
     */
    protected HashMap<String, AsyncBluetoothSocket> getMemberSocks() {
        return memberSocks;
    }

    /**
     *  Get nearby lobby.
     *
     * @return  lobby.
     */ 
    public Lobby getNearbyLobby() {
        return nearbyLobby;
    }

    /**
     *  Get nearby room.
     *
     * @return  room.
     */ 
    public Room getNearbyRoom() {
        return nearbyRoom;
    }

    /**
     *  Get all peers in the room
     */
    @Override
    public List getPeers() {
        // Returns a new list, so changes to it do not affect the room.
        List peers = new ArrayList(nearbyRoom.getPeers().size());
        for (Iterator it = nearbyRoom.getPeers().values().iterator(); it.hasNext();) {
            peers.add(it.next());
        }
        return peers;
    }
    
    /**
     * Get the size of re-match table
     *
     * @return  returns 0
     */
    @Override
    public int getRematchTableSize() {
    	PNLog.i(LogFilter.LOCAL_MATCH, "getRematchTableSize is called");
        return 0;
    }
    
    public RoomUpdateListener getRoomUpdateListener() {
    	return mRoomUpdateListener;
    }

    /**
     *  Some preparation is needed.
     */
    public void initialize() {
        heartbeatManager.clearTarget();
        // Replaces the map without closing sockets that are still held in the old one.
        memberSocks = new HashMap<String, AsyncBluetoothSocket>();
    }

    /**
     *  Judges an internet match
     *
     * @return  returns a value of false, since an internet match is not used.
     */ 
    @Override
    public boolean isInternetMatch() {
        return false;
    }
    
    /**
     * Join a Room with the target Bluetooth device.
     * @param device a BluetoothDevice object.
     */
    public void join(BluetoothDevice device) {
    	isJoining = true;
        nearbyRoom.setOwner(false);
        isSynchronizing = false;
        hasGameStarted  = false;
        nearbyRoom.setJoinCount(0);
        
        GarbevanController manager = GarbevanController.getInstance();
        Activity activity = GarbevanController.getMainActivity();
        if(!BluetoothController.hasBondedGarbevanDevice() && activity != null ){
            GarbevanAlertDialog alert = manager.garbevanAlertOK("Hint", activity.getString(R.string.PN_UI_LOCALMATCH_pairing_hint) );
       		alert.setCancelable(false);
        	alert.getOkButton().setOnClickListener(new JoinDeviceClickListener(this, alert, device));
        	alert.show();
        	
        	
        } else {
        	// A joining device is never the owner, so startAccepting() always takes the
        	// accept-thread branch here; the joiner accepts incoming member connections while it
        	// connects to the host.
        	startAccepting();
        	startJoining(device);
        }
    }

    /**
     * Closes the server socket at first. Then a host sends HOST_LEAVE to its members,
     * and a member sends a leave request to the host.
     */
    public void leaveFromCurrentRoom() {
    	PNLog.d(LogFilter.LOCAL_MATCH, "Start");

        // Accepting stops first so no new member can connect while the sockets are being torn
        // down.
        stopAcception();

        // The owner sends HOST_LEAVE to every connected member, while a member sends LEAVE only to
        // the socket stored under hostAddress.
        if(nearbyRoom.isOwner()){
        	//Recover bluetooth name
        	BluetoothController.recoverBluetoothName();

            for (Iterator it = getMemberSocks().entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                AsyncBluetoothSocket sock = (AsyncBluetoothSocket) entry.getValue();
                if( sock.connected() ){

                    BluetoothPacket packet = new BluetoothPacket();
                    packet.setAddress( hostAddress );
                    packet.setPacketType( PacketType.TYPE_HOST_LEAVE );

                    PNLog.d(LogFilter.LOCAL_MATCH, "Sending HOST_LEAVE to " + (String)entry.getKey());
                    sock.send( packet );


                }
            }

        } else {
        	PNLog.d(LogFilter.LOCAL_MATCH, "Send leave request to Host(" + hostAddress + ")");
        	AsyncBluetoothSocket hostSocket = getMemberSocks().get(hostAddress);
        	if (hostSocket != null) {
        		BluetoothPacket packet = new BluetoothPacket();
        		packet.setAddress( BluetoothController.getDeviceAddress() );
        		packet.setPacketType( PacketType.TYPE_LEAVE );
        		hostSocket.send(packet);
        	} else {
                PNLog.w(LogFilter.LOCAL_MATCH, "host socket is null");
        	}
        }
        // The sockets are dropped right after the leave packets were handed to them.
        dropAllMemberSocks();
        nearbyRoom.clearPeers();
    }	

    protected void logRegistListeners(String tag) {
    	Set set = mGameSessionListeners.keySet();
    	StringBuffer sb = new StringBuffer();
    	sb.append("Call GameSessionListener::" + tag);
    	for (Iterator iter = set.iterator(); iter.hasNext(); ) {
    		sb.append(" : " + (String) iter.next());
    	}
    	PNLog.i(LogFilter.LOCAL_MATCH, sb.toString());
    }

    /**
     *  Currently nop; only logs the call.
     *
     * @param connection
     */
    @Override
    public void onAvailable(UDPConnection connection) {
        PNLog.i(LogFilter.LOCAL_MATCH, "onAvailable is called");
    }

    /**
     *  Currently nop; only logs the call.
     *
     * @param e
     */
    @Override
    public void onError(Exception e) {
        PNLog.i(LogFilter.LOCAL_MATCH, "onError is called");
    }

    /**
     * Called when the host leaves a Room; stops accepting and drops all member sockets.
     */
    public void onHostLeave() {
        // Unlike leaveFromCurrentRoom, the room's peers are kept here.
        stopAcception();
        dropAllMemberSocks();
    }

    /**
     *  Currently nop; only logs the call.
     *
     * @param pkt
     * @param from
     */
    @Override
    public void onReceiveFromPeer(UDPPacket pkt, UDPConnection from) {
        PNLog.i(LogFilter.LOCAL_MATCH, "onReceiveFromPeer is called");
    }

    /**
     *  Currently nop; only logs the call.
     *
     * @param pkt
     * @param from
     */
    @Override
    public void onReceiveFromServer(UDPPacket pkt, UDPConnection from) {
        PNLog.i(LogFilter.LOCAL_MATCH, "onReceiveFromServer is called");
    }

    /**
     *  Currently nop. Returns a value of null.
     */
    @Override
    public List peerList() {
    	PNLog.i(LogFilter.LOCAL_MATCH, "peerList is called.");
        return null;
    }

    /**
     * It's just an another way of registing GameSessionListener.
     */
    public void registGameSessionListener(String name, GameSessionListener listener) {
    	if (mGameSessionListeners != null)
    		mGameSessionListeners.put(name, listener);
    }

    /**
     *  Currently nop.
     */
    @Override
    public void registerGameSessionListener(String key, GameSessionListener gsl) {
        // This override stores nothing, so gameStart, closeGameSession, finishMatch and
        // startSynchronization notify only listeners added through registGameSessionListener.
        PNLog.i(LogFilter.LOCAL_MATCH, "registerGameSessionListener is called.");
    }

    /**
    *  Currently nop.
    */
    @Override
    public void removeAllListener() {
        PNLog.i(LogFilter.LOCAL_MATCH, "removeAllListener is called.");
    }

    /**
    *  Currently nop.
    */
    @Override
    public void removeListener(String key) {
        PNLog.i(LogFilter.LOCAL_MATCH, "removeListener is called.");
    }
    
    /**
     * Send Bluetooth data to all peers in a Room.
     * @param  data , a byte array.
     * @return  If data is invalid return false. otherwise return true.
     */
    @Override
    public boolean send(byte[] data, ConnectionType con) {
        PNLog.i(LogFilter.LOCAL_MATCH, "send");

        // Only null is rejected; an empty array is still wrapped and sent.
        if (data == null) {
            PNLog.e(LogFilter.LOCAL_MATCH, "Data is invalid.");
            return false;
        }

        BluetoothPacket pkt = createBluetoothPacket(data);

        try {
            for (Iterator it = getMemberSocks().entrySet().iterator(); it.hasNext();) {
                Map.Entry pairs = (Map.Entry) it.next();

                AsyncBluetoothSocket sock = (AsyncBluetoothSocket) pairs.getValue();
                final String tarAddr = (String) pairs.getKey();
                // All members get the same packet. Each send also refreshes that member's
                // heartbeat sending time. An exception stops the loop and returns false, even if
                // earlier members already got the data.
                sock.send(pkt);
                heartbeatManager.updateSendingTimestamp(tarAddr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Send Bluetooth data to target peers in a Room.
     * @param data , a byte array.
     * @param peers , a collection of peers.
     * @return Return false in case of that data or peers is null. otherwise return true.
     */
    @Override
    public boolean send(byte[] data, Collection peers, ConnectionType con) {
        PNLog.i(LogFilter.LOCAL_MATCH, "send");

        if (data == null) {
            PNLog.e(LogFilter.LOCAL_MATCH, "Data is invalid.");
            return false;
        }

        if (peers == null) {
            PNLog.e(LogFilter.LOCAL_MATCH, "target is invalid.");
            return false;
        }

        BluetoothPacket pkt = createBluetoothPacket(data);

        try {

            for (Iterator it = peers.iterator(); it.hasNext();) {
                Peer peer = (Peer) it.next();
                String addr = peer.getAddress();

                // Peers without a member socket, such as the own device, are skipped silently, and
                // the result stays true.
                if (getMemberSocks().containsKey(addr)) {
                    getMemberSocks().get(addr).send(pkt);
                    heartbeatManager.updateSendingTimestamp(addr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     *  Send a re-match request (Currently nop)
     */
    @Override
    public void sendRematchRequest(boolean reset) {
        PNLog.i(LogFilter.LOCAL_MATCH, "sendRematchRequest is called");
    }

    /**
     *  Set nearby lobby.
     *
     * @param lobby   nearby lobby information.
     */ 
	public void setNearbyLobby(Lobby lobby) {
		this.nearbyLobby = lobby;
	}

	public void setNearbyMatchJoinedRoomActivityListener(NearbyMatchJoinedRoomActivityListener listener) {
		this.joinedActivityListener = listener;
	}
	/**
	 *  Set nearby room.
	 *
	 * @param room   nearby room information.
	 */ 
	public void setNearbyRoom(Room room) {
		this.nearbyRoom = room;
	}

	/**
	 *  Set all peers in the room
	 * 
	 * @param peersMap	The map of peers.
	 */
	@Override
	public void setPeers(Map peersMap) {
		// The room's peers are replaced entirely by the map's entries, keyed by address.
		nearbyRoom.clearPeers();
		for (Iterator it = peersMap.keySet().iterator(); it.hasNext();) {
			String addr = (String) it.next();
			Peer peer = (Peer) peersMap.get(addr);
			nearbyRoom.addPeers(addr, peer);
		}
	}


    /**
     *  Set re-match listener (Currently nop)
     */
    @Override
    public void setRematchListener(RematchListener listener) {
        PNLog.i(LogFilter.LOCAL_MATCH, "setRematchListener is called.");
    }

    /**
     *  Set room update listener.
     *
     * @param roomUpdateListener   the room update listener.
     */ 
	public void setRoomUpdateListener(RoomUpdateListener roomUpdateListener) {
		this.mRoomUpdateListener = roomUpdateListener;
	}

	/**
     *  Start game session (Currently nop)
     */
	@Override
	public void startGameSession() {
		PNLog.i(LogFilter.LOCAL_MATCH, "startGameSession is called");
	}
    
    
    /**
     * Start a synchronizing process.
     */
    protected void startSynchronization() {
        PNLog.d(LogFilter.LOCAL_MATCH, "Start");
        String msg = "Before sync process with " + getMemberSocks().size() + " members: \n";

        // A fresh snapshot of the member addresses taken when the sync starts; it stays null until
        // the first sync.
        syncAddressCounter  = new ArrayList();
        for (Iterator it = getMemberSocks().entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            final String addr = (String)entry.getKey();
            msg += "\n" + addr;
            syncAddressCounter.add(addr);
            PNLog.d(LogFilter.LOCAL_MATCH, "add member " + addr + " to playerNotSynced list.");
        }
        PNLog.d(LogFilter.LOCAL_MATCH, msg);

        isSynchronizing = true;

        for (Iterator it = getMemberSocks().values().iterator(); it.hasNext();) {
            AsyncBluetoothSocket sock = (AsyncBluetoothSocket) it.next();
            BluetoothPacket pkt = new BluetoothPacket();
            pkt.setAddress(BluetoothController.getDeviceAddress());
            pkt.setPacketType(PacketType.TYPE_SYNC_ACK);
            sock.send(pkt);
        }
        
        for (Iterator it = mGameSessionListeners.values().iterator(); it.hasNext(); ) {
    		GameSessionListener gameSessionListener = (GameSessionListener) it.next();
    		if (gameSessionListener != null) {
    			gameSessionListener.onAvailable(this);
    			PNLog.i(LogFilter.LOCAL_MATCH, "Call gameSessionListener.onAvailable(Session)");
    		}
    	}
        
        // SyncCompleteRunnable runs 5000 ms later whether or not every member has answered.
        handler.postDelayed(new SyncCompleteRunnable(this), SYNCHRONIZE_WAIT_TIME);
    }
    
    /**
     * Stop BluetoothServerSocket of a device by closing the accept thread.
     */
    public synchronized void stopAcception() {
        PNLog.d(LogFilter.LOCAL_MATCH, "Start");

        if (acceptThread != null) {
            // Closing the server socket makes a pending accept() return with an error.
            acceptThread.closeServerSocket();
            acceptThread = null;
        } else {
            PNLog.w(LogFilter.LOCAL_MATCH, "acceptThread is already stoped.");
        }
    }
    
    /**
    *  Removes a listener registered by registGameSessionListener.
    */
   public void unregistGameSessionListener(String key) {
	   if (mGameSessionListeners != null)
		   mGameSessionListeners.remove(key);
   }
    
    /**
     * Currently nop; only logs the call.
     */
    @Override
    public void waitForRematch(int wait) {
    	PNLog.i(LogFilter.LOCAL_MATCH, "waitForRematch is called");
    }

}
