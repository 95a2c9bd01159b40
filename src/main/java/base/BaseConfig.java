/*
 * Static mail settings shared by the app; they stay null until assigned, and FeedbackActivity
 * reads Receivers.
 */
package base;

/**
 * Mail settings of the crash reports and the feedback screen; AppConfig.init fills them.
 */
public class BaseConfig {
	public static String FromAddress;
	public static String SenderEmailPw;
	public static String ToAddress;
	public static String Subject;
	public static String[] Receivers;
	public static String[] Ccs;
}
