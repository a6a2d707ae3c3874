/*
 * Gives one peer in-order, acknowledged delivery over UDP. send numbers data packets, keeps them
 * in sentPackets and queues them. recv answers every data packet with an ack, buffers out-of-order
 * ones and hands them to the listener strictly by sequence, while incoming acks retire sent
 * packets and update the round-trip estimates. resend re-queues unacknowledged packets whose
 * backoff has passed, and startLoop posts the SendQueueTask to one worker thread, created at class
 * load and shared by all connectors.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.garbevan.Peer;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ReliableConnector {

	int readSequenceCounter;
	int sendSequenceCounter;

	Peer peer;

	static final int SENDLOOPDELAY = 70;
	/**
	 * rto, srtt and rttvar are in seconds, like the timestamps taken from currentTimeMillis
	 * divided by 1000; srtt and rttvar start at 0.
	 */
	double rto = 0.200;		//	Resend Timer -> 0.2sec = timeout Sec; 200ms = 0.2sec
	double srtt;			// smoothed RTT
	double rtt = 0.200;		// round trip time
	double rttvar;

	double icmpRtt;

	double packetTimeStamp;

	Handler mainHandler;
	static Handler workerThreadHandler;
	UDPConnection connection;

	ConcurrentLinkedQueue sendQueue;
	ConcurrentLinkedQueue readQueue;

	ConcurrentLinkedQueue sentPackets;
	ConcurrentLinkedQueue readPackets;

	ReceiveListener listener;
	boolean isConnecting;

	boolean mIsAlive;

	Runnable sender = new SendQueueTask(this);

	static {
		HandlerThread handlerThread = new HandlerThread(ReliableConnector.class.getName(), -1);
		handlerThread.start();
		Looper worker = handlerThread.getLooper();
		workerThreadHandler = new Handler(worker);
	}

	public ReliableConnector(Peer peer) {
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.peer = peer;
		sendQueue = new ConcurrentLinkedQueue();
		readQueue = new ConcurrentLinkedQueue();
		sentPackets = new ConcurrentLinkedQueue();
		readPackets = new ConcurrentLinkedQueue();
	}

	boolean checkLoop() {
		return mIsAlive;
	}

	@Override
	protected void finalize() {
		stopLoop();
	}

	void recv(int packetType, ReliablePacket packet, Peer peer) {

		PNLog.i(LogFilter.UDP, "ReliableConnector recv");
		switch (packetType) {
		// データ受信
		case 1: {
			PNLog.i(LogFilter.UDP, "ReliableConnector recv P2PPacket.kData:");
			ReliablePacket ack = new ReliablePacket();

			ack.packetId = packet.packetId;
			// The ack keeps the upper bytes of the data packet's type and replaces the low byte
			// with 2.
			ack.type = (packet.type & 0xFFFFFF00) | 2;
			ack.data = new byte[0];

			// The ack goes out before the duplicate checks, so a sender whose earlier ack was lost
			// still gets one and drops the packet from its resend list.
			send(ack);

			if (packet.packetId < readSequenceCounter) {
				PNLog.i(LogFilter.UDP,"Already received packet SEQ(" + packet.packetId + ")");
				break;
			}

			int pos = 0;
			for (ReliablePacket item : (ConcurrentLinkedQueue<ReliablePacket>) readPackets) {
				if (item.packetId == packet.packetId) {
					PNLog.i(LogFilter.UDP,"Already included in readPackets SEQ(" + item.packetId + ")");
					return;
				}

				if(item.packetId < packet.packetId){
					pos++;
				}

			}

			PNLog.i(LogFilter.UDP,"Add packet to readPackets SEQ(" + pos + ")");

			readPackets.add(packet);

			boolean completed = true;
			ArrayList finishedPackets = new ArrayList();
			// Repeats passes until one delivers nothing: expecting 3 with 5 and 4 buffered, an
			// arriving 3 delivers 3, the next pass delivers 4, then 5, leaving readSequenceCounter
			// at 6.
			while (completed) {
				// 前のパケット(readSequenceCounter)が来たかチェック。読み込んできたらさらにループ。
				completed = false;
				for (ReliablePacket item : (ConcurrentLinkedQueue<ReliablePacket>) readPackets) {
					if (item.packetId == readSequenceCounter) {
						PNLog.i(LogFilter.UDP,"Notify received packet SEQ(" + item.packetId + ")");
						finishedPackets.add(item);
						PNLog.i(LogFilter.UDP,"ReliableConnector::recv(). Packet is Data. listener =" + listener + "  peer = " + peer + "  p = " + item);
						// Delivery runs on the caller's thread and needs a listener set through
						// setListener beforehand.
						listener.onReceiveData(peer, item);
						readSequenceCounter++;
						completed = true;

					}
				}
			}

			readPackets.removeAll(finishedPackets);

			break;
		}
		// Ack受信
		case 2: {
			PNLog.i(LogFilter.UDP,"ReliableConnector recv P2PPacket.kAck:");
			// パケット再送タイマーをオフ
			ReliablePacket item = null;
			PNLog.i(LogFilter.UDP,"sentPackets size = " + sentPackets.size());
			for (Iterator i = sentPackets.iterator(); i.hasNext();) {
				item = (ReliablePacket) i.next();
				PNLog.i(LogFilter.UDP,"ReliableConnector p.sequence = " + item.packetId + "  packet.sequence = " + packet.packetId);
				if (item.packetId == packet.packetId) {
					break;
				} else {
					item = null;
				}
			}

			if (item != null) {
				PNLog.i(LogFilter.UDP,"Received Ack.(" + item.packetId + ")");
				// The sample is measured from the first send, since resends keep the original
				// timestamp.
				double rrt = System.currentTimeMillis() / 1000.0 - item.timestamp;
				double deviation = srtt - rrt;
				srtt = rrt * 0.25 + 0.75 * srtt;
				// rto uses the updated srtt but the previous rttvar; starting from zeros, a 0.1 s
				// sample gives srtt 0.025, rto 0.025 and rttvar 0.0125.
				rto = srtt + 4.0 * rttvar;
				rttvar = rttvar + (Math.abs(deviation) - rttvar) * 0.125;
				sentPackets.remove(item);
			} else {
				PNLog.i(LogFilter.UDP,"Already received Ack.(" + packet.packetId + ")");
			}
			break;
		}
		}
	}

	void resend() {
		for (ReliablePacket item : (ConcurrentLinkedQueue<ReliablePacket>) sentPackets) {
			double elapsed = System.currentTimeMillis() / 1000.0 - item.timestamp;
			// elapsed counts from the first send, so with rto 0.2 the thresholds grow 0.2, 0.4,
			// 0.8 s as attempts goes 0, 1, 2; the 0.2 floor also lifts a small rto such as 0.025.
			if (item.resendInterval < elapsed) {
				// 再送間隔を設定
				item.resendInterval = Math.max((1 << item.attempts) * rto, 0.2); // 200ms以下は受け付けない。
				item.attempts ++;
				sendQueue.add(item);
				PNLog.i(LogFilter.UDP,"Resend packet.(" + item.packetId + ")");
			}
		}
	}

	void send(ReliablePacket packet) {
		// Data packets (1) are numbered, timestamped and tracked for resend; kinds 2 and 5 are
		// queued once; any other kind is dropped.
		switch (ReliablePacket.extractByte(packet.type, 0)) {
		case 1: {
			packet.packetId = sendSequenceCounter ++;
			packet.timestamp = System.currentTimeMillis() / 1000.0;
			sentPackets.add(packet);
			sendQueue.add(packet);
			break;
		}
		case 2:
			sendQueue.add(packet);
			break;
		case 5:
			sendQueue.add(packet);
			break;
		}
	}

	void setConnector(UDPConnection p) {
		connection = p;
	}

	void setListener(ReceiveListener listener) {
		this.listener = listener;
	}

	/**
	 * Posting with zero delay starts the send task on the shared worker thread; checkLoop reports
	 * mIsAlive, which stopLoop and finalize clear.
	 */
	void startLoop(UDPConnection udp) {
		mIsAlive = true;
		connection = udp;
		workerThreadHandler.postDelayed(sender, 0);
	}

	void stopLoop() {
		mIsAlive = false;
	}

}
