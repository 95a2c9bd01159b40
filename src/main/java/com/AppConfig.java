/*
 * Sets up the app's global configuration at startup: init fills BaseConfig's crash-report mail
 * fields, then copies boolean, string and integer resources plus fixed flags into static fields of
 * GlobalUtil. It also stamps the current date into GlobalUtil.date through
 * TimeOutCheckTool.setDate, so init must run before any code that reads those GlobalUtil fields.
 */
package com;

import android.content.Context;

import base.BaseConfig;

import com.pritevo.def.R;
import com.video.h264.GlobalUtil;

public class AppConfig {
	public static int ViewTotal = 16;

	/**
	 * Every assignment overwrites a shared static, so calling init again resets any value that
	 * other code changed in the meantime.
	 */
	public static void init(Context context) {
		BaseConfig.FromAddress = "feedback@mail.example";
		BaseConfig.SenderEmailPw = "YOUR_EMAIL_PASSWORD";
		BaseConfig.ToAddress = "receiver1@mail.example";
		// The crash-report subject is built only with a non-null context, joining a fixed prefix,
		// the localized app name and a fixed suffix.
		if (context != null)
			BaseConfig.Subject = "SydeFen " + context.getResources().getString(R.string.app_name)
					+ " Android Crash Report";
		// 多个目标邮箱,请修改为实际需要的
		BaseConfig.Receivers = new String[] { "receiver1@mail.example",
				"receiver2@mail.example", "receiver3@mail.example" };
		BaseConfig.Ccs = null;
		
		// Records today's date as an eight-digit year-month-day string, with month and day
		// zero-padded, before the remaining settings are read.
		TimeOutCheckTool.setDate();
		GlobalUtil.OVSIAlarmConfig = context.getResources().getBoolean(R.bool.push_open_boolean);
		GlobalUtil.pushURL = context.getResources().getString(R.string.push_url);
		GlobalUtil.push_IDPrefix = context.getResources().getString(R.string.push_id_prefix);
		GlobalUtil.companyId = context.getResources().getString(R.string.push_company_id);
		GlobalUtil.NEEDP2P = context.getResources().getBoolean(R.bool.ip_mode_boolean);
		GlobalUtil.ADMob = context.getResources().getBoolean(R.bool.admod_boolean);
		GlobalUtil.VideoSearchCount = 0xff;
		GlobalUtil.CheckMode = context.getResources().getInteger(R.integer.check_mode);
		GlobalUtil.CompanyName = context.getResources().getString(R.string.company_name);
		GlobalUtil.CompanyIdentity = context.getResources().getString(R.string.company_id);
		GlobalUtil.ONLYLANUDP = true;
		GlobalUtil.AUDIO_REQ = context.getResources().getBoolean(R.bool.audio_request_boolean);
		GlobalUtil.IS_DOORPWD_ENCRY = context.getResources().getBoolean(R.bool.doorpwd_encry_boolean);
		GlobalUtil.CompanyName2 = context.getResources().getString(R.string.company_name2);
		GlobalUtil.CompanyIdentity2 = context.getResources().getString(R.string.company_id2);
		GlobalUtil.NEEDCHECKLICENSE = false;
		GlobalUtil.SHOWRECORDCONTROL = false;
		GlobalUtil.PTT = false;
		GlobalUtil.TIMELIMIT = false;
		GlobalUtil.TimeArray = new int[]{2015, 11, 30};
		GlobalUtil.DEBUG = false;
		GlobalUtil.LOG_DEBUG = false;
		GlobalUtil.ImproveDigHole = true;
		GlobalUtil.ONLYFORWARDING = false;
		GlobalUtil.SHOWSWITCHSTREAM = context.getResources().getBoolean(R.bool.show_timeasync_boolean);
		GlobalUtil.IsDrawBgBitmap = false;
	}
}
