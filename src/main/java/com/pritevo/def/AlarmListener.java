package com.pritevo.def;

public class AlarmListener {
	public interface AlarmCallBack {
		void OnViewAlarm();
	}

	public static void addListener(AlarmCallBack callBack) {
	}

	public static void removeListener(AlarmCallBack callBack) {
	}
}
