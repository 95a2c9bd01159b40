/*
 * Numeric command codes, 1 through 8, for controlling a playback transfer.
 */
package com.pritevo.def;

/**
 * Package-private, with static non-final fields, so code in com.pritevo.def reads them without an
 * instance and can also reassign them.
 */
class GLNK_PlayCommand {

	/*
	 * 开始传输
	 */
	public static int GLNK_PlayCommandStart = 1;

	/*
	 * 暂停传输
	 */
	public static int GLNK_PlayCommandPause = 2;

	/*
	 * 恢复传输
	 */
	public static int GLNK_PlayCommandResume = 3;

	/*
	 * 结束传输
	 */
	public static int GLNK_PlayCommandStop = 4;

	/*
	 * 增加播放速度
	 */
	public static int GLNK_PlayCommandPlus = 5;

	/*
	 * 减少播放速度
	 */
	public static int GLNK_PlayCommandMinus = 6;

	/*
	 * 跳帧
	 */
	public static int GLNK_PlayCommandJumpFrame = 7;

	/*
	 * 告诉回放端时间
	 */
	public static int GLNK_PlayCommandUpdateTime = 8;
}
