/*
 * The stand-in device's records: for each channel one of yesterday 12:00 and eight of today, 01:00
 * to 08:00 with the types 1, 2, 4, 8 in turn, each two seconds (20 frames) of the channel's
 * picture. Answers the app's record search (TLV 333) by channel mask, type and time range, and
 * plays a record back on the VOD start command (TLV 1001), then ends the connection.
 */
package standin;

import org.jcodec.codecs.h264.H264Encoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Records {
	static final int SEARCH_REQ = 333, SEARCH_RSP = 334, FILE_INFO = 0x14F;
	static final int VOD_INFO = 1000, VOD_CTRL_REQ = 1001, VOD_CTRL_RSP = 1002;
	static final int FRAMES = 20;

	/** channel is 0-based. */
	final int channel, type;
	final LocalDateTime start;

	Records(int channel, int type, LocalDateTime start) {
		this.channel = channel;
		this.type = type;
		this.start = start;
	}

	/** CH<channel, 1-based>_<yyyyMMdd_HHmmss>_T<type> */
	String name() {
		return String.format("CH%02d_%tY%<tm%<td_%<tH%<tM%<tS_T%d", channel + 1, start, type);
	}

	static List<Records> all(int channels) {
		List<Records> all = new ArrayList<Records>();
		LocalDate today = LocalDate.now();
		for (int c = 0; c < channels; c++) {
			all.add(new Records(c, 8, today.minusDays(1).atTime(12, 0)));
			for (int i = 0; i < 8; i++)
				all.add(new Records(c, 1 << (i % 4), today.atTime(i + 1, 0)));
		}
		return all;
	}

	/**
	 * The search answer, then one file info each: a count above 255 goes as 255 and the rest in
	 * count2.
	 */
	static void search(DvrStandIn dvr, DvrStandIn.Session session, ByteBuffer v) throws IOException {
		v.getInt();
		int mask = v.getInt(), mask2 = v.getInt(), type = v.get() & 0xff;
		v.position(16);
		LocalDateTime from = time(v), to = time(v);
		dvr.log.add("search " + Integer.toHexString(mask) + " " + Integer.toHexString(mask2) + " " + type);
		List<Records> found = new ArrayList<Records>();
		for (Records r : all(dvr.channels)) {
			int bits = r.channel < 32 ? mask >>> r.channel : r.channel < 64 ? mask2 >>> (r.channel - 32) : 0;
			if ((bits & 1) != 0 && (type == 255 || (r.type & type) != 0) && !r.start.isAfter(to)
					&& !r.start.plusSeconds(FRAMES / 10).isBefore(from))
				found.add(r);
		}
		int count = found.size();
		session.send(SEARCH_RSP, DvrStandIn.le(4).put((byte) 1).put((byte) Math.min(count, 255))
				.putShort((short) Math.max(count - 255, 0)).array());
		for (Records r : found) {
			ByteBuffer info = DvrStandIn.le(104).put(Arrays.copyOf(r.name().getBytes(), 64));
			info.putInt(0).putInt(FRAMES * 2000).putInt(FRAMES);
			put(info, r.start);
			put(info, r.start.plusSeconds(FRAMES / 10));
			session.send(FILE_INFO, info.put((byte) r.channel).array());
		}
	}

	static LocalDateTime time(ByteBuffer v) {
		LocalDateTime time = LocalDateTime.of(v.getShort(), v.get(), v.get(), v.get(), v.get(), v.get());
		v.position(v.position() + 5);
		return time;
	}

	static void put(ByteBuffer b, LocalDateTime t) {
		b.putShort((short) t.getYear()).put((byte) t.getMonthValue()).put((byte) t.getDayOfMonth());
		b.put((byte) t.getHour()).put((byte) t.getMinute()).put((byte) t.getSecond()).put((byte) 0).putInt(0);
	}

	/**
	 * Start (1): the control answer (0 ok, 1 no such file), the VOD info, then the record's frames
	 * at ten a second and the end of the connection. Any other command ends the connection.
	 */
	static void control(DvrStandIn dvr, final DvrStandIn.Session session, ByteBuffer v) throws IOException {
		byte[] name = new byte[64];
		v.get(name);
		int cmd = v.get();
		String file = new String(name).trim();
		dvr.log.add("vod " + cmd + " " + file);
		if (cmd != 1) {
			session.socket.close();
			return;
		}
		Records found = null;
		for (Records r : all(dvr.channels)) {
			if (r.name().equals(file))
				found = r;
		}
		byte result = (byte) (found == null ? 1 : 0);
		session.send(VOD_CTRL_RSP, DvrStandIn.le(8).put(result).array());
		ByteBuffer info = DvrStandIn.le(54).put(result);
		info.position(8);
		info.putInt(FRAMES / 10).putInt(0).putInt(0).putInt(0).putShort((short) 352).putShort((short) 288).put((byte) 10);
		session.send(VOD_INFO, info.array());
		if (found == null)
			return;
		final int channel = found.channel;
		new Thread("standin-playback") {
			public void run() {
				H264Encoder encoder = H264Encoder.createH264Encoder();
				encoder.setKeyInterval(10);
				try {
					for (int frame = 0; frame < FRAMES; frame++) {
						session.send(DvrStandIn.VIDEO_FRAME,
								DvrStandIn.videoFrame(encoder, channel, frame, frame * 100, 352, 288));
						Thread.sleep(100);
					}
					session.socket.shutdownOutput();
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
