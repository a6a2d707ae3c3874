/*
 * Holds the state of one match participant: user, owner flag, UDP address and port, rematch flags,
 * speed level and the data collected for round-trip and time sync. Every setter returns the same
 * Peer so calls can be chained. setMembershipModel copies server membership data into the address
 * and, for remote peers, into the user. Each Peer builds its own ReliableConnector at
 * construction, passing itself in, and the collections are handed out live rather than copied.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.MembershipModel;
import com.garbevan.api.networklmpl.udp.ReliableConnector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Peer implements Serializable{
	private static final long serialVersionUID = 1L;
	private int joinedNumber;
	private long subDeviceTime;
	private long packetTimeStamp;
	private User user;
	private boolean isOwner;
	private String address;
	private int udpPort;
	private boolean isConnecting;
	//UDP Connection
	private boolean isTryRematch;
	private boolean hasReceivedRematchMessage;
	private int speedLevel;
	/**
	 * Created during construction with this Peer, so no two peers share a connector unless
	 * setReliableConnector assigns one.
	 */
	private ReliableConnector reliableConnector = new ReliableConnector(this);
	//NTP
	private HashMap received_packets_for_rtt = new HashMap();
	private ArrayList<Long> saved_rtts = new ArrayList<Long>();
	private HashMap<Integer, Long> saved_NTPTimeStamps = new HashMap<Integer, Long>();
	/**
	 * A raw map filled by setSyncPackets with String keys and String values.
	 */
	private HashMap syncPackets = new HashMap();
	public Peer() {
	}
	public Peer setUser(User user) {
		this.user = user;
		return this;
	}
	public Peer setJoinedNumber(int number) {
		joinedNumber = number;
		return this;
	}
	public Peer setPacketTimeStamp(long timeStamp){
		packetTimeStamp = timeStamp;
		return this;
	}
	public Peer setSubDeviceTime(long subTime) {
		subDeviceTime = subTime;
		return this;
	}
	/**
	 * Sets isOwner, which toString renders as "Owner" or "Common".
	 */
	public Peer setIsOwer(boolean isOwner) {
		this.isOwner = isOwner;
		return this;
	}
	public Peer setAddress(String address) {
		this.address = address;
		return this;
	}
	public Peer setUdpPort(int port) {
		udpPort = port;
		return this;
	}
	public Peer setHasReceivedRematchMessage(boolean received) {
		hasReceivedRematchMessage = received;
		return this;
	}
	public Peer setIsTryRematch(boolean tryRematch) {
		isTryRematch = tryRematch;
		return this;
	}
	public Peer setSpeedLevel(int level) {
		speedLevel = level;
		return this;
	}
	public Peer setReliableConnector(ReliableConnector connector) {
		reliableConnector = connector;
		return this;
	}
	/**
	 * Recreates the map if it is null before storing; a repeated key overwrites the earlier value.
	 */
	public Peer setReceivedPacketsForRtt(Integer key,Long value) {
		if (received_packets_for_rtt==null) {
			received_packets_for_rtt = new HashMap();
		}
		received_packets_for_rtt.put(key, value);
		return this;
	}
	/**
	 * Each call appends another value, so the list keeps growing instead of holding a single RTT.
	 */
	public Peer setSavedRtts(long value) {
		saved_rtts.add(value);
		return this;
	}
	/**
	 * Stores one timestamp per key, recreating the map first if it is null; the latest value for a
	 * key wins.
	 */
	public Peer setSavedNTTPTimeStamps(Integer key,long value) {
		if(saved_NTPTimeStamps == null) {
			saved_NTPTimeStamps = new HashMap();
		}
		saved_NTPTimeStamps.put(key, value);
		return this;
	}
	public Peer setSyncPackets(String key,String value) {
		if(syncPackets == null) {
			syncPackets = new HashMap();
		}
		syncPackets.put(key, value);
		return this;
	}
	public Peer setIsConnecting(boolean condition) {
		isConnecting = condition;
		return this;
	}
	/**
	 * The getters return the fields themselves, so callers that change the returned collections
	 * change this Peer.
	 */
	public HashMap getSyncPackets() {
		return syncPackets;
	}
	public HashMap<Integer, Long> getSavedNTPTimeStamps() {
		return saved_NTPTimeStamps;
	}
	public long getPacketTimeStamp() {
		return packetTimeStamp;
	}
	public User getUser() {
		return user;
	}
	public int getJoinedNumber() {
		return joinedNumber;
	}
	public long getSubDeviceTime() {
		return subDeviceTime;
	}
	public boolean isOwner() {
		return isOwner;
	}
	public String getAddress() {
		return address;
	}
	public int getUdpPort() {
		return udpPort;
	}
	public boolean isConnecting() {
		return isConnecting;
	}
	public boolean hasReceivedRematchMessage() {
		return hasReceivedRematchMessage;
	}
	public boolean isTryRematch() {
		return isTryRematch;
	}
	public int getSpeedLevel() {
		return speedLevel;
	}
	public ReliableConnector getReliableConnector() {
		return reliableConnector;
	}
	public HashMap getReceivedPacketsForRtt() {
		return received_packets_for_rtt;
	}
	public ArrayList<Long> getSavedRtts() {
		return saved_rtts;
	}
	public void setMembershipModel(MembershipModel membershipModel) {
		// The address always comes from the membership. User fields are refreshed only when this
		// peer's user is a different object from the controller's current user, so the local user
		// is left alone.
		this.address = membershipModel.ip;
		if(user != GarbevanController.getInstance().getCurrentUser()) {
			user.setPublicSessionId(membershipModel.id);
			user.updateFieldsFromUserModel(membershipModel.user);
		}
	}
	public String toString() {
		// Builds a quoted key-value fragment without braces. For example, address "h", port 5000
		// and owner give "Address":"h:5000","Type":"Owner","User":"..." with the user's own text.
		String str = String.format(
		"\"Address\":\"%s:%s\"," +
		"\"Type\":\"%s\"," +
		"\"User\":\"%s\"",
		address,
		udpPort,
		isOwner?"Owner":"Common",
		user.toString()
		);
		return str.toString();
	}
}
