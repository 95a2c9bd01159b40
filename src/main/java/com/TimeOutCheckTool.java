/*
 * Checks the device date against the cut-off date in Setting and, once that date has passed, shows
 * a dialog that hands control to an OutOfTimeActionListener. Each instance keeps the Context used
 * for preferences and the dialog, plus the listener. While the date has not passed, isOutOfTime
 * also saves the first date it ran on, and the static setDate builds the same date string for
 * GlobalUtil without needing a Context.
 */
package com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.pritevo.def.R;
import com.video.h264.GlobalUtil;

import java.util.Calendar;

public class TimeOutCheckTool {
	public interface OutOfTimeActionListener {
		public void onOutOfTimeAction();
	}

	Context context;

	OutOfTimeActionListener outOfTimeActionListener;

	public TimeOutCheckTool(Context context,
			OutOfTimeActionListener outOfTimeActionListener) {
		this.context = context;
		this.outOfTimeActionListener = outOfTimeActionListener;
	}

	/**
	 * Returns true and shows the exit dialog when today is after the Setting cut-off; otherwise
	 * returns false and shows nothing.
	 */
	public boolean checkOutOfTimeDialog() {
		boolean isOut = false;
		if (this.isOutOfTime(Setting.standYear, Setting.standMonth,
				Setting.standDay)) {
			OutOfTimeExitDialog(context).show();
			isOut = true;
		}
		return isOut;
	}

	public boolean isOutOfTime(int standYear, int standMonth, int standDay) {
		boolean isOut = false;
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so every comparison adds one to match the one-based
		// standMonth.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		// Within the cut-off year, a current month of 9 against standMonth 8 is out even on day 1,
		// while the cut-off day itself still passes.
		if (year > standYear) {
			isOut = true;
		} else if (year == standYear && month + 1 > standMonth) {
			isOut = true;
		} else if (year == standYear && month + 1 == standMonth
				&& day > standDay) {
			isOut = true;
		} else {
			String m_month = null;
			String s = null;
			int m = month + 1;
			if (m < 10) {
				m_month = "0" + m;
			} else
				m_month = m + "";
			if (day < 10) {
				s = "0" + day;
			} else
				s = day + "";
			String time = year + m_month + s + "";
			SharedPreferences timesettings = context.getSharedPreferences(
					"shareFile", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = timesettings.edit();
			String saveTime = timesettings.getString("time", "");
			// Only the first date seen is kept; later calls leave the stored value untouched.
			if (saveTime.equals("")) {
				editor.putString("time", time);
				editor.commit();
			}
		}
		return isOut;
	}
	public static String setDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		String m_month = null;
		String s = null;
		int m = month + 1;
		if (m < 10) {
			m_month = "0" + m;
		} else
			m_month = m + "";
		if (day < 10) {
			s = "0" + day;
		} else
			s = day + "";
		String time = year + m_month + s + "";
		GlobalUtil.date = time;
		return time;
	}
	public Dialog OutOfTimeExitDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.soft_icon);
		builder.setTitle(R.string.softOutOfTimeTittle);
		builder.setMessage(context.getResources().getString(
				R.string.softOutOfTimeInfo));
		builder.setPositiveButton(R.string.softOutOfTimeExit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (outOfTimeActionListener != null) {
							outOfTimeActionListener.onOutOfTimeAction();
						}
					}
				});
		Dialog d = builder.create();
		DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (outOfTimeActionListener != null) {
					outOfTimeActionListener.onOutOfTimeAction();
				}
			}
		};
		// The back key and outside taps cannot dismiss the dialog, so the button is the normal
		// exit; both the button and cancel paths invoke the listener only when one was given.
		d.setCancelable(false);
		d.setOnCancelListener(listener);
		return d;
	}
}
