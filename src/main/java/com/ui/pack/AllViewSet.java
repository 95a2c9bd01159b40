/*
 * Lays out four EyeVideoView panes as a 2 by 2 grid, or shows only the focused one at full size.
 * It routes play, stop, record, snapshot, audio, talk and remote commands to the right pane.
 * mFocus picks the pane most actions use, and each focus change reports that pane's state through
 * viewCallBack. pausePlay and rePlay share mPaused, a per-pane snapshot of sources; until rePlay
 * or stopPlay clears it, paused panes count as busy and can still be found.
 */
package com.ui.pack;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gooclinet.adapter.PathInfo;
import com.sydefen.comm.SourceIdent;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The video panes of the main screen, 1 or 4 of them; one has the focus and the pane actions act
 * on it.
 */
public class AllViewSet extends ViewGroup {
	public interface viewCallBack {
		void onFocusViewInfo(SourceIdent ident);

		void onStopSource(SourceIdent ident);

		void onButtonStatus(boolean sounded, boolean talked, int visibleImage, boolean recorded);

		void onRecordFail();

		void onReConnect(SourceIdent ident);

		void notifyUpChannelNum(SourceIdent ident);

		void onTalkResponse(SourceIdent ident, boolean result);
	}

	private static final int MAX_VIEWS = 4;
	/**
	 * All four panes always exist as children; single-pane mode only hides three of them.
	 */
	private final EyeVideoView[] mViews = new EyeVideoView[MAX_VIEWS];
	private viewCallBack mCallBack;
	/**
	 * Layout and measure treat only 1 as single-pane; every other value gives the grid.
	 */
	private int mViewNum = MAX_VIEWS;
	private int mFocus;
	/**
	 * Snapshot taken by pausePlay, indexed by pane, or null when not paused.
	 */
	private SourceIdent[] mPaused;

	public AllViewSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < MAX_VIEWS; i++) {
			final int index = i;
			mViews[i] = new EyeVideoView(context, null);
			mViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tapped pane takes the focus before its source is reported, so the
					// callback sees the new pane.
					setFocusView(index);
					if (mCallBack != null)
						mCallBack.onFocusViewInfo(getFocusPlayIdent());
				}
			});
			addView(mViews[i]);
		}
		// Runs before init, so mCallBack is still null and nothing is reported.
		setFocusView(0);
	}

	public void init(viewCallBack callBack) {
		mCallBack = callBack;
		for (EyeVideoView view : mViews) {
			// Each pane gets the same callback, so pane events reach the listener directly.
			view.setCallBack(callBack);
		}
	}

	/**
	 * Shows 1 pane, the focused one, or 4; a pane hidden this way stops.
	 */
	public void changeView(int num) {
		if (num == mViewNum)
			return;
		mViewNum = num;
		for (int i = 0; i < MAX_VIEWS; i++) {
			// In single mode only the focused pane stays. The others are stopped through stop,
			// which reports onStopSource.
			boolean shown = num == MAX_VIEWS || i == mFocus;
			SourceIdent ident = mViews[i].getIdent();
			if (!shown && ident != null)
				stop(ident.getRecordName(), ident.getChanIndex());
			mViews[i].setVisibility(shown ? VISIBLE : GONE);
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mViewNum == 1) {
			// Only the focused pane is placed; the other three are GONE.
			mViews[mFocus].layout(0, 0, width, height);
			return;
		}
		for (int i = 0; i < MAX_VIEWS; i++) {
			// Example for 800 by 600, pane 3: x = 1 * 800 / 2 = 400 and y = 1 * 600 / 2 = 300, so
			// it fills (400, 300) to (800, 600).
			int x = i % 2 * width / 2;
			int y = i / 2 * height / 2;
			mViews[i].layout(x, y, x + width / 2, y + height / 2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every pane, hidden or not, is measured at half size in the grid or full size in single
		// mode.
		int parts = mViewNum == 1 ? 1 : 2;
		for (EyeVideoView view : mViews) {
			view.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() / parts, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() / parts, MeasureSpec.EXACTLY));
		}
	}

	public void setVideoStyle(boolean original) {
		for (EyeVideoView view : mViews) {
			view.setStretch(!original);
		}
	}

	public void setBackground(Configuration config) {
		requestLayout();
	}

	/**
	 * Plays the channel in the focused pane when it is free, else in the first free pane, else in
	 * the focused one; that pane gets the focus.
	 */
	public void play(String recordName, int channel) {
		EyeDeviceInfo device = EyeDeviceManager.getInstance().getDeviceInfo(recordName);
		if (device == null)
			return;
		int index = mFocus;
		// In grid mode, a busy focused pane starts a scan that stops at the first free pane,
		// because the condition rechecks isBusy(index). With panes 0 and 1 busy and 2 free, index
		// becomes 2. If all are busy, or in single mode, the focused pane is reused.
		for (int i = 0; mViewNum == MAX_VIEWS && i < MAX_VIEWS && isBusy(index); i++) {
			if (!isBusy(i))
				index = i;
		}
		// Stops whatever the chosen pane played before starting the new source.
		mViews[index].stopSource(true);
		setFocusView(index);
		mViews[index].startSource(device, channel);
	}

	/**
	 * A pane is busy while it plays, or while the screen is paused when it played before.
	 */
	private boolean isBusy(int index) {
		// Counting paused panes keeps play from taking a pane that rePlay will restore, since
		// rePlay skips panes that are running.
		return mViews[index].isRunning() || (mPaused != null && mPaused[index] != null);
	}

	/**
	 * Plays the channel as play does and has the panel follow the pane.
	 */
	public void playAndSetForce(String recordName, int channel) {
		play(recordName, channel);
		if (mCallBack != null)
			mCallBack.onFocusViewInfo(getFocusPlayIdent());
	}

	public void stop(String recordName, int channel) {
		int index = getPlayIndex(recordName, channel);
		if (index == -1)
			return;
		// Read before stopSource so onStopSource gets the source this pane played.
		SourceIdent ident = mViews[index].getIdent();
		mViews[index].stopSource(true);
		if (mCallBack != null)
			mCallBack.onStopSource(ident);
	}

	/**
	 * Moves the focus to the pane and reports its sound, talk and record state.
	 */
	public void setFocusView(int position) {
		mFocus = position;
		for (int i = 0; i < MAX_VIEWS; i++) {
			mViews[i].setSelected(i == position);
			// Each pane is redrawn to show its selected state. The layout request matters in
			// single mode, where only the focused pane is placed.
			mViews[i].invalidate();
		}
		requestLayout();
		EyeVideoView view = mViews[position];
		// visibleImage is VISIBLE while the pane records and GONE otherwise.
		if (mCallBack != null)
			mCallBack.onButtonStatus(view.isAudio(), view.isTalk(), view.isRecording() ? VISIBLE : GONE,
					view.isRecording());
	}

	/**
	 * The pane that plays the channel, or played it before pausePlay; -1 for none.
	 */
	public int getPlayIndex(String recordName, int channel) {
		// While paused, the snapshot is searched, so a paused channel still maps to its pane.
		SourceIdent[] idents = mPaused != null ? mPaused : getAllIdent();
		for (int i = 0; i < MAX_VIEWS; i++) {
			SourceIdent ident = idents[i];
			if (ident != null && ident.getRecordName().equals(recordName) && ident.getChanIndex() == channel)
				return i;
		}
		return -1;
	}

	public ArrayList<SourceIdent> getAllPlayIdent() {
		// Holds only panes with a source, in pane order, so list positions need not match pane
		// indexes.
		ArrayList<SourceIdent> idents = new ArrayList<SourceIdent>();
		for (EyeVideoView view : mViews) {
			if (view.getIdent() != null)
				idents.add(view.getIdent());
		}
		return idents;
	}

	/**
	 * The focused pane's source, also once it stopped, so that onStopSource can tell it.
	 */
	public SourceIdent getFocusPlayIdent() {
		return mViews[mFocus].getLastIdent();
	}

	public SourceIdent[] getAllIdent() {
		SourceIdent[] idents = new SourceIdent[MAX_VIEWS];
		for (int i = 0; i < MAX_VIEWS; i++) {
			idents[i] = mViews[i].getIdent();
		}
		return idents;
	}

	public boolean[] getAllRun() {
		boolean[] runs = new boolean[MAX_VIEWS];
		for (int i = 0; i < MAX_VIEWS; i++) {
			runs[i] = mViews[i].isRunning();
		}
		return runs;
	}

	public boolean isRunningFC() {
		return mViews[mFocus].isRunning();
	}

	/**
	 * Stops every pane but those that record, and keeps what they played for rePlay.
	 */
	public void pausePlay() {
		// The snapshot also holds the recording panes. They keep running, so rePlay leaves them
		// alone.
		mPaused = getAllIdent();
		for (int i = 0; i < MAX_VIEWS; i++) {
			if (!mViews[i].isRecording())
				mViews[i].stopSource(true);
		}
	}

	/**
	 * Plays again what pausePlay stopped, in the panes that have not started another since.
	 */
	public void rePlay() {
		if (mPaused == null)
			return;
		for (int i = 0; i < MAX_VIEWS; i++) {
			// A device removed since the pause has no info, and its pane stays empty.
			EyeDeviceInfo device = mPaused[i] == null ? null
					: EyeDeviceManager.getInstance().getDeviceInfo(mPaused[i].getRecordName());
			if (device != null && !mViews[i].isRunning())
				mViews[i].startSource(device, mPaused[i].getChanIndex());
		}
		// The snapshot is used once.
		mPaused = null;
	}

	public void stopPlay() {
		// Dropping the snapshot makes a later rePlay do nothing.
		mPaused = null;
		for (int i = 0; i < MAX_VIEWS; i++) {
			mViews[i].stopSource(true);
		}
	}

	public boolean getFocusVideoIsStreamMain() {
		return mViews[mFocus].isStreamMain();
	}

	public void setFocusVideoStreamType(boolean main) {
		mViews[mFocus].setStreamMain(main);
	}

	public void remoteControlStart(int command) {
		mViews[mFocus].remoteControl(command, true);
	}

	public void remoteControlStop() {
		mViews[mFocus].remoteControl(0, false);
	}

	public void remoteLock(String password, int action) {
		mViews[mFocus].remoteLock(password, action);
	}

	/**
	 * Saves the focused pane's picture under the pictures root.
	 */
	public void saveFocusImage() {
		// A snapshot is taken only while the pane plays.
		if (mViews[mFocus].isRunning())
			mViews[mFocus].saveImage(newFile(PathInfo.getImageDir(), ".jpg"));
	}

	/**
	 * Starts recording the focused pane under the videos root, or ends it; returns whether it
	 * records.
	 */
	public boolean saveFocusRecord() {
		EyeVideoView view = mViews[mFocus];
		if (view.isRecording()) {
			view.stopRecord();
			// Returns false both after stopping and when the pane does not play.
			return false;
		}
		if (!view.isRunning())
			return false;
		// Each recording gets a new file, and its path is kept in GlobalUtil.luxiangFile under the
		// pane index.
		File file = newFile(PathInfo.getVideoDir(), ".mp4");
		view.startRecord(file);
		GlobalUtil.luxiangFile[mFocus] = file.getPath();
		return true;
	}

	private File newFile(File dir, String suffix) {
		SourceIdent ident = mViews[mFocus].getIdent();
		// For record "cam", channel index 0, at 13:05:07.123, the name is cam_1_130507123 plus the
		// suffix. The channel is shown 1-based, and the name holds no date.
		String name = ident.getRecordName() + "_" + (ident.getChanIndex() + 1) + "_"
				+ new SimpleDateFormat("HHmmssSSS").format(new Date()) + suffix;
		return new File(dir, name);
	}

	public boolean getFocusAudio() {
		return mViews[mFocus].isAudio();
	}

	public boolean setFocusAudio(boolean on) {
		return mViews[mFocus].setAudio(on);
	}

	public boolean getFocusTalk() {
		return mViews[mFocus].isTalk();
	}

	public boolean setFocusTalk(boolean on) {
		return mViews[mFocus].setTalk(on);
	}
}
