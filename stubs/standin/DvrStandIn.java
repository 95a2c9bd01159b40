/*
 * Stand-in for the DVR/NVR these machines lack, and for its ID lookup server. It serves the
 * app's protocol on 127.0.0.1 with its own packet code (not the app's packer and parser): packets
 * of an 8-byte header (length of what follows its first 4 bytes, sequence) and TLVs (type, length,
 * body), all little-endian. It has a name, channels, a user and password of its own, a clock that
 * time sync sets, streams a picture it draws for each channel as H.264 (JCodec), and logs the
 * commands it takes in `log`.
 * It answers the app's LAN search too (LanSearchAnswer), and runs the alarm push server (PushServer).
 * It holds records, searched and played back (Records).
 * Run on its own: java standin.DvrStandIn <name> <channels> <user> <password> <port> <lookupPort>
 * <pushPort> <searchPort, the app's AddDeviceDialog.SEARCH_PORT>
 */
package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DvrStandIn {
	static final int DEVICE_INFO = 40, LOGIN_REQ = 41, LOGIN_RSP = 42;
	static final int VIDEO_FRAME = 90, AUDIO_FRAME = 91, STREAM_REQ = 92, AUDIO_REQ = 93, PTZ_REQ = 94;
	static final int LOCK_REQ = 95, LOCK_RSP = 96, TALK_REQ = 97, TALK_RSP = 98, TALK_AUDIO = 99;
	static final int TIMESYNC_REQ = 110, TIMESYNC_RSP = 111;

	public final String name;
	public final int channels;
	public final String user;
	public final String password;
	/** The port the device serves on. */
	public int port;
	/** The ID the lookup server resolves to this device. */
	public String deviceId = "80001";
	/** The clock as time sync last set it, in seconds; 0 before. */
	public volatile long clock;
	/** What the device took: "ptz <code> start|stop", "lock <action>", "stream main|sub", ... */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** The live stream's time between frames, in ms. */
	public int frameMillis = 100;
	/** Its servers and the connections they took, which stop closes. */
	private final List<Closeable> mServers = new ArrayList<Closeable>();
	private volatile boolean mRunning = true;
	private LanSearchAnswer mLanSearch;

	public DvrStandIn(String name, int channels, String user, String password) {
		this.name = name;
		this.channels = channels;
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) throws IOException {
		DvrStandIn dvr = new DvrStandIn(args[0], Integer.parseInt(args[1]), args[2], args[3]);
		int port = dvr.start(Integer.parseInt(args[4]));
		dvr.startLookup(Integer.parseInt(args[5]), port);
		new PushServer().start(Integer.parseInt(args[6]));
		dvr.startLanSearch(Integer.parseInt(args[7]), port);
		System.out.println(dvr.name + " on 127.0.0.1:" + port);
	}

	/**
	 * Serves the device on the port (0 for any free one) and returns the port.
	 */
	public int start(int port) throws IOException {
		final ServerSocket server = listen(port);
		this.port = server.getLocalPort();
		accept(server, new Handler() {
			public void handle(Socket socket) throws IOException {
				new Session(socket).run();
			}
		});
		return server.getLocalPort();
	}

	/**
	 * The lookup server: a line with a device ID in, "127.0.0.1 <port>" out, or "NONE".
	 */
	public int startLookup(int port, final int devicePort) throws IOException {
		ServerSocket server = listen(port);
		accept(server, new Handler() {
			public void handle(Socket socket) throws IOException {
				String id = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				String answer = deviceId.equals(id) ? "127.0.0.1 " + devicePort : "NONE";
				socket.getOutputStream().write((answer + "\n").getBytes());
			}
		});
		return server.getLocalPort();
	}

	/**
	 * Answers the app's LAN search on the UDP port with the device's port, channels and name.
	 */
	public void startLanSearch(int searchPort, int devicePort) throws IOException {
		mLanSearch = new LanSearchAnswer(searchPort, "DEVICE " + devicePort + " " + channels + " " + name);
	}

	/**
	 * Stops serving and ends the connections it holds, as a device that goes away.
	 */
	public void stop() {
		mRunning = false;
		if (mLanSearch != null)
			mLanSearch.close();
		synchronized (mServers) {
			for (Closeable server : mServers) {
				try {
					server.close();
				} catch (IOException e) {
				}
			}
		}
	}

	interface Handler {
		void handle(Socket socket) throws IOException;
	}

	private ServerSocket listen(int port) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		synchronized (mServers) {
			mServers.add(server);
		}
		return server;
	}

	private void accept(final ServerSocket server, final Handler handler) {
		new Thread("standin-accept") {
			public void run() {
				while (mRunning) {
					try {
						final Socket socket = server.accept();
						synchronized (mServers) {
							mServers.add(socket);
						}
						new Thread("standin-session") {
							public void run() {
								try {
									handler.handle(socket);
								} catch (IOException e) {
								} finally {
									synchronized (mServers) {
										mServers.remove(socket);
									}
									try {
										socket.close();
									} catch (IOException e) {
									}
								}
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}.start();
	}

	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * One client connection: packets in, answers and the live stream out.
	 */
	class Session {
		final Socket socket;
		final OutputStream out;
		int sequence;
		volatile int channel = -1;
		volatile boolean sub;
		volatile boolean audio;
		volatile boolean talk;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void run() throws IOException {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (mRunning) {
				byte[] head = new byte[8];
				in.readFully(head);
				int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
				byte[] body = new byte[length - 4];
				in.readFully(body);
				ByteBuffer tlvs = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
				while (tlvs.remaining() >= 4) {
					int type = tlvs.getShort() & 0xffff;
					byte[] value = new byte[tlvs.getShort() & 0xffff];
					tlvs.get(value);
					onTLV(type, ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN));
				}
			}
		}

		void onTLV(int type, ByteBuffer v) throws IOException {
			switch (type) {
			case LOGIN_REQ:
				login(v);
				break;
			case TIMESYNC_REQ:
				v.getInt();
				clock = v.getInt() & 0xffffffffL;
				log.add("timesync " + clock);
				send(TIMESYNC_RSP, le(4).putShort((short) 1).array());
				break;
			case STREAM_REQ:
				sub = v.get() == 1;
				log.add("stream " + (sub ? "sub" : "main"));
				break;
			case AUDIO_REQ:
				audio = v.get() == 1;
				log.add("audio " + (audio ? "on" : "off"));
				break;
			case PTZ_REQ:
				log.add("ptz " + v.get() + (v.get() == 1 ? " start" : " stop"));
				break;
			case LOCK_REQ: {
				int action = v.get();
				boolean digest = v.get() == 1;
				v.position(4);
				byte[] pass = new byte[16];
				v.get(pass);
				byte[] own = Arrays.copyOf(password.getBytes(), 16);
				try {
					if (digest)
						own = MessageDigest.getInstance("MD5").digest(password.getBytes());
				} catch (Exception e) {
				}
				boolean right = Arrays.equals(pass, own);
				log.add("lock " + action + (right ? "" : " refused"));
				send(LOCK_RSP, le(4).put((byte) action).put((byte) (right ? 1 : 0)).putShort((short) 0).array());
				break;
			}
			case TALK_REQ:
				talk = v.get() == 1;
				log.add("talk " + (talk ? "on" : "off"));
				send(TALK_RSP, le(4).put((byte) (talk ? 1 : 0)).put((byte) 1).putShort((short) 0).array());
				break;
			case TALK_AUDIO:
				log.add("talk audio " + v.remaining());
				break;
			case Records.SEARCH_REQ:
				Records.search(DvrStandIn.this, this, v);
				break;
			case Records.VOD_CTRL_REQ:
				Records.control(DvrStandIn.this, this, v);
				break;
			default:
				log.add("unknown " + type);
				break;
			}
		}

		void login(ByteBuffer v) throws IOException {
			byte[] userName = new byte[32];
			byte[] pass = new byte[16];
			v.get();
			v.get(userName);
			v.get(pass);
			v.position(53);
			int flag = v.getInt();
			v.position(60);
			int mask = v.getInt();
			sub = v.get() == 1;
			int result = 1;
			if (!new String(userName).trim().equals(user) || !new String(pass).trim().equals(password))
				result = 2;
			else if (flag == 1 && (mask == 0 || Integer.numberOfTrailingZeros(mask) >= channels))
				result = 4;
			log.add("login " + flag + " " + (result == 1 ? "ok" : "refused"));
			send(LOGIN_RSP, le(4).putShort((short) result).putShort((short) 0).array());
			if (result != 1)
				return;
			send(DEVICE_INFO, le(4).putShort((short) channels).putShort((short) 0).array());
			if (flag == 1) {
				channel = Integer.numberOfTrailingZeros(mask);
				new Thread("standin-stream") {
					public void run() {
						stream();
					}
				}.start();
			}
		}

		synchronized void send(int type, byte[] value) throws IOException {
			ByteBuffer packet = le(12 + value.length);
			packet.putInt(8 + value.length).putInt(++sequence).putShort((short) type).putShort((short) value.length);
			packet.put(value);
			out.write(packet.array());
			out.flush();
		}

		/**
		 * A frame of the channel's picture each frameMillis, and its sound while audio is on.
		 */
		void stream() {
			H264Encoder encoder = H264Encoder.createH264Encoder();
			encoder.setKeyInterval(10);
			boolean wasSub = sub;
			try {
				for (int frame = 0; mRunning && !socket.isClosed(); frame++) {
					if (wasSub != sub) {
						encoder = H264Encoder.createH264Encoder();
						encoder.setKeyInterval(10);
						wasSub = sub;
					}
					byte[] value = videoFrame(encoder, channel, frame, frame * frameMillis, wasSub ? 176 : 352,
							wasSub ? 144 : 288);
					if (value.length <= 0xffff)
						send(VIDEO_FRAME, value);
					if (audio)
						send(AUDIO_FRAME, tone(frame * frameMillis * 8, frameMillis * 8));
					Thread.sleep(frameMillis);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A video frame TLV's body of the channel's picture: time (4, in ms), width, height (2 each), key
	 * (1), 3 spare, then the H.264 data.
	 */
	static byte[] videoFrame(H264Encoder encoder, int channel, int frame, int time, int width, int height) {
		VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(drawChannel(channel, frame, width, height),
				ByteBuffer.allocate(256 * 1024));
		ByteBuffer data = encoded.getData();
		ByteBuffer value = le(12 + data.remaining());
		value.putInt(time).putShort((short) width).putShort((short) height);
		return value.put((byte) (encoded.isKeyFrame() ? 1 : 0)).put(new byte[3]).put(data).array();
	}

	/**
	 * The channel's picture: a grey level of its own, its number (1-based) in large digits, and a
	 * square that moves with the frame number.
	 */
	static Picture drawChannel(int channel, int frame, int width, int height) {
		Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
		byte[] y = picture.getPlaneData(0);
		Arrays.fill(y, (byte) (40 + 30 * (channel % 4) - 128));
		Arrays.fill(picture.getPlaneData(1), (byte) (channel * 37 % 100 - 50));
		Arrays.fill(picture.getPlaneData(2), (byte) (50 - channel * 23 % 100));
		int scale = height / 16;
		String number = String.valueOf(channel + 1);
		for (int d = 0; d < number.length(); d++) {
			int glyph = DIGITS[number.charAt(d) - '0'];
			for (int bit = 0; bit < 15; bit++) {
				if ((glyph >> (14 - bit) & 1) != 0)
					fill(y, width, scale * (1 + 4 * d + bit % 3), scale * (1 + bit / 3), scale, scale, (byte) 127);
			}
		}
		int size = height / 8;
		fill(y, width, frame * 8 % (width - size), height - 2 * size, size, size, (byte) 127);
		return picture;
	}

	/** 3x5 glyphs of 0-9, a row of 3 bits each from the top. */
	static final int[] DIGITS = { 0x7B6F, 0x2492, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF };

	static void fill(byte[] plane, int stride, int x, int y, int w, int h, byte value) {
		for (int row = y; row < y + h; row++) {
			Arrays.fill(plane, row * stride + x, row * stride + x + w, value);
		}
	}

	/**
	 * A 440 Hz tone as 8 kHz G.711 mu-law, its samples from start on.
	 */
	static byte[] tone(int start, int samples) {
		byte[] data = new byte[samples];
		for (int i = 0; i < data.length; i++) {
			data[i] = linearToUlaw((int) (8000 * Math.sin(2 * Math.PI * 440 * (start + i) / 8000.0)));
		}
		return data;
	}

	static byte linearToUlaw(int sample) {
		int sign = sample < 0 ? 0x80 : 0;
		int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
		int exponent = 7;
		while (exponent > 0 && (magnitude & (0x4000 >> (7 - exponent))) == 0)
			exponent--;
		int mantissa = (magnitude >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}
}
