/*
 * Coordinates UDP pairing. Server messages arrive as JSON through onReceiveFromServer and peer
 * datagrams through onReceiveFromPeer, and both work on a shared pairing table in mCurrentRoom.
 * The public startPairing registers each other room member and sends pair.start. A later
 * p2p.punch.start from the server supplies the peer endpoint and starts punching: a jab, then
 * numbered punch requests whose responses give RTT samples and clock offsets, and after eight
 * seconds a pair.report with the averaged RTT. onAvailable must run first, since it stores the
 * connection and creates the main-looper mHandler that the timed tasks and listener callbacks are
 * posted on.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.Looper;

import com.garbevan.Config;
import com.garbevan.GameSessionListener;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.User;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UDPController implements UDPConnectionServiceListener {

	/**
	 * Pairing message types compared against the "do" field; the request, response and jab strings
	 * are also used to build outgoing messages through PacketHelper.createPairingMessage.
	 */
	private static final String P2P_PUNCH_REQUEST = "p2p.punch.request";
    private static final String P2P_PUNCH_RESPONSE = "p2p.punch.response";
    private static final String P2P_PUNCH_JAB = "p2p.punch.jab";
    private static final String P2P_PUNCH_PING = "p2p.punch.ping";
    private static final String P2P_PUNCH_PONG = "p2p.punch.pong";
    private static final String P2P_PUNCH_START = "p2p.punch.start";
    private static final String P2P_SYMMETRIC_RESPOND = "p2p.symmetric.respond";
    private static final String P2P_SYMMETRIC_INITIATE = "p2p.symmetric.initiate";

    /**
     * Command words for the server: PAIR_START, PAIR_REPORT and PAIR_DELETE begin outgoing text
     * messages, while PAIR_FAIL and PAIR_DONE are matched against incoming "do" and PAIR_DELETE
     * against incoming "for".
     */
    private static final String PAIR_START = "pair.start";
    private static final String PAIR_FAIL = "pair.fail";
    private static final String PAIR_DONE = "pair.done";
    private static final String PAIR_REPORT = "pair.report";
    private static final String PAIR_DELETE = "pair.delete";
    
    static final int TIMEOUT_HEARTBEAT = 8000;
    static final int NUM_OF_REQUEST_PACKET_TO_SEND = 8;
    static final int INTERVAL_OF_REQUEST_PACKET_TO_SEND = 300;

    /**
     * Shared by every controller and null until setSelfPeer runs; punch requests that arrive while
     * it is null get no response.
     */
    private static Peer mSelfPeer;
    
    /**
     * Delay in milliseconds, 15 * 1000 = 15000, before the PairingTimeoutTask posted by the
     * private startPairing runs.
     */
    private static final int PAIRING_TIMEOUT_TIME = 15 * 1000;
    static final int INTERVAL_HEARTBEAT = 1000;
    
    /**
     * Upper bound in milliseconds for an acceptable average RTT; it is static, so each new
     * controller replaces it with its config's mRTTThreshold for all instances.
     */
    private static int mPermissibleSpeed = 500;
    
	UDPConnection mUDPConnection;
    Room mCurrentRoom;
    
    /**
     * Maps a peer key, address text followed by port, to the last time in milliseconds a datagram
     * came from that peer; onReceiveFromPeer refreshes only keys that are already present.
     */
    HashMap mPreviousPongTime = new HashMap();

    /**
     * Set to true each time a pairing starts, just before its timeout task is scheduled.
     */
    boolean mIsPairingTimeout = true;
    
    /**
     * Main-looper handler created in onAvailable; every method here that posts to it expects
     * onAvailable to have run.
     */
    Handler mHandler;
    
    /**
     * Read under the controller's monitor by PairingResultTask and written by the synchronized
     * setPairingListener, so both use the same lock.
     */
    PairingListener mPairingListener;
    
    /**
     * Static switch that, in the code here, only decides whether incoming heartbeat pings are
     * logged.
     */
    static boolean isHeartBeat = false;
    public static void allowHeartBeat() {
    	isHeartBeat = true;
    }
    public static void forbidHeartBeat() {
    	isHeartBeat = false;
    }
    
    public static Peer getSelfPeer() {
		return mSelfPeer;
	}
    
    /**
     * Only the RTT threshold is taken from the config.
     */
    public UDPController(Config config) {
		mPermissibleSpeed = config.mRTTThreshold;
	}
    
    @Override
    public void onAvailable(UDPConnection connection) {
    	PNLog.i(LogFilter.PAIRING, "UDPController:onAvailable");
		mUDPConnection = connection;
		
		// A handler created for an earlier connection is kept rather than replaced.
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
	}

	@Override
	public void onReceiveFromServer(UDPPacket packet, UDPConnection connection) {
		PNLog.i(LogFilter.PAIRING, "UDPController:onReceiveFromServer");
		
		String message = null;
		JSONObject object = null;
		try {
			// Decodes only the first packet.length bytes as UTF-8; text that is not valid JSON is
			// logged and dropped.
			message = new String(packet.data, 0, packet.length, "UTF-8");
			object = new JSONObject(message);
		} catch (JSONException e) {
			e.printStackTrace();
			PNLog.e(LogFilter.PAIRING, e);
			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			PNLog.e(LogFilter.PAIRING, e);
			return;
		}

		PNLog.i(LogFilter.PAIRING, "UDPController:onReceiveFromServer:" + message);

		final String DO_SERVICE = "do";
		final String ERROR_DETAIL = "detail";
		final String FOR_SERVICE = "for";
		
		String serviceDo = object.optString(DO_SERVICE, null);
		String serviceFor = object.optString(FOR_SERVICE, null);
		
		// A message with neither key is treated as an error reply, and only its "detail" text, or
		// "none", is logged.
		if (serviceDo == null && serviceFor == null) {
			String detail = object.optString(ERROR_DETAIL, "none");
			PNLog.e(LogFilter.PAIRING, "onReceiveFromServer. Invalid message. detail is \"" + detail + "\"" );
			return;
		}
		
		// The "do" and "for" branches are independent, so a message carrying both keys is handled
		// by both; values not listed here are ignored.
		if (serviceDo != null) {
			PNLog.i(LogFilter.PAIRING, "Do message from Server:" + serviceDo);
			if (serviceDo.equals(P2P_PUNCH_START)) {
				onReceivePunchStartFromServer(object);
			} else if (serviceDo.equals(PAIR_FAIL)) {
				onReceivePairFailFromServer(object);
			} else if (serviceDo.equals(PAIR_DONE)) {
				onReceivePairDoneFromServer(object);
			}
		}
		if (serviceFor != null) {
			PNLog.i(LogFilter.PAIRING, "For message from Server:" + serviceFor);
			if (serviceFor.equals(PAIR_DELETE)) {
				// Remove peer from current room member list.
				onReceivePairDeleteFromServer(object);
			}
		}
	}

	/**
	 * Handles the server's go-ahead. It expects an "opponent" object holding "endpoint" and
	 * "session", plus a top-level "pair"; it then creates or updates the matching Pairing and
	 * starts punching.
	 */
	private void onReceivePunchStartFromServer(JSONObject object) {

		final String PEER_NODE = "opponent";
		final String NODE_ENDPOINT = "endpoint";
		final String NODE_SESSION = "session";
		final String NODE_PAIR = "pair";
		
		JSONObject peer = null;
		String endpoint = null;
		String session = null;
		String pair = null;
		
		try {
			peer = object.getJSONObject(PEER_NODE);
			endpoint = peer.getString(NODE_ENDPOINT);
			session = peer.getString(NODE_SESSION);
			pair = object.getString(NODE_PAIR);			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PNLog.d(LogFilter.PAIRING, "Session:" + session +
				" endPoint:" + endpoint +
				" Pair:" + pair +
				" Opp:" + peer.toString());
		
		// The endpoint is a host and a port joined by a colon; for example "h:5000" gives address
		// "h" and port 5000.
		String[] addressAndPort = endpoint.split(":");

		String address = addressAndPort[0];
		int port = Integer.valueOf(addressAndPort[1]);
		
		FireWall.registerClientAddress(address, port);

		// The pairing table is keyed by the opponent's public session ID, the same key the private
		// startPairing uses when it inserts a pairing.
		Pairing pairing = mCurrentRoom.getFromPairingTable(session);
		
		// With no entry, this side never started pairing with that session, so a new Peer is built
		// from the server-supplied endpoint and registered under the session.
		if (pairing == null) {
			// This guy is client.
			PNLog.i(LogFilter.PAIRING, "You are not client. Create a new Peer instance.");
			Peer serverPeer = new Peer();
			serverPeer.setUser(new User());
			serverPeer.setAddress(address);
			serverPeer.setUdpPort(port);
			serverPeer.getUser().publicSessionId = session;
			pairing = new Pairing();
			pairing.peer = serverPeer;
			mCurrentRoom.putToPairingTable(session, pairing);
			PNLog.i(LogFilter.PAIRING, "onReceiveFromServer : pairingTable put  key = " + session);
		} else {
			// This guy is server.	
			pairing.peer.setAddress(address);
			pairing.peer.setUdpPort(port);
		}		
		// The server's pair ID is kept on the pairing; it is later sent as "pair" in the report
		// and listed by deletePairing.
		pairing.pairingID = pair;
		
		// startPunch schedules its request and report tasks on mHandler, and PairingStartTask is
		// then queued on the same main-looper handler.
		startPunch(pairing, mUDPConnection, mHandler);
		
		mHandler.post(new PairingStartTask(this));
	}
	
	
	
	/**
	 * When you receive message from peer, this instance is called at first.
	 */
	@Override
	public void onReceiveFromPeer(UDPPacket packet, UDPConnection connection) {
		PNLog.d(LogFilter.UDP, "Start.");
		
		JSONObject message;
		
		try {
		
			final int type;
			final int method;
			final int funcKey;
			
			ReliablePacket[] packets = ReliablePacket.deserializePackets(packet.data, packet.length);
			
			if (packets.length != 1) {
				PNLog.i(LogFilter.PAIRING, "Packet type is reliable.");
				// Only single unreliable packets are handled here.
				return;
			}

			// The packet's type word carries both the method and a function key, which extractByte
			// pulls out at indices 1 and 0.
			ReliablePacket reliablePacket = packets[0];
			type = reliablePacket.type;
			method = ReliablePacket.extractByte(type, 1);
			funcKey = ReliablePacket.extractByte(type, 0);

			// Uses the same key format as startPingRunnable and clearPreviousTime, e.g. address
			// "h" and port 5000 give "h5000". Any packet type refreshes a peer that is already
			// tracked, not only pongs.
			String key = packet.ipv4 + packet.port;
			if (mPreviousPongTime.containsKey(key)) {
				PNLog.d(LogFilter.UDP, "Update Previous Time. " + key);
				mPreviousPongTime.put(key, System.currentTimeMillis());
			}
			
			
			switch (method) {
				
				case 1024: // ping
					switch (funcKey) {
					case 5: // heartbeat
						if (isHeartBeat) {
							PNLog.i(LogFilter.PAIRING, "Received kMethodPing::kHeartBeat message. " + 
														"From " + packet.ipv4 + ":" + packet.port);
						}
						break;
					}
					break;
					
				case 16777216: // reliable data
					PNLog.d(LogFilter.GAME_SESSION,  "Get Reliable Data. Through UDPController.");
					break;

				case 33554432: // unreliable data
					PNLog.d(LogFilter.GAME_SESSION, "Get Unreliable Data. Through UDPController.");
					break;
					
				case 1536: // pairing
					PNLog.i(LogFilter.PAIRING, "UDPController:onReceiveFromPeer. Method Pairing.");
					
					// The pairing payload is UTF-8 JSON whose "do" field selects the branch below.
					message = new JSONObject(new String(packets[0].data, "UTF-8"));

					final String DO_SERVICE = "do";
					String serviceDo = message.optString(DO_SERVICE, null);
					
					if (serviceDo == null) {
						PNLog.i(LogFilter.PAIRING, "Invalid message.");
						return;
					}
					
					PNLog.i(LogFilter.PAIRING, "Do message from Peer:" + serviceDo + ":" + P2P_PUNCH_START);
					
					if (serviceDo.equals(P2P_SYMMETRIC_RESPOND) || serviceDo.equals(P2P_SYMMETRIC_INITIATE) ) {
						// Symmetric NAT messages are ignored.
					} else if (serviceDo.equals(P2P_PUNCH_REQUEST)) {
						/* P2P_PUNCH_REQUEST */
				
						PNLog.i(LogFilter.PAIRING, "Received p2p.punch.request message.");
						// A punch request is answered whatever the pairing state. The reply echoes
						// its "number", so the requester can match the reply to the send time it
						// recorded.
						Peer self = getSelfPeer();
						
						if (self == null) {
							PNLog.w(LogFilter.UDP, "Received p2p.punch.request. But self peer is null.");
							break;
						}
						JSONObject responce = PacketHelper.createPairingMessage(P2P_PUNCH_RESPONSE);
						
						responce.put("number", message.get("number"));
						responce.put("name", getSelfPeer().getUser().getUsername());
						// deviceTime is this device's clock at reply time; the receiver uses it to
						// estimate the clock offset.
						responce.put("deviceTime", System.currentTimeMillis());
						responce.put("isOwner", mCurrentRoom.isOwner());

						// OKは無条件で送る.
						responce.put("status", "ok");
						
						String stringResponce  = responce.toString();
						PNLog.i(LogFilter.PAIRING, "Response = " + stringResponce);
						
						// The reply goes straight back to the datagram's source address and port.
						connection.sendDataToPeer(PacketHelper.createUdpPacket(stringResponce, packet.ipv4, packet.port));
						
					} else if (serviceDo.equals(P2P_PUNCH_RESPONSE)) {
						
						// P2P_PUNCH_RESPONSE

						PNLog.i(LogFilter.PAIRING, "Received p2p.punch.response message.");
						
						Peer peer = null;
						int number = message.getInt("number");
						
						// Finds the peer by matching the datagram's source address and port
						// against each pairing's peer.
						Collection<Pairing> values = mCurrentRoom.valuesPairingTable();
						for (Pairing pairing : values) {
							if (pairing.peer.getAddress().equals(packet.ipv4) && 
									pairing.peer.getUdpPort() == packet.port) {
								peer = pairing.peer;
								break;
							}
						}
						
						// Looks up the send time that requestPunchMessage stored under the echoed
						// number; the difference to now is one RTT sample in milliseconds.
						long startTime = (Long)peer.getReceivedPacketsForRtt().get(number);
						long latencyTime = System.currentTimeMillis() - startTime;
						
						peer.getSavedRtts().add(latencyTime);
						
						// Only non-owners record a clock offset. Half the RTT is taken as one-way
						// delay, so offset = deviceTime + RTT/2 - now; e.g. RTT 100, peer clock
						// 10000 and local now 9000 give 1050.
						if (!mCurrentRoom.isOwner()) {
							long deviceTime = message.getLong("deviceTime");
							long latency = latencyTime / 2;
							long subTime = latency + deviceTime;
							subTime -= System.currentTimeMillis();
							peer.getSavedNTPTimeStamps().put(number, subTime);
							boolean isOwner = message.getBoolean("isOwner");
							// The owner flag reported by the peer is stored on its Peer, again
							// only on the non-owner side.
							peer.setIsOwer(isOwner);
						}

						
					} else if (serviceDo.equals(P2P_PUNCH_JAB)) {
						// P2P_PUNCH_JAB

						PNLog.w(LogFilter.PAIRING, "Received p2p.punch.jab message.");
						
						// this message @ onReceiveFromPeer routine is ERROR
						PNLog.w(LogFilter.PAIRING, "Warning. Check 'Time to live' value or network path.");
					} else {
						PNLog.e(LogFilter.PAIRING, "Invalid P2P message.");
					}
				
					break;
				// A fin from a peer still marked connecting clears that flag first, so each
				// listener gets onDisconnect once for it and a repeated fin notifies nobody.
				case 4: // fin
					PNLog.w(LogFilter.PAIRING, "Received kFin message." +
							" From " + packet.ipv4 + ":" + packet.port);
					
					Peer peer = PacketHelper.findPeer(mCurrentRoom, packet.ipv4, packet.port);
					
					if (peer.isConnecting()) {
						peer.setIsConnecting(false);
						for (GameSessionListener l : (Collection<GameSessionListener>) mCurrentRoom.mGameSession.getGameSessionListeners()) {
							l.onDisconnect(mCurrentRoom.mGameSession, peer);
						}
					}
					break;
				default:
					break;
			}
		
		} catch (Throwable e) {
			// Any failure while handling a peer datagram, including bad JSON or a missing field,
			// is logged here and not thrown back to the connection.
			PNLog.e(LogFilter.PAIRING, e);
		}
	}

	/**
	 * Handles the server's pair.delete. It finds the room peer whose public session ID equals
	 * "with" and drops it from the peer map, from membership and from heartbeat tracking.
	 */
	private void onReceivePairDeleteFromServer(JSONObject message) {

		// Remove peer from current room member list.
		final String WITH_SERVICE = "with";
		
		String opponentPublicId = message.optString(WITH_SERVICE, "");
		PNLog.d(LogFilter.UDP, "opponent Public Session ID : " + opponentPublicId);
		if (mCurrentRoom == null) {
			PNLog.w(LogFilter.UDP, "Available room has not existed in UDPController.");
			return;
		}
		String key = null;
		// Holds the room's monitor across the search and the removal, so code locking the same
		// room cannot change the peer map between them.
		synchronized (mCurrentRoom) {
			Set<String> peerAddresses = mCurrentRoom.getPeers().keySet();
			for (String peerAddress : peerAddresses) {
				Peer peer = mCurrentRoom.getPeers().get(peerAddress);
				String publicID = peer.getUser().publicSessionId;
				if (publicID.equals(opponentPublicId)) {
					key = peerAddress;
					break;
				}
			}
			
			// When no peer matches, the known public session IDs are logged and nothing is
			// removed.
			if (key == null) {
				PNLog.w(LogFilter.UDP, "Received Pair.Delete. But didn't find " + opponentPublicId);
				StringBuffer publicIds = new StringBuffer();
				Collection<Peer> peers = mCurrentRoom.getPeers().values();
				for (Peer otherPeer : peers) {
					String publicId = otherPeer.getUser().publicSessionId + ". ";
					publicIds.append(publicId);
				}
				PNLog.w(LogFilter.UDP, "has public session IDs " + publicIds.toString());
				return;
			}
			Peer removedPeer = mCurrentRoom.getPeers().get(key);
			PNLog.d(LogFilter.UDP, "Received Pair.Delete. " + opponentPublicId + ". So delete peer " + removedPeer.toString());
			mCurrentRoom.removePeers(key);
			mCurrentRoom.deleteMembership(removedPeer);
			clearPreviousTime(removedPeer);
		}
	}

	/**
	 * Reports a completed pairing with the named opponent by posting PairingResultRunnable to the
	 * main-looper handler.
	 */
	private void onReceivePairDoneFromServer(JSONObject message) {
		final String WITH_SERVICE = "with";
		String opponentPublicId = message.optString(WITH_SERVICE, "");
		PNLog.d(LogFilter.PAIRING, "opponent Public Session ID : " + opponentPublicId);
		
		mHandler.post(new PairingResultRunnable(this, opponentPublicId));
	}

	/**
	 * On pair.fail the pairing keyed by the "with" session ID is removed; PairingTimeoutRunnable
	 * is posted even when that field is missing.
	 */
	private void onReceivePairFailFromServer(JSONObject message) {
		PNLog.w(LogFilter.UDP, "Failed... " + message.toString());
		// Remove peer from pairing table
		try {
			String publicIDOfFailedPeer = message.getString("with");
			mCurrentRoom.removeFromPairingTable(publicIDOfFailedPeer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mHandler.post(new PairingTimeoutRunnable(this));
	}

	@Override
	public void onError(Exception e) {
		PNLog.i(LogFilter.PAIRING, "UDPController:onError");
		e.printStackTrace();
	}
	

	/**
	 * Stores the shared self peer and stamps its user with the current core session ID; the peer
	 * and its user must be non-null.
	 */
	public static void setSelfPeer(Peer selfPeer) {
		mSelfPeer = selfPeer;
		mSelfPeer.getUser().publicSessionId = GarbevanCore.getInstance().getSessionID();
	}

	/**
	 * Starts pairing with one peer. It needs a connection, a room and a listener, and otherwise
	 * logs each missing one and returns false. It must run on a thread with a Looper, because the
	 * no-argument Handler binds to the calling thread.
	 */
	private boolean startPairing(String privateSessionId, Peer peer) {

        PNLog.i(LogFilter.PAIRING, "UDPController:startPairing");

        boolean result = true;
        
        if (mUDPConnection == null || mCurrentRoom == null || mPairingListener == null) {
        	if (mUDPConnection == null) {
        		PNLog.e(LogFilter.PAIRING, "UDP connection is not available.");
        	}

        	if (mCurrentRoom == null) {
				PNLog.e(LogFilter.PAIRING, "Room instance is not setted.");
        	}

        	if (mPairingListener == null) {
        		PNLog.e(LogFilter.PAIRING, "Listener instance is not setted.");
        	}
        	
        	return false;
        }
        
        // If you don't receive any response for the period Timeout time, listener will notice the result. 
        mIsPairingTimeout = true;
        Handler handler = new Handler();
        // The timeout task runs PAIRING_TIMEOUT_TIME ms later on the calling thread's looper.
        handler.postDelayed(new PairingTimeoutTask(this), PAIRING_TIMEOUT_TIME);

    	// Add to pairing table.
		Pairing p = new Pairing();
		p.peer = peer;
		// Keyed by the peer's public session ID, which a later p2p.punch.start names in its
		// opponent "session" field.
		mCurrentRoom.putToPairingTable(p.peer.getUser().publicSessionId, p);
		PNLog.i(LogFilter.PAIRING, "startPairing : pairingTable put  key = " + p.peer.getUser().publicSessionId);
    	
    	// Send start pairing message to UDP server.
    	String messageToUDP = String.format("%s %s %s",PAIR_START, privateSessionId, p.peer.getUser().publicSessionId);
        // A server text command of the form "pair.start <private session> <peer public session>",
        // separated by single spaces.
        mUDPConnection.sendMessageToServer(messageToUDP);
        
        StringBuffer output = new StringBuffer();
        output.append("private session = " + privateSessionId);
        output.append(": public session = " + p.peer.getUser().publicSessionId);
        output.append(": address = " + p.peer.getAddress());
        output.append(": port = " + p.peer.getUdpPort());        
        PNLog.i(LogFilter.PAIRING, output.toString());
        
        return result;
	}
	
	/**
	 * Opens the path with a jab to the peer's endpoint. It then schedules the numbered punch
	 * requests after 2000 ms and the final report after 8 seconds, all on the given handler.
	 */
	private void startPunch(Pairing pairing, UDPConnection connection, Handler handler) {
        PNLog.i(LogFilter.PAIRING, "UDPController:startPunch");
        
        JSONObject jab = PacketHelper.createPairingMessage(P2P_PUNCH_JAB);
        try {
			jab.put("status", "ok");
		} catch (JSONException e) {
			PNLog.e(LogFilter.PAIRING, e);
		}
        String sendJab = jab.toString();
        
        PNLog.i(LogFilter.PAIRING, "jab = " + sendJab);
        
        connection.sendJab(PacketHelper.createUdpPacket(sendJab, pairing.peer.getAddress(), pairing.peer.getUdpPort()) );

        // Run sending P2P_PUNCH_REQUEST message program.
        Runnable runnable = new PunchMessageRunnable(this, pairing, connection, handler);
        handler.postDelayed(runnable, 2000);
        
        // Stop pairing process and report result to UDP Server.
        Runnable getReport = new ReportSendRunnable(this, pairing, connection, handler);
        // 8 seconds converts to 8000 ms; punch responses that arrive after the report has run are
        // not counted in it.
        long time = TimeUnit.MILLISECONDS.convert(8L, TimeUnit.SECONDS);
        handler.postDelayed(getReport, time);
    }
	
	/**
	 * Sends one punch request numbered count and records its send time under count, which the
	 * response handler uses to compute RTT. It then posts RetryPunchMessageRunnable with the same
	 * count and delay, after delay ms. A count of zero sends and schedules nothing.
	 */
	final void requestPunchMessage(Pairing pairing, UDPConnection connection, Handler handler, int count,
			int delay) {

		PNLog.d(LogFilter.PAIRING, pairing.toString() + " Counter:" + count + " Delay:" + delay);
		
		if (count != 0) {
			
			Peer peer = pairing.peer;
			
			JSONObject object = PacketHelper.createPairingMessage(P2P_PUNCH_REQUEST);
	
			try {
				object.put("number", count);
				object.put("status", "ok");
				// The send time is recorded before the packet goes out, so a reply finds it
				// however fast it arrives.
				pairing.peer.getReceivedPacketsForRtt().put(count , System.currentTimeMillis());
			} catch (JSONException e) {
				PNLog.e(LogFilter.PAIRING, e);
			}
			
			String message  = object.toString();
			PNLog.d(LogFilter.PAIRING, "" + message.toString());
			
			connection.sendDataToPeer(PacketHelper.createUdpPacket(message, peer.getAddress(), peer.getUdpPort()));

			Runnable r = new RetryPunchMessageRunnable(this, pairing, connection, handler, count, delay);
			handler.postDelayed(r,	delay);
		}
		
	}
	
	/**
	 * Ends a punch round: registers the peer in the room, averages the RTT samples and clock
	 * offsets, sends pair.report to the server and posts the result tasks.
	 */
	final void sendReportToUDPServer(Pairing pairing, UDPConnection connection, Handler handler) {

		PNLog.d(LogFilter.PAIRING, "Start. Pair:" + pairing.peer.toString());
		
		Peer peer = pairing.peer;
		
		// The peer is added under its address-plus-port key whatever the outcome, before the
		// status is known.
		mCurrentRoom.addPeers(peer.getAddress() + peer.getUdpPort(), peer);
		
		long rttValue = 0;

		// -1 marks that no punch response arrived. Otherwise the mean uses integer division; e.g.
		// samples 80 and 120 give 100 ms.
		if (peer.getSavedRtts().size() == 0) {
			rttValue = -1;
		}

		if (rttValue != -1) {
			// Calculate average RTT time of packet.
			for (long time : peer.getSavedRtts()) {
				rttValue += time;
			}
			rttValue = rttValue / peer.getSavedRtts().size();
		}
		
		// The clock offset is the integer mean of the offsets gathered from punch responses; with
		// none, subDeviceTime is left as it was.
		if (peer.getSavedNTPTimeStamps().size() != 0) {
			// Calculate average time stamp of peers.
			long sumTimeStamps = 0;
			for (Long timeStamp :  peer.getSavedNTPTimeStamps().values()) {
				sumTimeStamps += timeStamp;
			}
			peer.setSubDeviceTime(sumTimeStamps/peer.getSavedNTPTimeStamps().size());
		}
		// the connector counts in seconds
		peer.getReliableConnector().rtt = rttValue / 1000.0;
		// rto starts equal to the averaged RTT, e.g. 100 ms gives 0.1 s.
		peer.getReliableConnector().rto = rttValue / 1000.0;
		
		String session = pairing.pairingID;
		// "with" names the peer as address:port text.
		String with = String.format("%s:%d", pairing.peer.getAddress(), pairing.peer.getUdpPort());
		
		int rtt = 0;
		rtt = (int) rttValue;
		
		// Status is "ok" only when 0 <= rtt < mPermissibleSpeed. With a threshold of 500, an
		// average of 100 passes, while 500 or the no-response value -1 gives "ng".
		String status = "ok";
		
		// no punch response at all (rtt -1) is a failed pairing
		if (rtt >= 0 && rtt < mPermissibleSpeed)
			status = "ok";
		else
			status = "ng";

		JSONObject message = new JSONObject();
		try {
			message.put("status", status);
			message.put("with", with);
			// rtt is sent in seconds, e.g. 100 ms becomes 0.1, and count is the number of RTT
			// samples.
			message.put("rtt", (rtt * 1.0 / 1000));
			message.put("count", peer.getSavedRtts().size());

			message.put("pair", session);
			message.put("session", GarbevanController.getSessionID());
		} catch (JSONException e) {
			PNLog.e(LogFilter.PAIRING, e);
		}
		
		// Sent as "pair.report" followed by a space and the JSON text.
		String messageToSend = String.format("%s %s",PAIR_REPORT, message.toString());
		
		PNLog.i(LogFilter.PAIRING, "send report to server = " + messageToSend.toString());
		
		connection.sendMessageToServer(messageToSend.toString());
		
		// The listener gets the integer RTT in milliseconds, or -1 when no response arrived;
		// PairingFailureTask is queued after it only for "ng".
		handler.post(new PairingResultTask(this, pairing, rtt));

		if (status.equals("ng")) {
			Runnable r = new PairingFailureTask(this);
			handler.post(r);
		}
	}

	/**
	 * Stops heartbeat tracking for the peer by dropping its address-plus-port key; removing a
	 * missing key does nothing.
	 */
	public void clearPreviousTime(Peer peer) {
		PNLog.i(LogFilter.HEARTBEAT, "Start");
		mPreviousPongTime.remove(peer.getAddress() + peer.getUdpPort());
	}
	
	/**
	 * Starts tracking a peer. Seeding its last-seen time with now also lets onReceiveFromPeer
	 * refresh it, and PunchPingTask is then posted on mHandler with the same key.
	 */
	final void startPingRunnable(Peer peer, UDPConnection connection) {
		String key = peer.getAddress() + peer.getUdpPort();
		mPreviousPongTime.put(key, System.currentTimeMillis());
		
		PunchPingTask runnable = new PunchPingTask(this, key, peer, connection);

		mHandler.post(runnable);
	}
	
	/**
	 * Sets the room that the handlers here use for the pairing table and peers; null is accepted.
	 */
	public void setCurrentRoom(Room room) {
		PNLog.d(LogFilter.UDP, "setCurrentRoom. Start. " + (room == null ? "": room.toString()));
		mCurrentRoom = room;
	}
	
	/**
	 * @return Current room.
	 */
	public Room getCurrentRoom() {
		PNLog.d(LogFilter.UDP, "GetCurrentRoom. " + (mCurrentRoom == null ? "null": mCurrentRoom.toString()));
		return mCurrentRoom;
	}
	
	/**
	 * Synchronized on the controller, the same monitor PairingResultTask holds when it calls the
	 * listener.
	 */
	public synchronized void setPairingListener(PairingListener listener) {
		this.mPairingListener = listener;
	}
	
	//デリートの処理
	public void deletePairing(String privateID) {
        // Sends one pair.delete naming every pairing that got a server pair ID, e.g. "pair.delete
        // P A B". The collection from valuesPairingTable is cleared even when there is no
        // connection.
        PNLog.i(LogFilter.PAIRING, "UDPController:deletePairing");
        
        Collection<Pairing> pairingTable = mCurrentRoom.valuesPairingTable();
        
        if (mUDPConnection != null ) {

        	StringBuffer publicSessionIDList = new StringBuffer();
        	boolean publicSessionIDExist = false;
        	
        	for (Pairing pairing : pairingTable) {
        		
        		if (pairing.pairingID != null) {
            		publicSessionIDList.append(" " + pairing.pairingID);
            		publicSessionIDExist = true;
        		}
        	}
        	
        	if (publicSessionIDExist == true) {
        		
       			String message = String.format("%s %s%s", PAIR_DELETE, privateID, publicSessionIDList.toString());
        		mUDPConnection.sendMessageToServer(message);
        		// The same message is also handed to SendMessageToServerTask on mHandler 500 ms
        		// later.
        		mHandler.postDelayed(new SendMessageToServerTask(this, message), 500);
        	}
        }
        
        pairingTable.clear();
	}

	/**
	 * Clears the pairing table of GarbevanController's current room, then runs the private
	 * startPairing, which writes to mCurrentRoom, for each member except the current user. The
	 * result is false if any single start failed, but the remaining members are still tried. A
	 * null listener keeps the one already set.
	 */
	public boolean startPairing(PairingListener listener) {

		boolean result = true;
		
		if (listener != null) {
			setPairingListener(listener);
		}
		
		GarbevanController controller = GarbevanController.getInstance();
		
		Room currentRoom = controller.getCurrentRoom();
		currentRoom.clearPairingTable();
		
		PNLog.d(LogFilter.PAIRING, "StartPairing. Current Member num : " + currentRoom.getRoomMembers().size());
		for (Peer peer : currentRoom.getRoomMembers()) {
			PNLog.d(LogFilter.PAIRING, "StartPairing. Curent Member Id : " + peer.getUser().getUserId());
			if (controller.getCurrentUser().getUserId() == peer.getUser().getUserId())
				continue;
			if (!startPairing(GarbevanCore.getInstance().getSessionID(), peer))
				result = false;
		}
		return result;
	}
	
	/**
	 * Stops heartbeat tracking, drops the peer's membership and asks the game session to
	 * disconnect it; it always returns true.
	 */
	public boolean removePeer(Peer peer) {

		// Disconnect peer.
		clearPreviousTime(peer);
		
		mCurrentRoom.deleteMembership(peer);
		
		mCurrentRoom.mGameSession.disconnectPeer(peer);
		
		return true;
	}

}
