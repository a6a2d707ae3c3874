/*
 * Stand-in (stubs/server) for the Garbevan game server's TCP back channel and UDP NAT check /
 * pairing (the lines below), plus a second player for internet matches, who answers the
 * peer-to-peer packets from its own UDP socket on another loopback address.
 *
 *   TCP  client -> server: "observe <private session id>\0", "noop\0"
 *        server -> client: {"status":"ok","events":[{"topic":"/room/<id>/join|leave|match_start|match_finish|remove"
 *                          or "/session/<sid>/delete","data":{...}}]}\0, pushed when the HTTP side causes them
 *   UDP  stun.start <ip:port> <sid> -> {"do":"stun.ack","you":"<seen ip:port>"}; echoed stun.ack -> {"do":"stun.done","verdict":..}
 *        pair.start <sid> <peer public id> -> {"do":"p2p.punch.start","opponent":{"endpoint","session"},"pair"} to both sides
 *        pair.report {..,"status":"ok|ng","pair","session"} -> {"do":"pair.done|pair.fail","with":<other public id>}
 *        pair.delete <sid> <pair id>... -> {"for":"pair.delete","with":<sender public id>} to the other side
 *   Second player: joins an open public room a client made (or opens one when /room/find finds none), punches,
 *        answers p2p.punch.request, pings, speaks the match sync (SyncEnd / SyncDone), echoes game data and rematch
 *        messages; as room owner it starts the match when its room is full, and the rematch when the client
 *        votes yes; when a room it is in empties, it looks for an open room again.
 */
package garbevan.standin;

import garbevan.standin.GarbevanServer.Room;
import garbevan.standin.GarbevanServer.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class Backchannel {

	static final int PUNCH = 0x02010601, PING = 0x02010405, SYNC = 0x01010201, REMATCH = 0x01010301, GAME = 0x01020101;

	static final class Pair {
		String id;
		Session a, b;
		final Map<Session, Boolean> reports = new HashMap<Session, Boolean>();

		Session other(Session s) {
			return s == a ? b : a;
		}
	}

	private final GarbevanServer mServer;
	private final ServerSocket mTcp;
	private final DatagramSocket mUdp;
	private final DatagramSocket mPeer;
	private final ScheduledExecutorService mTimer;
	private final Map<String, List<OutputStream>> mObservers = new HashMap<String, List<OutputStream>>();
	private final Set<Socket> mSockets = new HashSet<Socket>();
	private final Map<String, Pair> mPairs = new HashMap<String, Pair>();
	private volatile boolean mStopped;

	// The second player.
	private final Session mRival;
	private boolean mRivalOwner;
	private Room mRivalTarget;
	private InetSocketAddress mOpponent;
	private int mSendSeq, mReadSeq, mPunchResponses, mPingsLeft;
	private final Map<Integer, byte[]> mUnacked = new HashMap<Integer, byte[]>();
	private final Map<Integer, byte[][]> mReceived = new TreeMap<Integer, byte[][]>();

	Backchannel(GarbevanServer server, InetAddress host, int tcpPort, int udpPort, InetAddress peerHost) throws IOException {
		mServer = server;
		mTcp = new ServerSocket(tcpPort, 50, host);
		mUdp = new DatagramSocket(new InetSocketAddress(host, udpPort));
		mPeer = new DatagramSocket(new InetSocketAddress(peerHost, 0));
		mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "standin-timer");
			t.setDaemon(true);
			return t;
		});
		synchronized (mServer) {
			GarbevanServer.User u = mServer.newUser();
			u.username = String.valueOf(mServer.mData.get("second_player"));
			u.guest = false;
			mRival = mServer.newSession(u);
			mRival.udpHost = peerHost.getHostAddress();
			mRival.udpPort = mPeer.getLocalPort();
			mRival.nat = "NO_NAT";
		}
		thread("standin-tcp", this::acceptLoop);
		thread("standin-udp", () -> receiveLoop(mUdp, true));
		thread("standin-peer", () -> receiveLoop(mPeer, false));
	}

	int tcpPort() {
		return mTcp.getLocalPort();
	}

	int udpPort() {
		return mUdp.getLocalPort();
	}

	void stop() {
		mStopped = true;
		mTimer.shutdownNow();
		mUdp.close();
		mPeer.close();
		try {
			mTcp.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void later(long ms, Runnable r) {
		if (!mStopped) {
			mTimer.schedule(() -> {
				synchronized (mServer) {
					r.run();
				}
			}, ms, TimeUnit.MILLISECONDS);
		}
	}

	// ---------------------------------------------------------------- TCP

	private void acceptLoop() {
		while (!mStopped) {
			try {
				Socket socket = mTcp.accept();
				synchronized (mServer) {
					mSockets.add(socket);
				}
				thread("standin-tcp-conn", () -> readFrames(socket));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readFrames(Socket socket) {
		OutputStream out = null;
		try (Socket s = socket) {
			out = s.getOutputStream();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			for (int c; (c = in.read()) >= 0;) {
				if (c != 0) {
					frame.write(c);
					continue;
				}
				String line = frame.toString(StandardCharsets.UTF_8.name()).trim();
				frame.reset();
				if (line.startsWith("observe ")) {
					synchronized (mServer) {
						mObservers.computeIfAbsent(line.substring(8).trim(), k -> new ArrayList<OutputStream>()).add(out);
					}
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			synchronized (mServer) {
				for (List<OutputStream> l : mObservers.values()) l.remove(out);
				mSockets.remove(socket);
			}
		}
	}

	/** Resets every TCP connection, as a server crash would. */
	void dropConnections() {
		for (Socket socket : mSockets) {
			try {
				socket.setSoLinger(true, 0);
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	/** Sends one event to every connection observing the session (the second player handles its own). */
	void push(Session s, String topic, Map<String, Object> data) {
		if (s == mRival) {
			rivalEvent(topic, data);
			return;
		}
		List<OutputStream> outs = mObservers.get(s.id);
		if (outs == null) return;
		Map<String, Object> event = Json.obj("topic", topic, "data", data);
		byte[] frame = (Json.write(Json.obj("status", "ok", "events", Collections.singletonList(event))) + "\0").getBytes(StandardCharsets.UTF_8);
		for (OutputStream out : new ArrayList<OutputStream>(outs)) {
			try {
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				outs.remove(out);
			}
		}
	}

	// ---------------------------------------------------------------- UDP signalling

	private void receiveLoop(DatagramSocket socket, boolean server) {
		byte[] buf = new byte[9216];
		while (!mStopped) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			byte[] data = java.util.Arrays.copyOf(packet.getData(), packet.getLength());
			InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
			synchronized (mServer) {
				try {
					if (server) serverMessage(new String(data, StandardCharsets.UTF_8).trim(), from);
					else peerPacket(data, from);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void sendJson(InetSocketAddress to, Map<String, Object> m) {
		send(mUdp, to, Json.write(m).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(DatagramSocket socket, InetSocketAddress to, byte[] data) {
		try {
			socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			// dropped, as UDP may
		}
	}

	private static InetSocketAddress endpoint(Session s) {
		return new InetSocketAddress(s.udpHost, s.udpPort);
	}

	private Session byPublicId(String id) {
		for (Session s : mServer.mSessions.values()) if (s.alive && s.publicId.equals(id)) return s;
		return null;
	}

	private void serverMessage(String msg, InetSocketAddress from) {
		String[] w = msg.split(" ");
		String seen = from.getAddress().getHostAddress() + ":" + from.getPort();
		if ("stun.start".equals(w[0]) && w.length == 3) {
			Session s = mServer.mSessions.get(w[2]);
			if (s == null || !s.alive) return;
			s.udpHost = from.getAddress().getHostAddress();
			s.udpPort = from.getPort();
			s.statedEndpoint = w[1];
			s.nat = "";
			sendJson(from, Json.obj("status", "ok", "do", "stun.ack", "you", seen));
		} else if ("stun.ack".equals(w[0])) {
			for (Session s : mServer.mSessions.values()) {
				if (s.alive && s.udpPort == from.getPort() && from.getAddress().getHostAddress().equals(s.udpHost) && s.nat.isEmpty()) {
					s.nat = seen.equals(s.statedEndpoint) ? "NO_NAT" : "FULL_CONE";
					sendJson(from, Json.obj("status", "ok", "do", "stun.done", "verdict", s.nat));
				}
			}
			roomChanged();
		} else if ("pair.start".equals(w[0]) && w.length == 3) {
			Session a = mServer.mSessions.get(w[1]);
			Session b = byPublicId(w[2]);
			if (a == null || b == null || b.udpPort == 0 || a == b) {
				sendJson(from, Json.obj("status", "ok", "do", "pair.fail", "with", w[2]));
			} else {
				pair(a, b);
			}
		} else if ("pair.report".equals(w[0])) {
			Map<String, Object> r = Json.object(msg.substring(w[0].length()));
			Pair p = r == null ? null : mPairs.get(String.valueOf(r.get("pair")));
			Session s = p == null ? null : mServer.mSessions.get(String.valueOf(r.get("session")));
			if (s == null || (s != p.a && s != p.b)) return;
			p.reports.put(s, "ok".equals(r.get("status")));
			decide(p);
		} else if ("pair.delete".equals(w[0]) && w.length > 2) {
			Session s = mServer.mSessions.get(w[1]);
			for (int k = 2; k < w.length; k++) {
				Pair p = mPairs.remove(w[k]);
				if (p == null || s == null) continue;
				Session other = p.other(s);
				if (other == mRival) rivalReset();
				else sendJson(endpoint(other), Json.obj("status", "ok", "for", "pair.delete", "with", s.publicId));
			}
		}
	}

	private void pair(Session a, Session b) {
		Pair p = new Pair();
		p.id = mServer.hex(6);
		p.a = a;
		p.b = b;
		mPairs.put(p.id, p);
		for (Session s : new Session[] {a, b}) {
			Session other = p.other(s);
			if (s != mRival) {
				sendJson(endpoint(s), Json.obj("status", "ok", "do", "p2p.punch.start", "pair", p.id,
						"opponent", Json.obj("endpoint", other.udpHost + ":" + other.udpPort, "session", other.publicId)));
			}
		}
		if (a == mRival || b == mRival) rivalPunch(p.other(mRival));
	}

	/** Done when both sides reported ok (the second player counts as ok once it got a punch response); fail on any ng. */
	private void decide(Pair p) {
		if (p.reports.containsValue(Boolean.FALSE) || (p.a == mRival || p.b == mRival) && mPunchResponses == 0 && p.reports.size() == 1) {
			finish(p, "pair.fail");
		} else if (p.reports.size() == 2 || p.a == mRival || p.b == mRival) {
			finish(p, "pair.done");
		}
	}

	private void finish(Pair p, String result) {
		for (Session s : new Session[] {p.a, p.b}) {
			if (s != mRival) sendJson(endpoint(s), Json.obj("status", "ok", "do", result, "with", p.other(s).publicId));
		}
		if (p.a != mRival && p.b != mRival) return;
		if ("pair.fail".equals(result)) {
			mPairs.remove(p.id);
			rivalReset();
		} else if (!mRivalOwner && mRivalTarget != null && mServer.mRooms.containsValue(mRivalTarget)) {
			try {
				mServer.join(mRivalTarget, mRival);
			} catch (GarbevanServer.ApiError e) {
				rivalReset();
			}
		}
	}

	// ---------------------------------------------------------------- the second player

	/** Opens a public room for a client that found none. */
	void secondPlayerOpensRoom(int lobby) {
		if (mRivalTarget != null || mRival.room != null && (mRival.room.members.size() > 1 || mRival.room.lobbyId == lobby)) return;
		mRivalOwner = true;
		mServer.newRoom(mRival, mRival.user.username + "'s room", 2, true, lobby, "all");
	}

	/** Joins, a second later, a public room with a free place whose owner passed the NAT check (leaving its own empty one). */
	void roomChanged() {
		if (mRivalTarget != null || mRival.room != null && mRival.room.members.size() > 1) return;
		for (Room r : mServer.mRooms.values()) {
			Session owner = r.members.isEmpty() ? null : r.members.get(0);
			if (owner != mRival && r.isPublic && !r.locked && r.members.size() < r.maxMembers && owner != null && owner.udpPort != 0 && !owner.nat.isEmpty()) {
				final Room target = r;
				mRivalTarget = r;
				mRivalOwner = false;
				later(1000, () -> {
					if (mRivalTarget == target && mServer.mRooms.containsValue(target) && !target.members.isEmpty()) {
						pair(mRival, target.members.get(0));
					}
				});
				return;
			}
		}
	}

	private void rivalReset() {
		mOpponent = null;
		mRivalTarget = null;
		mUnacked.clear();
		mReceived.clear();
		if (mRival.room != null) mServer.leaveRoom(mRival);
	}

	private void rivalPunch(Session other) {
		mOpponent = endpoint(other);
		mSendSeq = mReadSeq = mPunchResponses = 0;
		mUnacked.clear();
		mReceived.clear();
		sendRecord(-1, PUNCH, Json.obj("do", "p2p.punch.jab", "status", "ok"));
		for (int n = 8; n >= 1; n--) {
			final int number = n;
			later(1000 + 300 * (8 - n), () -> sendRecord(-1, PUNCH, Json.obj("do", "p2p.punch.request", "number", number, "status", "ok")));
		}
		mPingsLeft = 300;
		ping(mOpponent);
	}

	private void ping(InetSocketAddress to) {
		if (mOpponent == null || !mOpponent.equals(to) || mPingsLeft-- <= 0) return;
		sendRecord(-1, PING, Json.obj("do", "p2p.punch.ping"));
		later(2000, () -> ping(to));
	}

	private void rivalEvent(String topic, Map<String, Object> data) {
		String[] t = topic.split("/");
		Room r = mRival.room;
		if (r == null || t.length < 4 || !r.id.equals(t[2])) return;
		if ("join".equals(t[3]) && mRivalOwner && Boolean.TRUE.equals(data.get("maxed_out"))) {
			later(1000, () -> {
				if (mRival.room == r && r.match == null) mServer.startMatch(r);
			});
		} else if ("match_start".equals(t[3]) && !mRivalOwner) {
			later(1000, () -> sendReliable(SYNC, syncData(5)));
		} else if ("leave".equals(t[3]) && r.members.size() == 1) {
			later(0, () -> {
				rivalReset();
				roomChanged();
			});
		}
	}

	private static byte[] syncData(int sub) {
		ByteBuffer b = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(257).putInt(sub).putInt(0).putDouble(0).putDouble(0).putDouble(0).putDouble(0).putDouble(System.currentTimeMillis() / 1000.0);
		return b.array();
	}

	private void sendRecord(int id, int type, Object payload) {
		if (mOpponent == null) return;
		byte[] data = payload instanceof byte[] ? (byte[]) payload : Json.write(payload).getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(12 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(id).putInt(type).putInt(data.length).put(data);
		send(mPeer, mOpponent, b.array());
	}

	private void sendReliable(int type, Object payload) {
		final int id = mSendSeq++;
		byte[] data = payload instanceof byte[] ? (byte[]) payload : Json.write(payload).getBytes(StandardCharsets.UTF_8);
		mUnacked.put(id, data);
		resend(id, type, data, 20);
	}

	private void resend(int id, int type, byte[] data, int tries) {
		if (tries <= 0 || mUnacked.get(id) != data) return;
		sendRecord(id, type, data);
		later(300, () -> resend(id, type, data, tries - 1));
	}

	private void peerPacket(byte[] datagram, InetSocketAddress from) {
		if (!from.equals(mOpponent)) return;
		ByteBuffer b = ByteBuffer.wrap(datagram).order(ByteOrder.LITTLE_ENDIAN);
		while (b.remaining() >= 12) {
			int id = b.getInt(), type = b.getInt(), len = b.getInt();
			if (len < 0 || len > b.remaining()) return;
			byte[] data = new byte[len];
			b.get(data);
			int kind = type & 0xff;
			if (kind == 2) {
				mUnacked.remove(id);
			} else if (type == PUNCH) {
				Map<String, Object> m = Json.object(new String(data, StandardCharsets.UTF_8));
				String what = m == null ? "" : String.valueOf(m.get("do"));
				if ("p2p.punch.request".equals(what)) {
					sendRecord(-1, PUNCH, Json.obj("do", "p2p.punch.response", "number", m.get("number"), "name", mRival.user.username,
							"deviceTime", System.currentTimeMillis(), "isOwner", mRivalOwner, "status", "ok"));
				} else if ("p2p.punch.response".equals(what)) {
					mPunchResponses++;
				}
			} else if (kind == 1 && (type >>> 24) == 1) {
				sendRecord(id, (type & 0xffffff00) | 2, new byte[0]);
				if (id >= mReadSeq) mReceived.put(id, new byte[][] {ByteBuffer.allocate(4).putInt(type).array(), data});
				while (mReceived.containsKey(mReadSeq)) {
					byte[][] rec = mReceived.remove(mReadSeq++);
					reliable(ByteBuffer.wrap(rec[0]).getInt(), rec[1]);
				}
			} else if (kind == 1 && (type >>> 24) == 2) {
				sendRecord(-1, type, data);
			}
		}
	}

	private void reliable(int type, byte[] data) {
		if (type == SYNC && data.length >= 8) {
			int sub = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
			if (sub == 5 && mRivalOwner) sendReliable(SYNC, syncData(6));
		} else if (type == REMATCH) {
			Map<String, Object> m = Json.object(new String(data, StandardCharsets.UTF_8));
			if (m != null) sendReliable(REMATCH, m);
			// as room owner it starts the rematch once the client says yes
			if (m != null && mRivalOwner && "YES".equals(m.get("is_continue")) && mRival.room != null) {
				Room r = mRival.room;
				later(1000, () -> mServer.startMatch(r));
			}
		} else if (type == GAME) {
			sendReliable(GAME, data);
		}
	}
}
