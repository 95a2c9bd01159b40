/*
 * Holds one stored device's connection settings. All fields except the channel count are fixed at
 * construction. Identity depends only on the name, so two objects with the same name but different
 * addresses are equal.
 */
package common.device;

/**
 * A stored device. Its name is its key; it is reached at address and port (NETMODE_IP) or by its
 * device ID through the lookup server (NETMODE_ID).
 */
public class EyeDeviceInfo {
	public static final int NETMODE_IP = 1;
	public static final int NETMODE_ID = 2;

	private String mDeviceName;
	private String mAddress;
	private int mPort;
	private String mDeviceId;
	private String mUser;
	private String mPassword;
	private int mChanTotal;
	private int mNetMode;

	public EyeDeviceInfo(String deviceName, int netMode, String address, int port, String deviceId, String user,
			String password, int chanTotal) {
		mDeviceName = deviceName;
		mNetMode = netMode;
		mAddress = address;
		mPort = port;
		mDeviceId = deviceId;
		mUser = user;
		mPassword = password;
		mChanTotal = chanTotal;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public int getNetMode() {
		return mNetMode;
	}

	public String getAddress() {
		return mAddress;
	}

	public int getPort() {
		return mPort;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getUser() {
		return mUser;
	}

	public String getPassword() {
		return mPassword;
	}

	public int getChanTotal() {
		return mChanTotal;
	}

	public void setChanTotal(int chanTotal) {
		mChanTotal = chanTotal;
	}

	/**
	 * The device number the login carries: a numeric device ID, else 0.
	 */
	public int getDeviceInfo() {
		try {
			// "80001" in NETMODE_ID gives 80001. "abc" in NETMODE_ID gives 0 through the catch.
			// Any NETMODE_IP device gives 0 whatever its ID holds.
			return mNetMode == NETMODE_ID ? Integer.parseInt(mDeviceId) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public boolean equals(Object o) {
		// LinkedList.indexOf and remove in EyeDeviceManager use this test, so they match by name
		// alone. A null name throws NullPointerException here and in hashCode.
		return o instanceof EyeDeviceInfo && ((EyeDeviceInfo) o).mDeviceName.equals(mDeviceName);
	}

	@Override
	public int hashCode() {
		return mDeviceName.hashCode();
	}
}
