/*
 * Runs a UDP game session over the current room's peer map. Incoming datagrams from registered
 * peers that are still connecting are split into reliable packets and routed either to that peer's
 * reliable connector, with the shared MatchSyncHandler, or out to every registered
 * GameSessionListener. Outgoing data goes per peer, through its reliable connector or the shared
 * UDPConnection. The peer map is never stored here: every access goes through the current Room. A
 * rematch round is opened by waitForRematch, and votes from sendRematchRequest and
 * onReceivedRematchPacket each call checkResult, which acts once every snapshotted peer has voted.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;

import com.garbevan.GameSession;
import com.garbevan.GameSessionListener;
import com.garbevan.GameSet;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.Session.ConnectionType;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.api.util.JSONUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSessionImpl extends GameSession {
	/**
	 * マッチ中の他のピアからの同期メッセージ到着確認用のタイムアウト時間
	 */
	final int SYNC_TIME_OUT = 13 * 1000;
	/**
	 * Delays in milliseconds, written as seconds times 1000 like the sync timeout above.
	 */
	final int CALL_ONSTART_DELAY = 1 * 1000;
	final int SEND_SYNC_END_DELAY = 4 * 1000;

	boolean 			mIsRestart;
	boolean 			mSyncProcStarted = false;
	/**
	 * Set through setRematchListener; receives the dialog, leave, result, member-list, unlock and
	 * start events of the rematch flow.
	 */
	public RematchListener mRematchListener;

	/**
	 * One handler per session, shared by all peers: it is installed on a peer's reliable connector
	 * on each reliable receipt and passed to MatchSyncHandler.startSync when the session starts.
	 */
	private MatchSyncHandler mRCListener;

	private UDPConnection mUDPConnection;

	/**
	 * Base for getElapsedTimeMillis; while it stays 0 the elapsed time equals the current
	 * wall-clock milliseconds.
	 */
	long mMatchStartTime = 0;

	int			mRoomPeersNum;

	/**
	 * Listeners keyed by a caller-chosen id; registering the same id again replaces the earlier
	 * listener, so each id gets one callback per event.
	 */
	HashMap 			mGameSessionListeners;
	/**
	 * Alias of this, passed as the session argument of listener callbacks.
	 */
	GameSession 		mGameSession = this;
	Handler				mHandler;
	int mReceivedSyncEndCount;
	int mReceivedSyncDoneCount;
	int mReceivedSyncDoneInitialValue;
	/**
	 * Peers that sent p2p.rematch.sync, keyed by address plus port, so a repeated sync from one
	 * peer counts once.
	 */
	public HashMap 		mRematchTable;

	/**
	 * 再戦処理の際に、他のクライアントの状態リストの取得元ユーザとなったことがあるかを判断するトランザクションカウンタ。（最低限のセーフティチェック）
	 */
	private int 		mRematchCheckTransactionCounter;

	/**
	 * Set by waitForRematch and cleared by checkResult once all votes are in, so a round's outcome
	 * is acted on once.
	 */
	private boolean 	mIsVotingTimeoutCheckNecessary;

	/**
	 * Shallow copy of the room's peer map taken in waitForRematch; checkResult counts votes over
	 * these entries, not the live map that NO votes shrink.
	 */
	private HashMap 	mCachedPeersForRematch;

	/**
	 * コンストラクタ
	 */
	public GameSessionImpl () {
		mGameSessionListeners = new HashMap();
		mRCListener = new MatchSyncHandler(this, (byte) 0);
	}

	/**
	 * 全てのGameSessionListenerにCloseイベントを通知します
	 * 
	 */
	private void callCloseGameSessionListener() {
		// 1.Closeイベントを通知する
		{
			// HashMap allows null values, so null listeners are skipped rather than called.
			Collection col = mGameSessionListeners.values();
			Iterator itr = col.iterator();
			while (itr.hasNext()) {
				GameSessionListener listener = (GameSessionListener)itr.next();
				if (listener != null) 
					listener.onGameSessionClosed();
			}
		}
	}

	final void callGameSessionListenerOnAvailable(GameSession session) {
		for(GameSessionListener gameSessionListener : (Collection<GameSessionListener>) getGameSessionListeners()){
			gameSessionListener.onAvailable(session);
		}
	}

	final void callGameSessionListenerOnRestart( GameSession session ){
		for(GameSessionListener gameSessionListener : (Collection<GameSessionListener>) getGameSessionListeners() ){
			gameSessionListener.onRestart( session);
		}
	}

	final void callGameSessionListenerOnStart(GameSession session) {
		for(GameSessionListener gameSessionListener : (Collection<GameSessionListener>) getGameSessionListeners()){
			gameSessionListener.onStart(session);
		}
	}

	/**
	 * 遅延させてonStartのコールバックを呼びます
	 * 
	 */
	final void callGameSessionListenerStartDelayed(GameSession session, long delay){
		// Runs GameSessionStartTask after delay milliseconds on mHandler's looper, so mHandler has
		// to be set before this is called.
		mHandler.postDelayed(new GameSessionStartTask(this, session), delay);
	}

	private void callMatchFinishListener(GameSet gameSet){
		Collection col = mGameSessionListeners.values();
		Iterator itr = col.iterator();
		while (itr.hasNext()) {
			GameSessionListener listener = (GameSessionListener)itr.next();
			if (listener != null) 
				listener.onMatchFinished(gameSet);
		}
	}

	/**
	 * 切断されたピアを全てのGameSessionListenerに通知します
	 * 
	 */
	private void callOnDisconnectListener(Peer peer){
		Collection col = mGameSessionListeners.values();
		Iterator itr = col.iterator();
		while (itr.hasNext()) {
			GameSessionListener listener = (GameSessionListener)itr.next();
			if (listener != null) 
				listener.onDisconnect(mGameSession, peer);
		}
	}

	/**
	 * 全てのクライアントから再戦応答が揃っていれば、再戦するかどうかを決定する
	 * 
	 * @param transactionCounter 判定対象のトランザクションカウンタ
	 */
	private void checkResult(int transactionCounter) {
		// Does nothing unless the counter matches the current one, a voting round is open and
		// waitForRematch has taken a snapshot.
		if (transactionCounter == mRematchCheckTransactionCounter && mIsVotingTimeoutCheckNecessary && mCachedPeersForRematch != null) {
			// 1.全てのクライアントから状態リストを受け取れた場合、次のステップに移る
			int receivedRematchMessageCount = 0;
			Collection col = mCachedPeersForRematch.values();
			Iterator itr = col.iterator();
			while (itr.hasNext()) {
				Peer p = (Peer)itr.next();
				if (p.hasReceivedRematchMessage())
					receivedRematchMessageCount ++;
			}
			// Example: with three snapshotted peers and two votes in, 2 != 3, so it returns and
			// the next vote calls it again.
			if (receivedRematchMessageCount != mCachedPeersForRematch.size())
				return; // 全てのクライアントから状態リストを受け取れなかった場合、後続の処理を継続しない

			// 見張りのタイムアウトチェックを止める
			mIsVotingTimeoutCheckNecessary = false;

			// 2.自分含め、誰かの状態リストにtrueが混ざっていれば再戦する
			int rematchableUserCount = 0;
			// Second pass over the snapshot counts YES votes; for the rest it checks the live map
			// to spot peers that have left.
			itr = col.iterator();
			while (itr.hasNext()) {
				Peer peer = (Peer)itr.next();

				if (peer.isTryRematch())	// trueが混ざっていれば即再戦
				{
					rematchableUserCount ++;
					continue;
				}
				// A NO voter handled in onReceivedRematchPacket is already out of the live map and
				// marked not connecting, so it skips the branch below.
				Peer peerData = (Peer)getPeersMap().get(peer.getAddress() + peer.getUdpPort());    // 自身が持っているpeersリストの参照を取得
				
				if(peerData == null && peer.isConnecting()) // 途中で抜けて、もうこのルームにいないPeerの場合は通知
				{
					if (peer.getAddress() == null)
						getPeersMap().remove( peer.getAddress() + peer.getUdpPort() );
					
					if( mRematchListener != null )
						mRematchListener.onLeaveUser( peer.getUser() );
					
					for(GameSessionListener listener : (Collection<GameSessionListener>) mGameSessionListeners.values() ){
						if (listener != null) 
							listener.onDisconnect( mGameSession, peer);
					}

					peer.setIsConnecting( false );	// ここの判定に入ってきたPeerが複数名出て、そいつらからrematchyrムーディンゲストが届いた場合、複数回応答がかえって二回呼ばれるのを防ぐ
					PNLog.i( LogFilter.GAME_SESSION, "-------------------remove------------------" );
					PNLog.i( LogFilter.GAME_SESSION, peer.getUser().getUsername() + " was deleted." );
				}
			}
			
			
			//joinNumberでソートする
			Collection pks = getPeersMap().values();
			// Sorted copy of the live map, so peers removed after voting NO are absent from the
			// list given to the listener.
			List peerList = new ArrayList(pks);
			Collections.sort(peerList, new PeerJoinedNumberComparator(this));
			
			//オーナー再決定
			Room curRoom = GarbevanController.getInstance().getCurrentRoom();
			Peer self = UDPController.getSelfPeer();
			Iterator ppItr = peerList.iterator();
			while(ppItr.hasNext())
			{
				Peer p = (Peer)ppItr.next();
				// The first member in join order who voted YES owns the rematch; self owns it only
				// when that is self.
				if( p.isTryRematch() )
				{
					// Self is matched by address and port; if no remaining peer voted YES, the
					// loop ends without changing ownership.
					curRoom.setOwner( self.getAddress().equals(p.getAddress()) && self.getUdpPort() == p.getUdpPort() );
					break;
				}
			}
			
			if( mRematchListener != null ) {
				mRematchListener.onDecidedRematchResult( peerList );
			}
			
			// 3.望んだ人数が集った場合は再戦開始、不足している場合はロビー通信開始
			if (curRoom.getMaxMemberNum() != rematchableUserCount) {
				// 不足
				// ・参加ユーザの一覧を通知
				// ・自分がownerの時Unlockを通知
				List memberList = new ArrayList();
				// Example: in a four-seat room where three voted YES, 3 != 4, so the joined users
				// are listed and an owner unlocks the room instead of restarting.
				ppItr = peerList.iterator();
				while(ppItr.hasNext()) {
					Peer p = (Peer)ppItr.next();
					memberList.add(p.getUser());
				}
				if( mRematchListener != null )
					mRematchListener.onUpdateJoinedUsers( memberList );

				if( curRoom.isOwner() )
				{
					if( mRematchListener != null )
						mRematchListener.onUnlock();
				}
			} else {
				// 自分がownerの場合はここで再戦を開始
				if ( curRoom.isOwner() ){
					// Reached when every seat voted YES; only the owner chosen just above starts
					// the rematch.
					mRematchListener.onRematchStart();
				}
			}

			// フラグクリア
			itr = getPeersMap().values().iterator();
			while (itr.hasNext()) {
				Peer peer = (Peer)itr.next();
				peer.setIsTryRematch(false);
				peer.setHasReceivedRematchMessage(false);
			}
		}
	}

	//自分以外のコネクション設定されたPeerリストを取得
	final Collection getAvailablePeers(){
		// Self is excluded by reference identity here, while send compares address and port.
		Collection result = new ArrayList();

		Peer self = UDPController.getSelfPeer();
		Collection peers = getPeersMap().values();
		Iterator itr = peers.iterator();
		while(itr.hasNext()){
			Peer peer = (Peer)itr.next();
			if(peer != self && peer.isConnecting()){
				result.add(peer);
			}
		}

		return result;
	}

	//オーナーかそうじゃないかを調べて、ホストpeerを返す
	final Peer getHostPeer( Collection peers ){
		// Returns the first owner in iteration order, or null when none is marked owner or the
		// collection is empty.
		Iterator itr = peers.iterator();
		while( itr.hasNext() ) {
			Peer peer = (Peer)itr.next();
			if( peer.isOwner() ) return peer;
		}
		return null;
	}

	/**
	 * 現在のルームのpeersを取得してかえす
	 * 
	 */
	private LinkedHashMap getPeersMap(){
		// Read on every call, so the peer map always belongs to whichever room is current.
		Room room = GarbevanController.getInstance().getCurrentRoom();
		return room.getPeers();
	}

	/**
	 * 再戦を行う際に各クライアントから受信した再戦リクエストのパケットを処理する
	 * 
	 * @param peerInfo 送信元のピア
	 * @param rp 受信したパケット
	 */
	final void onReceivedRematchPacket( Peer peerInfo, ReliablePacket rp ) {
		JSONObject jo = null;
		try {
			// The payload is parsed as JSON from bytes decoded with the platform default charset.
			jo = new JSONObject(new String(rp.data));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A missing do field yields an empty string, which matches neither branch, so the packet
		// is ignored.
		String data = jo.optString("do", "");

		if( data.equals("p2p.rematch.sync"))      // リーダーからの同期の合図を受信した場合
		{
			mRematchTable.put(peerInfo.getAddress() + peerInfo.getUdpPort(), peerInfo);   // 送信元のピアを再戦テーブルに登録する
			
			// Example: in a four-seat room the dialog appears once the third distinct other peer
			// has sent its sync.
			Room room = GarbevanController.getInstance().getCurrentRoom();
			
			if( mRematchTable.size() == room.getMaxMemberNum() - 1 )	// ルーム内の全てのクライアントから受信したかを確認
			{
				if( mRematchListener != null )
					mRematchListener.onShowRematchDialog();		// 他のPeerと接続が完了したのでダイアログを出して再戦するかどうか問う
			}
		}
		else if( data.equals("p2p.rematch.request"))     // データの受信元ピア内部にあるフラグを設定する、受信元ピアが再戦するかどうかの1，0を設定
		{
			// 再戦するかどうかを判別
			boolean tryRematch = false;			// デフォルトとしては再戦しないものとして設定しておく
			// A missing is_continue counts as NO, so the sender is removed just as on an explicit
			// refusal.
			String rematchOrNotString = jo.optString("is_continue", "NO");

			if( rematchOrNotString.equals("YES") )
				tryRematch = true;

			// The live entry carries the vote; the snapshot is a shallow copy holding the same
			// Peer objects, so checkResult sees it there.
			Peer tryRematchPeer = (Peer)getPeersMap().get( peerInfo.getAddress() + peerInfo.getUdpPort() );
			tryRematchPeer.setIsTryRematch( tryRematch );	// 再戦するかどうかを各クライアントに設定する
			tryRematchPeer.setHasReceivedRematchMessage(true);

			if( tryRematch == false )
			{
				// remove from Peers
				getPeersMap().remove( 
						peerInfo.getAddress() + peerInfo.getUdpPort() );

				// notify
				if( mRematchListener != null )
					mRematchListener.onLeaveUser( tryRematchPeer.getUser() );

				for(GameSessionListener listener : (Collection<GameSessionListener>) mGameSessionListeners.values() ){
					if (listener != null) 
						listener.onDisconnect( mGameSession, tryRematchPeer);
				}

				tryRematchPeer.setIsConnecting( false );	// ここの判定に入ってきたPeerが複数名出て、そいつらからrematchyrムーディンゲストが届いた場合、複数回応答がかえって二回呼ばれるのを防ぐ
				// NO voters still count toward the round, so their vote can be the one that
				// completes it.
				checkResult(mRematchCheckTransactionCounter);
				return;
			}
			// the last vote to arrive decides, whether it is one's own or a peer's
			checkResult(mRematchCheckTransactionCounter);
		}
	}

	/**
	 * 指定したピアに対してリライアブル通信でデータを送信する
	 * 
	 */
	private void sendReliable(byte []data, Peer targetPeer) {

		// The packet is built with a fixed type and queued on the target's own reliable connector
		// rather than sent on mUDPConnection directly.
		String targetAddress = targetPeer.getAddress();
		int port = targetPeer.getUdpPort();
		ReliablePacket data_r_packet = new ReliablePacket();
		data_r_packet.address = targetAddress;
		data_r_packet.port = port;
		data_r_packet.data = data;
		data_r_packet.type = 16908545;

		targetPeer.getReliableConnector().send(data_r_packet);
	}

	/**
	 * 指定したピアに対してアンリライアブル通信でデータを送信する
	 * 
	 */
	private void sendUnreloable(byte[] data, Peer targetPeer) {
		// Goes straight through the shared UDPConnection with a fixed type, so onAvailable must
		// have supplied it first.
		UDPPacket data_r_packet = PacketHelper.createUdpPacket( data, targetPeer.getAddress(), targetPeer.getUdpPort(), 33685761 );
		
		mUDPConnection.sendDataToPeer( data_r_packet );
	}

	final void startSyncTimeOutCounter(Handler handler, long time) {
		// Schedules MatchSyncTimeoutTask on the caller's handler after time milliseconds; mHandler
		// is not involved.
		handler.postDelayed(new MatchSyncTimeoutTask(this), time);
	}

	/**
	 * 通信をクローズするために、全てのコネクタを停止します
	 * 
	 */
	private void stopAllReliableConnectors() {
		// Only connectors of peers still marked connecting are stopped.
		Iterator itr = getPeers().iterator();

		while (itr.hasNext()) {
			Peer p = (Peer)itr.next();
			if(p.isConnecting())
				p.getReliableConnector().stopLoop();
		}
	}

	/**
	 * 指定したピアに接続するために用いるコネクタを停止します
	 * 
	 */
	private void stopReliableConnector(Peer removePeer) {
		Iterator itr = getPeers().iterator();

		while (itr.hasNext()) {
			Peer peer = (Peer)itr.next();
			// Matches on address only, so the first connecting peer sharing removePeer's address
			// has its connector stopped, then the loop ends.
			if(removePeer.getAddress().equals(peer.getAddress()) == false ||
					peer.isConnecting() == false)
				continue;

			PNLog.d(LogFilter.GAME_SESSION, "stopReliableConnector. " + removePeer.toString());
			peer.getReliableConnector().stopLoop();
			break;
		}
	}

	// ------------------------------------------------------------
	//	GameSession methods
	// ------------------------------------------------------------

	@Override
	public void closeGameSession() {
		PNLog.i(LogFilter.GAME_SESSION, "endMatch.");
		// Heartbeats stop first, then the connectors, and listeners hear of the close last.
		UDPController.forbidHeartBeat();
		stopAllReliableConnectors();
		// 全てのGameSessionListenerにCloseを通知
		callCloseGameSessionListener();
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void disconnectPeer(Peer removePeer) {
		PNLog.i(LogFilter.GAME_SESSION, "Disconnect [" + removePeer.toString() + "]");
		stopReliableConnector(removePeer);

		// Listeners are told of the disconnect even when no connecting peer matched the address.
		callOnDisconnectListener( removePeer );
	}

	@Override
	public boolean dissconnectGameSession()
	{
		PNLog.d(LogFilter.GAME_SESSION, "Start");
		GarbevanController ctrl = GarbevanController.getInstance();
		int uid = ctrl.getCurrentUser().getUserId();
		
		UDPController.forbidHeartBeat();

		UDPController control = ctrl.getUDPController();
		// Iterates a fresh list from getPeers, so removals made through removePeer do not disturb
		// this loop; the current user's own peer is kept.
		for (Iterator iterator = getPeers().iterator(); iterator.hasNext();) {
			Peer p = (Peer) iterator.next();
			if(p.getUser().getUserId() != uid)
			{
				PNLog.i(LogFilter.GAME_SESSION, "Dissconnect Game Session. Address is " + p.getAddress());
				control.removePeer(p);
			}
		}
		
		return true;
	}

	@Override
	public void finishMatch(GameSet gameSet) {
		if (gameSet == null) {
			throw new IllegalArgumentException("Invalid argument. gameSet is null.");
		}

		PNLog.i(LogFilter.GAME_SESSION, "finishMatchWithResult. " + gameSet.toString());

		callMatchFinishListener(gameSet);
	}

	@Override
	public long getElapsedTimeMillis() {
		return (System.currentTimeMillis() - mMatchStartTime);
	}

	@Override
	public Collection getGameSessionListeners() {
		// Returns the live values view, so it reflects later register and remove calls.
		return mGameSessionListeners.values();
	}

	@Override
	public int getLobbyId() {
		int result = -1;
		// Yields -1 when there is no controller instance or no current lobby.
		if(GarbevanController.getInstance() != null && GarbevanController.getInstance().getCurrentLobby() != null){
			result = GarbevanController.getInstance().getCurrentLobby().getId();
		}
		return result;
	}

	@Override
	public List getPeers() {	// 自分を含む全てのPeersを出す
		// A fresh list that includes self, in the map's insertion order; changing it leaves the
		// room untouched.
		List peers = new ArrayList(getPeersMap().size());
		Collection peerCollection = getPeersMap().values();
		Iterator itr = peerCollection.iterator();
		while(itr.hasNext())
		{
			Peer peer = (Peer)itr.next();
			peers.add(peer);
		}
		return peers;
	}

	@Override
	public int getRematchTableSize() {
		return mRematchTable.size();
	}

	@Override
	public boolean isInternetMatch() {
		return true;
	}

	@Override
	public void onAvailable(UDPConnection connection) {
		this.mUDPConnection = connection;
	}

	@Override
	public void onError(Exception e) {
		PNLog.e(LogFilter.GAME_SESSION, e);
	}

	@Override
	public void onReceiveFromPeer(UDPPacket result, UDPConnection connection) {
		PNLog.d(LogFilter.GAME_SESSION, "Start.");
		try { 
			// The sender's address string followed by its port forms the key, the same scheme used
			// by the room's peer map.
			String key =  result.ipv4 + result.port;

			Peer peer = (Peer)getPeersMap().get(key);

			if(peer == null){
				// 登録していないピアからのパケットは破棄
				PNLog.w(LogFilter.UDP, "Invalid packet from unregistered peer. key is " + key);
				return;
			}
			else if(peer.isConnecting() == false)
			{
				// onDisconnected後のパケットは無視
				PNLog.w(LogFilter.UDP, "Invalid packet from already disconnected peer. " + peer.toString());
				return;
			}
			// One datagram can carry several reliable packets, each dispatched on its own.
			ReliablePacket[] rpArray = ReliablePacket.deserializePackets(result.data, result.length);

			for (int n = 0; n < rpArray.length; n++)
			{
				// Routing reads bytes 3, 2 and 0 of the type word through extractByte; dataType
				// plays no part in the dispatch.
				int destID = ReliablePacket.extractByte(rpArray[n].type, 3);
				int sourceID = ReliablePacket.extractByte(rpArray[n].type, 2);
				int dataType = rpArray[n].type;
				int typeTag = ReliablePacket.extractByte(rpArray[n].type, 0);

				if(destID == 16777216)
				{
					PNLog.d(LogFilter.GAME_SESSION, "Get Reliable Data.");
					// The shared sync handler is set before recv, so it is in place for whichever
					// peer sent the data.
					peer.getReliableConnector().setListener(mRCListener);

					peer.getReliableConnector().recv(typeTag, rpArray[n], peer);
				}
				else if(destID == 33554432 && sourceID == 131072 && typeTag == 1){
					PNLog.d(LogFilter.GAME_SESSION, "Get Unreliable Data.");
					Collection listeners = mGameSessionListeners.values();
					Iterator ite = listeners.iterator();
					while(ite.hasNext()){
						GameSessionListener listener = (GameSessionListener)ite.next();
						listener.onReceive(mGameSession, rpArray[n].data, peer);
					}
				}
			}
		} catch (Throwable e) {
			PNLog.e(LogFilter.GAME_SESSION, e);
		}
	}

	@Override
	public void onReceiveFromServer(UDPPacket result, UDPConnection connection) {
		PNLog.i(LogFilter.GAME_SESSION, "onReceiveFromServer(UDPPacket packet, UDPConnection connection)");
	}

	@Override
	public List peerList() {
		Collection pks = getPeersMap().values();
		List pl = new ArrayList(pks);
		// Sorted with PeerJoinedNumberOrderComparator, a different comparator from the one
		// checkResult uses.
		Collections.sort(pl, new PeerJoinedNumberOrderComparator(this));
		
		return pl;
	}

	@Override
	public void registerGameSessionListener(String id, GameSessionListener listener) {
		mGameSessionListeners.put(id, listener);
	}

	@Override
	public void removeAllListener() {
		mGameSessionListeners.clear();
	}

	@Override
	public void removeListener(String key) {
		mGameSessionListeners.remove(key);
	}

	/**
	 * 指定ピアへメッセージを送信します
	 * 
	 */
	@Override
	public boolean send(byte[] data, ConnectionType type) {
		// Stays false when data is null or self is the only peer; otherwise true once any
		// sendWithType call reports success.
		boolean isSuccess = false;
		if (data != null) {
			Peer self = UDPController.getSelfPeer();
			Iterator itr = getPeers().iterator();
			while (itr.hasNext()) {
				Peer peer = (Peer)itr.next();
				// Skips self, recognised by matching both port and address.
				if(self.getUdpPort() == peer.getUdpPort() && self.getAddress().equals(peer.getAddress())){
					// 自分宛の場合、送信しない
					continue;
				}
				isSuccess |= sendWithType(data, peer, type);
			} 
		} else {
			PNLog.e(LogFilter.NETWORK_MATCH, "Data is invalid.");
		}

		return(isSuccess);
	}

	/**
	 * 指定ピア群へメッセージを送信します。
	 * 
	 */
	@Override
	public boolean send(byte[] data, Collection targetPeer, ConnectionType type) {
		// A null target collection is logged with the same message as null data, and the call
		// returns false.
		boolean isSuccess = false;
		if (data != null) {
			if(targetPeer != null){
				Peer self = UDPController.getSelfPeer();
				Iterator itr = targetPeer.iterator();
				while (itr.hasNext()) {
					Peer peer = (Peer)itr.next();
					if(self.getUdpPort() == peer.getUdpPort() && self.getAddress().equals(peer.getAddress())){
						// 自分宛の場合、送信しない
						continue;
					}
					isSuccess |= sendWithType(data, peer, type);
				} 
			} else {
				PNLog.e(LogFilter.NETWORK_MATCH, "Data is invalid.");
			}
		} else {
			PNLog.e(LogFilter.NETWORK_MATCH, "Data is invalid.");
		}

		return isSuccess;
	}

	/**
	 * 再戦要求のデータを作成し、対戦相手に対して送信を行う
	 * 
	 * @param isRematch
	 */
	@Override
	public void sendRematchRequest(boolean isRematch) {
		// DOパケットの組み立て
		JSONObject jo = null;

		try {
			jo = JSONUtil.buildDoJSONObject("p2p.rematch.request");

			if( isRematch == true)
				jo.put("is_continue", "YES");
			else
				jo.put("is_continue", "NO");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Peer self = UDPController.getSelfPeer();
		// Encoded with the platform default charset, matching how onReceivedRematchPacket decodes
		// it.
		byte[] data = jo.toString().getBytes();

		Collection values = getPeersMap().values();
		Iterator itr = values.iterator();
		while(itr.hasNext() ) {
			Peer peer = (Peer)itr.next();
			// Self is skipped by user id here, whereas send compares address and port.
			if (peer.getUser().getUserId() == self.getUser().getUserId())

				continue;	// 自分自身へ要求を送る必要はないのでスキップ

			if(peer.isConnecting()){
				// 各ピアに同期要求を送信する
				final ReliablePacket rp = PacketHelper.createReliablePacket(data, peer.getAddress(), peer.getUdpPort());
				peer.getReliableConnector().send(rp);
			}
		}
		// Self's vote is recorded after sending and then checked, so if every peer vote has
		// already arrived, this call completes the round locally.
		self.setIsTryRematch(isRematch);	// 自分が再戦するかどうかを自分のフラグに記録する
		self.setHasReceivedRematchMessage(true);

		checkResult(mRematchCheckTransactionCounter);
	}

	public boolean sendWithType(byte[] data, Peer peer, ConnectionType type) {
		PNLog.i(LogFilter.GAME_SESSION, "send(byte[] data, Peer target, int type)");

		boolean isSuccess = true;
		// Types other than Reliable and Unreliable send nothing and return false.
		switch (type) {
		case Reliable:
			sendReliable(data, peer);
			break;
		case Unreliable:
			sendUnreloable(data, peer);
			break;
		default:
			isSuccess = false;
			break;
		}
		return(isSuccess);
	}

	@Override
	public void setPeers(Map peers) {
		// Replaces the current room's peers in place, so every later getPeersMap caller sees the
		// new set; lookups elsewhere expect keys of address plus port.
		getPeersMap().clear();
		getPeersMap().putAll(peers);
	}

	@Override
	public void setRematchListener(RematchListener listener) {
		mRematchListener = listener;
	}

	/**
	 * リアルタイム通信を開始する。各ピアのコネクタでUDPの待ち受けを始める
	 */
	@Override
	public void startGameSession() {
		PNLog.i(LogFilter.GAME_SESSION, "Call startGameSession.");

		Collection peers = getPeers();
		Iterator itr = peers.iterator();

		while (itr.hasNext()) {
			Peer peer = (Peer)itr.next();
			if(peer == null)
				PNLog.i(LogFilter.GAME_SESSION, "Peer is Null");
			else if(peer.getReliableConnector() == null)
				PNLog.i(LogFilter.GAME_SESSION, "reliableConnector Null");
			if(this.mUDPConnection == null)
				PNLog.i(LogFilter.GAME_SESSION, "connection Null");

			// Each connector starts on the shared connection and the peer is marked connecting,
			// which onReceiveFromPeer requires before accepting its packets.
			peer.getReliableConnector().startLoop(mUDPConnection);
			peer.setIsConnecting(true);

			PNLog.d(LogFilter.GAME_SESSION, "set to IsConnecting true. " + peer.toString());
		}

		// Sync starts only after every peer's connector is running.
		MatchSyncHandler.startSync(mRCListener);

		mSyncProcStarted = true;

	}

	/**
	 * 再戦を待つ状態にする
	 * 
	 */
	@Override
	public void waitForRematch( int prevNumOfPeers ) {
		// 1.再戦待ち受けの自身の再戦可能状態フラグを初期状態に直す
		Peer self = UDPController.getSelfPeer();
		// Self's vote is cleared before the round opens, so a previous vote is not counted.
		self.setIsTryRematch(false);
		self.setHasReceivedRematchMessage(false);

		// 2.見張り開始フラグを立てる
		mIsVotingTimeoutCheckNecessary = true;

		// 3.送れるメッセージを送る
		Room room = GarbevanController.getInstance().getCurrentRoom();

		Collection  col = getPeersMap().values();
		Iterator itr = col.iterator();
		int connCount = 0;
		while (itr.hasNext()) {
			Peer p = (Peer)itr.next();
			if(p.isConnecting()){
				connCount++;
			}
		}
		
		// Example: four seats with only three connecting peers returns here with the round flagged
		// open but no new snapshot taken or sync sent.
		if(room.getMaxMemberNum() != connCount){
			return;	
		}

		// マッチングしたユーザの情報のスナップショットを取得(各クライアントからの再戦応答を待っている間、余計な情報が混入しないようにするため)
		mCachedPeersForRematch = new HashMap(getPeersMap());

		PNLog.i(LogFilter.GAME_SESSION, "waitForRematch");

		// DOパケットの組み立て
		JSONObject jo = null;

		try {
			jo = JSONUtil.buildDoJSONObject("p2p.rematch.sync");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		byte []data =  jo.toString().getBytes();

		PNLog.i(LogFilter.GAME_SESSION, "send rematch data = " + jo.toString());

		col = getPeersMap().values();
		itr = col.iterator();
		while(itr.hasNext() ) {
			Peer peer = (Peer)itr.next();
			if (peer.getUser().getUserId() == self.getUser().getUserId())

				continue;	// 自分自身へ要求を送る必要はないのでスキップ

			if(peer.isConnecting()){
				// 各ピアに同期要求を送信する
				final ReliablePacket rp = PacketHelper.createReliablePacket(data, peer.getAddress(), peer.getUdpPort());
				// Each receiver records this as p2p.rematch.sync and shows its dialog once syncs
				// from all other seats are in.
				peer.getReliableConnector().send(rp);
			}
		}

	}
}
