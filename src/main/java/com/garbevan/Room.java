/*
 * Holds one game room's server-side description, its members, the peers connected to it and a
 * table of pairings. Members arrive from server data through setRoomModel or the addMembershipFrom
 * methods, and each new user gets the next join number. Peers live in a separate insertion-ordered
 * map keyed by address and port. When deleteMembership drops a peer, it removes that peer from
 * both collections and from the packet firewall. It then makes the remaining peer with the lowest
 * join number the owner, and marks this side as owner when that peer is the local one.
 * dictionaryRepresentation and JsonRepresentation turn the room back into server-style data.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.MembershipModel;
import com.garbevan.api.networklmpl.http.models.RoomModel;
import com.garbevan.api.networklmpl.udp.GameSessionImpl;
import com.garbevan.api.networklmpl.udp.PacketFireWall;
import com.garbevan.api.networklmpl.udp.Pairing;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.api.util.JSONUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Room {
    /**
     * The session passed to the constructor, or a new GameSessionImpl; registerGameSessionListener
     * forwards to it.
     */
    public GameSession mGameSession;
    private String roomId;
    private String roomName;
    private Lobby lobby;
    private int minMemberNum;
    private int maxMemberNum;
    private int minVersion;
    private int maxVersion;
    private boolean isPublic;
    private boolean isOwner;
    private boolean isLocked;
    private String hostName;
    /**
     * Members in the order they were added, with at most one per user id; setRoomModel takes the
     * first one as host, and dictionaryRepresentation writes them in this order.
     */
    private List<Peer> mRoomMembers = new ArrayList<Peer>(0);
    /**
     * Connected peers keyed by string; deleteMembership removes the key made of the address
     * followed directly by the UDP port, so address "A" and port 5000 give "A5000". Insertion
     * order decides ties when a new owner is chosen.
     */
    private LinkedHashMap<String, Peer> mPeers = new LinkedHashMap<String, Peer>();
    /**
     * Raw map from string keys to Pairing objects, read back with a cast in getFromPairingTable.
     */
    private HashMap mPairingTable = new HashMap();

    private boolean isJoined;
    private int roomIdentifier;
    /**
     * Next join number to hand out; it starts at 0 and rises by one for each member added.
     */
    private int joinCount;
    private boolean cancelJoiningFlag;
    private boolean isNeedPairingReqest; // このルームに加わった場合に、ペアリングを実
                                         // 行するかしないかのフラグ
    private boolean isInGame; // 試合中か否かのフラグ
    private Map icmpTimes;

    private boolean isDisconnectDetectionNecessary;

    public Room() {
        PNLog.d(LogFilter.ROOM, "Create New Room.");
        factory(new GameSessionImpl());

    }

    public Room(GameSession gameSession) {
        PNLog.d(LogFilter.ROOM, "Create New Room.");
        factory(gameSession);
    }

    /**
     * Shared constructor setup; the version range starts fully open, from 0 to Integer.MAX_VALUE,
     * until setRoomModel overwrites it.
     */
    private void factory(GameSession gameSession) {
        mGameSession = gameSession;
        minVersion = 0;
        maxVersion = Integer.MAX_VALUE;
    }

    /**
     * Builds the map from dictionaryRepresentation and hands it to JSONUtil for conversion.
     */
    public JSONObject JsonRepresentation() {
        HashMap h = dictionaryRepresentation();
        return JSONUtil.hashToJson(h);
    }

    /**
     * Updates mRoomMembers using membership data from backend server
     * 
     * @param jsonArrayMembership
     *            List of Membership (membership data from backend server)
     */
    public void addMembershipFromList(List jsonArrayMembership) {

        // Each element must be a Membership, or the cast throws ClassCastException.
        for (int index=0; index<jsonArrayMembership.size(); index++) {
            Membership membership = (Membership)jsonArrayMembership.get(index);
            User u = membership.getUser();
            Peer peer = new Peer().setUser(u);
            peer.setAddress(membership.getIp());
            addMembershipFromPeer(peer);
        }
    }

    public void addMembershipFromModel(MembershipModel membership) {
        User user = new User();
        user.setPublicSessionId(membership.id);
        user.updateFieldsFromUserModel(membership.user);
        Peer peer = new Peer().setUser(user);
        peer.setAddress(membership.ip);
        addMembershipFromPeer(peer);
    }

    /**
     * Adds the peer only if no member has the same user id, compared with ==; a duplicate is
     * dropped and uses up no join number.
     */
    public void addMembershipFromPeer(Peer peer) {
        boolean hasPeer = false;
        for (Iterator i = mRoomMembers.iterator(); i.hasNext();) {
            Peer p = (Peer) i.next();
            if (p.getUser().getUserId() == peer.getUser().getUserId()) {
                hasPeer = true;
                break;
            }
        }
        if (!hasPeer) {
            mRoomMembers.add(peer);
            // 追加されたときにナンバーが振られる。最新のナンバーはjoinCount-1
            peer.setJoinedNumber(joinCount++);
        }
    }

    public void addPeers(String key, Peer peer) {
        PNLog.i(LogFilter.ROOM, "addPeers \"" + key + "\":{\"" + peer.toString() + "\"}");
        mPeers.put(key, peer);
    }

    public void clearPairingTable() {
        PNLog.d(LogFilter.ROOM, "Clear PairingTable");
        mPairingTable.clear();
    }

    public void clearPeers() {
        PNLog.i(LogFilter.ROOM, "ClearPeers " + mPeers);
        mPeers.clear();
    }

    public boolean containsKeyInPairingTable(String key) {
        return mPairingTable.containsKey(key);
    }

    public void deleteMembership(Peer peer) {
        PNLog.d(LogFilter.ROOM, "Start");
        PNLog.i(LogFilter.TCP, "-------------------remove------------------ " + peer.toString());
        // The key is built the same way as the keys in the peer map: address, then port.
        removePeers(peer.getAddress() + peer.getUdpPort());

        // Only the member-list removal holds the lock on this room; a member matches on both UDP
        // port and address, and only the first match is removed.
        synchronized (this) {
            // ピアをルームから削除する
            for (Iterator i = mRoomMembers.iterator(); i.hasNext();) {
                Peer p = (Peer) i.next();
                if (p.getUdpPort() == peer.getUdpPort()
                        && p.getAddress().equals(peer.getAddress())) {
                    i.remove();
                    break;
                }
            }
        }
        peer.setIsConnecting(false);

        // PacketFireWallから削除する。
        PacketFireWall.removeIPv4(peer.getAddress(), peer.getUdpPort());

        // 次の人物をオーナーにする
        Peer nextOwner = null;
        // Starts above any join number so the first peer always wins its comparison; the strict >
        // keeps the earlier peer in map order on a tie. Remaining peers numbered 4 and 2 give 2.
        int lastCount = Integer.MAX_VALUE;
        // The owner is chosen from the peer map, not the member list, so a member that is missing
        // from the peer map cannot become owner.
        for (Iterator i = getPeers().values().iterator(); i.hasNext();) {
            Peer p = (Peer) i.next();
            if (lastCount > p.getJoinedNumber()) {
                lastCount = p.getJoinedNumber();
                nextOwner = p;
            }
        }
        // With an empty peer map no owner is set and isOwner keeps its value; this method only
        // ever sets isOwner to true.
        if (nextOwner != null) {
            nextOwner.setIsOwer(true);
            // The local side becomes owner when the chosen peer has the same UDP port and address
            // as UDPController's self peer.
            if (nextOwner.getUdpPort() == UDPController.getSelfPeer().getUdpPort()
                    && nextOwner.getAddress().equals(
                            UDPController.getSelfPeer().getAddress())) {
                isOwner = true;
            }
        }

    }

    /**
     * Converts members of this room into corresponding hash map representation
     * 
     * @return HashMap
     */
    public HashMap dictionaryRepresentation() {
        HashMap dictionary = new HashMap();
        dictionary.put("id", this.roomId);
        dictionary.put("name", this.roomName);

        // Assign lobby_id
        Lobby l = this.lobby;
        // lobby_id is written only when a lobby is set; otherwise the key is absent.
        if (l != null) {
            int lid = l.getId();
            dictionary.put("lobby_id", lid);
        }

        dictionary.put("minVersion", minVersion);
        dictionary.put("maxVersion", maxVersion);
        dictionary.put("max_members", maxMemberNum);
        dictionary.put("is_public", isPublic);
        dictionary.put("is_locked", isLocked);

        ArrayList<HashMap<String, Object>> membersDictionary = new ArrayList<HashMap<String, Object>>();
        // Each entry carries the user's publicSessionId as "id" and the user's JSON as "user".
        for (int i = 0; i < mRoomMembers.size(); i++) {
            HashMap<String, Object> h = new HashMap<String, Object>();
            Peer peer = mRoomMembers.get(i);
            h.put("id", peer.getUser().publicSessionId);
            h.put("user", peer.getUser().toJSONObject());
            membersDictionary.add(h);
        }
        dictionary.put("memberships", membersDictionary);
        return dictionary;
    }

    public Pairing getFromPairingTable(String key) {
        return (Pairing) mPairingTable.get(key);
    }

    public String getHostName() {
        return hostName;
    }

    public Map getIcmpTimes() {
        return icmpTimes;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public Lobby getLobby() {
        return lobby;
    }

    public int getMaxMemberNum() {
        return maxMemberNum;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    /**
     * Getter for minimum number of members for this room
     * 
     * @return int
     */
    public int getMinMemberNum() {
        return minMemberNum;
    }

    public int getMinVersion() {
        return minVersion;
    }

    /**
     * Returns the internal map itself, so changes made by callers change this room's peers.
     */
    public LinkedHashMap<String, Peer> getPeers() {
        return mPeers;
    }

    
    public String getRoomId() {
        return roomId;
    }

    public int getRoomIdentifier() {
        return roomIdentifier;
    }

    /**
     * Getter for {@link #mRoomMembers}
     * 
     * @return List
     */
    public List<Peer> getRoomMembers() {
        // Returns the internal list itself, not a copy.
        return mRoomMembers;
    }

    public String getRoomName() {
        return roomName;
    }

    public boolean isCancelJoiningFlag() {
        return cancelJoiningFlag;
    }

    public boolean isDisconnectDetectionNecessary() {
        return isDisconnectDetectionNecessary;
    }

    public boolean isFullMember() {
        // Counts the peer map, not the member list; while maxMemberNum is still 0, any size, even
        // empty, counts as full.
        return getPeers().values().size() >= maxMemberNum;
    }

    public boolean isInGame() {
        return isInGame;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isNeedPairingReqest() {
        return isNeedPairingReqest;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean isPublished() {
        return isPublic;
    }

    public void putToPairingTable(String key, Pairing o) {
        PNLog.d(LogFilter.ROOM, "Put " + key + ":" + o + " to PairingTable.");
        mPairingTable.put(key, o);
    }

    public void registerGameSessionListener(String gsid, GameSessionListener gameSession) {
        mGameSession.registerGameSessionListener(gsid, gameSession);
    }

    public void removeFromPairingTable(String key) {
        PNLog.d(LogFilter.ROOM, "Remove " + key + " from PairingTable.");
        mPairingTable.remove(key);
    }

    public void removePeers(String key) {
        PNLog.i(LogFilter.ROOM, "removePeers \"" + key + "\"");
        mPeers.remove(key);
    }

    public void setCancelJoiningFlag(boolean cancelJoiningFlag) {
        this.cancelJoiningFlag = cancelJoiningFlag;
    }

    public void setDisconnectDetectionNecessary(boolean isDisconnectDetectionNecessary) {
        this.isDisconnectDetectionNecessary = isDisconnectDetectionNecessary;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setIcmpTimes(Map icmpTimes) {
        this.icmpTimes = icmpTimes;
    }

    public void setInGame(boolean isInGame) {
        this.isInGame = isInGame;
    }

    /**
     * The next member added gets this value as its join number.
     */
    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public void setJoined(boolean isJoined) {
        this.isJoined = isJoined;
    }

    public void setLobby(Lobby lobby) {
        this.lobby = lobby;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public Room setMaxMemberNum(int maxMemberNum) {
        this.maxMemberNum = maxMemberNum;
        return this;
    }

    public Room setMinMemberNum(int minMemberNum) {
        this.minMemberNum = minMemberNum;
        return this;
    }

    public void setNeedPairingReqest(boolean isNeedPairingReqest) {
        this.isNeedPairingReqest = isNeedPairingReqest;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setPublished(boolean isPublished) {
        this.isPublic = isPublished;
    }

    public Room setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public void setRoomIdentifier(int roomIdentifier) {
        this.roomIdentifier = roomIdentifier;
    }

    /**
     * Copies the server fields and then adds each membership; existing members are kept and
     * duplicate users are skipped, so calling this again only adds new users.
     */
    public void setRoomModel(RoomModel model) {
        setRoomId(model.id);
        setRoomName(model.name);
        setMaxMemberNum(model.max_members);
        setPublished(model.is_public);
        setNeedPairingReqest(model.is_pairing_requested);
        setLocked(model.is_locked);
        
        if ( model.memberships != null && model.memberships.size() > 0 ) {
            for ( MembershipModel membership : (List<MembershipModel>) model.memberships )
                addMembershipFromModel(membership);
        }

        // The host is the earliest-added member; with no members the host name becomes "".
        Peer host = (mRoomMembers.size() != 0) ? mRoomMembers.get(0) : null;
        setHostName( host != null ? host.getUser().getUsername() : "" );    
        minVersion = model.minVersion;
        maxVersion = model.maxVersion;
    }

    public Room setRoomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The lobby id is written as -1 when no lobby is set.
        buf.append(String.format(
                "\"ID\":\"%s\",\"Name\":\"%s\",\"Lobby\":\"%d\",\"minV\":\"%d\",\"maxV\":\"%d\",\"minNum\":\"%d\",\"maxNum\":\"%d\"",
                roomId, roomName, lobby == null ? -1 : lobby.getId(), minVersion, maxVersion,
                minMemberNum, maxMemberNum).toString());
        buf.append("\"Peer\":{");
        // Peer strings are appended in peer-map order with nothing between them.
        for (Iterator i = getPeers().values().iterator(); i.hasNext();) {
            Peer peer = (Peer) i.next();
            buf.append(peer.toString());
        }
        buf.append("}");
        return buf.toString();
    }

    /**
     * HashMap.values() is a live view, so later changes to the table show through it.
     */
    public Collection valuesPairingTable() {
        return mPairingTable.values();
    }
}
