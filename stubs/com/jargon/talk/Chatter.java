/*
 * Stand-in for the player-link library's Chatter (com.jargon.talk, not served by any registry):
 * the app's end of the link to the disc player, written from the calls in Talker. Its own
 * transport: UDP datagrams to the player at the settings talk.host / talk.port (system
 * properties; this machine by default). open() binds a socket and says hello until the player
 * welcomes it, then reports connection(1) from its own thread; every later datagram is digested.
 * ingest() sends from a worker thread.
 */
package com.jargon.talk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class Chatter {

	public static final String HOST_SETTING = "talk.host";
	public static final String PORT_SETTING = "talk.port";
	public static final int DEFAULT_PORT = 47100;

	private final String name;
	private Link link;

	private Chatter(String name_) {
		name = name_;
	}

	public static Chatter newInstance(String name) {
		return new Chatter(name);
	}

	/** The player's address, from the settings. */
	public static InetSocketAddress peer() {
		return new InetSocketAddress(System.getProperty(HOST_SETTING, "localhost"), Integer.getInteger(PORT_SETTING, DEFAULT_PORT));
	}

	/** Opening an open chatter keeps its link (and the conversation on it). */
	public synchronized void open(ChatterHandler handler) throws IOException {
		if (link == null) link = new Link(handler, peer());
	}

	public synchronized String getAddress() {
		return (link == null) ? null : link.socket.getLocalAddress().getHostAddress();
	}

	public synchronized int getPort() {
		return (link == null) ? 0 : link.socket.getLocalPort();
	}

	public synchronized void close() {
		if (link != null) {
			link.close();
			link = null;
		}
	}

	public void ingest(byte[] data, int length) {
		Link l;
		synchronized (this) { l = link; }
		if (l != null) l.send(Arrays.copyOf(data, length));
	}

	/** One opening of the chatter: its socket, its receiving thread and its sending worker. */
	private final class Link implements Runnable, ThreadFactory {
		final DatagramSocket socket;
		final InetSocketAddress peer;
		final ChatterHandler handler;
		final ExecutorService sender = Executors.newSingleThreadExecutor(this);
		volatile boolean open = true;

		Link(ChatterHandler handler_, InetSocketAddress peer_) throws IOException {
			handler = handler_;
			peer = peer_;
			socket = new DatagramSocket();
			socket.setSoTimeout(1000);
			newThread(this).start();
		}

		@Override public Thread newThread(Runnable r) {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		}

		void send(final byte[] data) {
			try {
				sender.execute(new Runnable() {
					@Override public void run() {
						try {
							socket.send(new DatagramPacket(data, data.length, peer));
						} catch (IOException x) {
							System.err.println(name + ": " + x);
						}
					}
				});
			} catch (RejectedExecutionException x) {
				// closed: nothing more goes out
			}
		}

		void close() {
			open = false;
			// The socket closes after what is already queued (a leave) has gone out.
			try {
				sender.execute(new Runnable() {
					@Override public void run() { socket.close(); }
				});
			} catch (RejectedExecutionException x) {
				socket.close();
			}
			sender.shutdown();
		}

		@Override public void run() {
			boolean connected = false;
			byte[] buffer = new byte[64 * 1024];
			while (open && !socket.isClosed()) {
				try {
					if (!connected) send(Message.frame(Message.HELLO, name));
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(packet);
					if (!open) break;
					byte[] input = Arrays.copyOf(packet.getData(), packet.getLength());
					if (Message.peek(input) == Message.WELCOME) {
						if (!connected) {
							connected = true;
							handler.attendance(packet.getAddress().getHostAddress(), packet.getPort(), 1);
							handler.connection(1);
						}
					} else {
						handler.digest(input, input.length);
					}
				} catch (SocketTimeoutException x) {
					// no answer yet: say hello again
				} catch (Exception x) {
					if (open && !socket.isClosed()) System.err.println(name + ": " + x);
				}
			}
		}
	}
}
