/*
 * Stand-in for the disc player running the disc's companion application (a device, reached over
 * Wi-Fi). It speaks the link of the com.jargon.talk stand-in on UDP at the settings talk.host /
 * talk.port (this machine by default): welcomes a hello, sends its status to every chatter that
 * joined, every second and right after each command. It keeps playlist, media time, rate,
 * duration and flags; time runs at the rate. A playlist outside the feature range (800-850) is a
 * short clip: at its end, or on skip-next (425), play goes back to where the feature was.
 *
 * Run: java standin.DiscPlayer [playlist (800)] [flags (0)]
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import com.jargon.talk.Chatter;
import com.jargon.talk.Message;
import com.jargon.talk.messages.PlayMediaMessage;
import com.jargon.talk.messages.PlaybackStatusMessage;
import com.jargon.talk.messages.RemoteKeyMessage;
import com.jargon.talk.messages.SetMediaRateMessage;
import com.jargon.talk.messages.SetMediaTimeMessage;

public class DiscPlayer implements Runnable {

	public static final long FEATURE_NANOS = 2L * 60 * 60 * 1000000000L;
	public static final long CLIP_NANOS = 60L * 1000000000L;

	private final DatagramSocket socket;
	private final Set<SocketAddress> peers = new LinkedHashSet<SocketAddress>();
	private final Thread thread;

	private int playlistId;
	private long timeNanos;
	private float rate = 1;
	private long durationNanos;
	private final int flags;
	private int lastKey = -1;
	private int featurePlaylist = -1;
	private long featureNanos;
	private long stamp = System.nanoTime();

	public DiscPlayer(int playlist, int flags_) throws IOException {
		flags = flags_;
		play(playlist, 0);
		InetSocketAddress address = Chatter.peer();
		socket = new DatagramSocket(address);
		thread = new Thread(this, "DiscPlayer");
		thread.setDaemon(true);
		thread.start();
	}

	public static void main(String[] args) throws Exception {
		int playlist = (args.length > 0) ? Integer.parseInt(args[0]) : 800;
		int flags = (args.length > 1) ? Integer.parseInt(args[1]) : 0;
		DiscPlayer player = new DiscPlayer(playlist, flags);
		System.out.println("DiscPlayer on " + Chatter.peer() + ", playlist " + playlist + ", flags " + flags);
		player.thread.join();
	}

	/** Stops the player; its port is free again on return. */
	public void close() {
		socket.close();
		try {
			thread.join(5000);
		} catch (InterruptedException x) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized int getPlaylistId() { advance(); return playlistId; }
	public synchronized long getMediaTimeNanos() { advance(); return timeNanos; }
	public synchronized float getRate() { advance(); return rate; }
	public synchronized long getMediaDuration() { advance(); return durationNanos; }
	public synchronized int getFlags() { return flags; }
	public synchronized int getLastKey() { return lastKey; }
	public synchronized boolean hasPeers() { return !peers.isEmpty(); }

	@Override public void run() {
		byte[] buffer = new byte[1024];
		long next = System.currentTimeMillis() + 1000;
		while (!socket.isClosed()) {
			try {
				socket.setSoTimeout((int) Math.max(1, next - System.currentTimeMillis()));
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				apply(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getSocketAddress());
			} catch (SocketTimeoutException x) {
				// time for a status
			} catch (Exception x) {
				if (!socket.isClosed()) System.err.println("DiscPlayer: " + x);
			}
			if (System.currentTimeMillis() >= next) {
				status();
				next = System.currentTimeMillis() + 1000;
			}
		}
	}

	private synchronized void apply(byte[] input, SocketAddress sender) throws IOException {
		advance();
		switch (Message.peek(input)) {
			case Message.HELLO:
				send(Message.frame(Message.WELCOME, null), sender);
				return;
			case Message.JOIN:
				peers.add(sender);
				break;
			case Message.LEAVE:
				peers.remove(sender);
				return;
			case SetMediaRateMessage.TYPE: {
				SetMediaRateMessage m = new SetMediaRateMessage();
				m.unpack(input);
				rate = m.getRate();
				break;
			}
			case SetMediaTimeMessage.TYPE: {
				SetMediaTimeMessage m = new SetMediaTimeMessage();
				m.unpack(input);
				timeNanos = Math.max(0, Math.min(m.getNanos(), durationNanos));
				break;
			}
			case PlayMediaMessage.TYPE: {
				PlayMediaMessage m = new PlayMediaMessage();
				m.unpack(input);
				play(m.getPlaylistId(), m.getStartNanos());
				break;
			}
			case RemoteKeyMessage.TYPE: {
				RemoteKeyMessage m = new RemoteKeyMessage();
				m.unpack(input);
				lastKey = m.getKeyCode();
				if (lastKey == 425 && !feature(playlistId) && featurePlaylist >= 0) resume();
				break;
			}
			default:
				return;
		}
		status();
	}

	private static boolean feature(int playlist) {
		return playlist >= 800 && playlist <= 850;
	}

	private void play(int playlist, long startnanos) {
		if (feature(playlistId) && !feature(playlist)) {
			featurePlaylist = playlistId;
			featureNanos = timeNanos;
		}
		playlistId = playlist;
		durationNanos = feature(playlist) ? FEATURE_NANOS : CLIP_NANOS;
		timeNanos = Math.max(0, Math.min(startnanos, durationNanos));
		rate = 1;
	}

	private void resume() {
		int playlist = featurePlaylist;
		long nanos = featureNanos;
		featurePlaylist = -1;
		play(playlist, nanos);
	}

	/** Lets the media time run at the rate up to now; a clip that ends goes back to the feature. */
	private void advance() {
		long now = System.nanoTime();
		timeNanos += (long) ((now - stamp) * (double) rate);
		stamp = now;
		if (timeNanos >= durationNanos) {
			if (!feature(playlistId) && featurePlaylist >= 0) {
				resume();
			} else {
				timeNanos = durationNanos;
				rate = 0;
			}
		} else if (timeNanos < 0) {
			timeNanos = 0;
			rate = 0;
		}
	}

	private synchronized void status() {
		try {
			advance();
			PlaybackStatusMessage m = new PlaybackStatusMessage();
			m.setPlaylistId(playlistId);
			m.setMediaTimeNanos(timeNanos);
			m.setMediaDuration(durationNanos);
			m.setRate(rate);
			m.setFlags(flags);
			m.setAudioStreamId(1);
			m.setSubtitleStreamId(0);
			m.setGain(1);
			byte[] output = m.pack();
			for (SocketAddress peer : peers) send(output, peer);
		} catch (IOException x) {
			System.err.println("DiscPlayer: " + x);
		}
	}

	private void send(byte[] output, SocketAddress to) throws IOException {
		socket.send(new DatagramPacket(output, output.length, to));
	}
}
