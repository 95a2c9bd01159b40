/*
 * Drives FileManagerActivity under Robolectric over a picture folder that setUp builds, and also
 * checks PathInfo and FileManager directly. setUp writes three PNGs into the image folder and adds
 * an empty sibling folder, so the root level lists two folders. Each test opens the activity,
 * moves through it with tap(), reads the row count of lv_file with count(), and answers delete
 * prompts with confirm(). GlobalUtil.luxiangFile is static and shared with the app, so the video
 * test sets a slot in it and clears that slot again before its assertions.
 */
package com.pritevo.def;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.gooclinet.adapter.PathInfo;
import com.ui.pack.ItemViewHolder;
import com.ui.pack.MainTab_scrolTab;
import com.video.h264.GlobalUtil;

import common.file.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * The folder PathInfo.getImageDir returns; its parent is the level the file list shows first.
	 */
	private File day;
	private FileManagerActivity files;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		// TestHost.reset runs before the folder is fetched, so each test starts from the state
		// reset leaves.
		day = PathInfo.getImageDir();
		for (int i = 0; i < 3; i++)
			ImageIO.write(new BufferedImage(20 + i, 8, BufferedImage.TYPE_INT_RGB), "png", new File(day, "p" + i + ".png"));
		// A second folder beside day makes the root list two entries; the tests expect day at
		// position 1.
		new File(day.getParentFile(), "2000-01-01").mkdir();
	}

	private void open() {
		// setup() takes the activity through create, start and resume, so its lists are filled
		// before the first tap.
		files = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
	}

	private void tap(int id, int position) {
		// Idling first runs pending layout and adapter work; without it getChildAt can return null
		// for a row that is not laid out yet.
		ShadowLooper.idleMainLooper();
		AbsListView view = (AbsListView) files.findViewById(id);
		// The position doubles as the row id, and the click goes to the list's item-click listener
		// as a user tap would.
		view.performItemClick(view.getChildAt(position), position, position);
	}

	private int count() {
		// Always reads lv_file's adapter, even while the grid is the visible view.
		return ((AbsListView) files.findViewById(R.id.lv_file)).getAdapter().getCount();
	}

	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the deletion's list refresh run before the caller counts rows.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void filesTabShowsFoldersThenPicturesAsListAndGrid() {
		// Tab 2 of the main tab strip starts FileManagerActivity; the started intent is taken from
		// the shadow and used to build that activity.
		MainActivity main = TestHost.startApp();
		((MainTab_scrolTab) main.findViewById(R.id.maintab_fliptab_padui_style2)).getTab(2).performClick();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		files = Robolectric.buildActivity(FileManagerActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		View row = ((AbsListView) files.findViewById(R.id.lv_file)).getChildAt(1);
		assertEquals(2, count());
		// The row's ItemViewHolder keeps the folder name as the tag of its image, which identifies
		// day at position 1.
		assertEquals(day.getName(), ((ItemViewHolder) row.getTag()).image.getTag());
		((RadioButton) files.findViewById(R.id.rdb_gridview)).setChecked(true);
		// Tapping a folder in grid mode opens it, and the next assertion shows that the list view
		// is shown again inside it.
		tap(R.id.gv_file, 1);
		assertTrue(files.findViewById(R.id.lv_file).isShown());
		assertEquals(3, count());
		ShadowLooper.idleMainLooper();
		row = ((AbsListView) files.findViewById(R.id.lv_file)).getChildAt(0);
		// Thumbnails load on the main looper, so the idle above is needed before the drawable
		// becomes a BitmapDrawable.
		assertTrue(((ItemViewHolder) row.getTag()).image.getDrawable() instanceof BitmapDrawable);
		((RadioButton) files.findViewById(R.id.rdb_gridview)).setChecked(true);
		AbsListView grid = (AbsListView) files.findViewById(R.id.gv_file);
		assertTrue(grid.isShown());
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void galleryShowsTappedPictureAndSwipeShowsNext() {
		open();
		// The first tap enters day, and the second opens row 1, which is p1, in
		// CaptureGalleryActivity.
		tap(R.id.lv_file, 1);
		tap(R.id.lv_file, 1);
		Intent next = Shadows.shadowOf(files).getNextStartedActivity();
		CaptureGalleryActivity gallery = Robolectric.buildActivity(CaptureGalleryActivity.class, next).setup().get();
		ImageView image = (ImageView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(21, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		long t = SystemClock.uptimeMillis();
		// A drag from x 300 to x 50 within 100 ms is a leftward swipe, which moves the gallery
		// from p1 (width 21) to p2 (width 22).
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
		assertEquals(22, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void deleteOneThenAll() {
		open();
		tap(R.id.lv_file, 1);
		// Edit mode makes a row tap ask whether to delete the file instead of opening it.
		files.findViewById(R.id.btn_edite).performClick();
		tap(R.id.lv_file, 0);
		confirm();
		assertEquals(2, count());
		assertFalse(new File(day, "p0.png").exists());
		// btn_clean removes every picture in the open folder after a single confirmation.
		files.findViewById(R.id.btn_clean).performClick();
		confirm();
		assertEquals(0, count());
		assertEquals(0, day.list().length);
	}

	@Test
	public void videoPlaysAsMp4AndRecordingOneIsNotDeleted() throws Exception {
		File video = new File(PathInfo.getVideoDir(), "r.mp4");
		video.createNewFile();
		// The video list needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		((RadioButton) files.findViewById(R.id.rdb_video)).setChecked(true);
		tap(R.id.lv_file, 0);
		// The first tap enters the video folder and the second plays r.mp4 through an ACTION_VIEW
		// intent.
		tap(R.id.lv_file, 0);
		Intent play = Shadows.shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals(video.getPath(), play.getData().getPath());
		// Slot 3 holds the path of a file being recorded; deleting that file must be refused with
		// the file_notdelete toast.
		GlobalUtil.luxiangFile[3] = video.getPath();
		files.findViewById(R.id.btn_edite).performClick();
		tap(R.id.lv_file, 0);
		confirm();
		// Cleared before the assertions so that a failure cannot leave the shared static slot set
		// for later tests.
		GlobalUtil.luxiangFile[3] = "";
		assertTrue(video.exists());
		assertEquals(files.getString(R.string.file_notdelete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backStepsOutThenCloses() {
		open();
		tap(R.id.lv_file, 1);
		// Inside a folder the type buttons are hidden; the first back returns to the root and
		// shows them again, and only a back at the root finishes the activity.
		assertEquals(View.GONE, files.findViewById(R.id.rdb_image).getVisibility());
		files.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(2, count());
		assertEquals(View.VISIBLE, files.findViewById(R.id.rdb_image).getVisibility());
		assertFalse(files.isFinishing());
		files.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(files.isFinishing());
	}

	@Test
	public void pathInfoStepsIntoAndOutOfFolders() {
		// A fresh PathInfo starts at the root level, where image listing gives the two folders.
		PathInfo path = new PathInfo(null, -1);
		assertEquals(2, path.getFiles(PathInfo.PathInfoStyle.image, true).length);
		assertFalse(path.isSubfileNotDirector());
		path.clickInto(day.getName());
		assertFalse(path.isRootPath());
		// Inside day every entry is a file, so isSubfileNotDirector becomes true.
		assertTrue(path.isSubfileNotDirector());
		assertEquals(new File(day, "p0.png"), path.getFiles(PathInfo.PathInfoStyle.image, true)[0]);
		new File(day, "sub").mkdir();
		// Stepping into sub and straight back out leaves the path in day, which now holds a
		// folder, so the flag turns false and four entries are listed.
		path.clickInto("sub");
		path.clickOuto();
		assertFalse(path.isSubfileNotDirector());
		assertEquals(4, path.getFiles(PathInfo.PathInfoStyle.image, true).length);
		path.clickOuto();
		// The first call returns to the root and the second, made at the root, leaves it there.
		path.clickOuto();
		assertTrue(path.isRootPath());
		// No video files exist in this test, so video listing at the root is empty.
		assertEquals(0, path.getFiles(PathInfo.PathInfoStyle.video, true).length);
	}

	@Test
	public void fileManagerDeletesFoldersAndArrayEntries() {
		// listFiles gives no fixed order, so the expected arrays are built from the same array by
		// index.
		File[] all = day.listFiles();
		// deleteFiles returns a new array without the given index and leaves all unchanged, which
		// lets the next two calls reuse it.
		assertArrayEquals(new File[] { all[0], all[2] }, FileManager.deleteFiles(all, 1));
		assertArrayEquals(new File[] { all[1], all[2] }, FileManager.deleteFiles(all, 0));
		assertArrayEquals(new File[] { all[0], all[1] }, FileManager.deleteFiles(all, 2));
		// deleteFile removes day even though it still holds the three pictures.
		FileManager.deleteFile(day);
		assertFalse(day.exists());
	}
}
