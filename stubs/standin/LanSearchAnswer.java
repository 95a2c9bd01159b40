/*
 * The stand-in device's answer to the app's LAN search: a UDP socket on the search port (on all
 * addresses, so that a probe broadcast to 127.255.255.255 reaches it) that answers each "SEARCH"
 * probe from this machine with "DEVICE <port> <channels> <name>" to its sender.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

class LanSearchAnswer extends Thread {
	private final DatagramSocket mSocket;
	private final byte[] mAnswer;

	LanSearchAnswer(int searchPort, String answer) throws IOException {
		super("standin-lansearch");
		mSocket = new DatagramSocket(null);
		mSocket.setReuseAddress(true);
		mSocket.bind(new InetSocketAddress(searchPort));
		mAnswer = answer.getBytes("UTF-8");
		start();
	}

	public void run() {
		byte[] buffer = new byte[64];
		try {
			while (true) {
				DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
				mSocket.receive(probe);
				if (probe.getAddress().isLoopbackAddress() && new String(buffer, 0, probe.getLength()).equals("SEARCH"))
					mSocket.send(new DatagramPacket(mAnswer, mAnswer.length, probe.getSocketAddress()));
			}
		} catch (IOException e) {
		}
	}

	void close() {
		mSocket.close();
	}
}
