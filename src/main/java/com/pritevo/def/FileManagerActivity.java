/*
 * Browses image or video files in a ListView or a GridView, lets the user step into and out of
 * subfolders, open a file, and delete one entry or all of them. Two flags steer everything:
 * ImageOrVideo picks which PathInfo (imagesPath or videoPath) and which PathInfoStyle is listed,
 * and ListOrGrid picks ItemAdapter on lv_file or GridAdapter on gv_file. freshChangeFile reloads
 * the shared mFiles array from the chosen PathInfo and rebuilds the adapter; navigation, type
 * switches and deletes end by calling it. The edit button toggles isBianji, which makes item taps
 * delete instead of open.
 */
package com.pritevo.def;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.gooclinet.adapter.PathInfo;
import com.ui.pack.GridAdapter;
import com.ui.pack.GridViewHolder;
import com.ui.pack.ItemAdapter;
import com.ui.pack.ItemViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.video.h264.GlobalUtil;

import common.file.FileManager;

import java.io.File;

public class FileManagerActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	/**
	 * List adapter; each replacement in this class first calls clean() on the old one, and
	 * onDestroy cleans the last one.
	 */
	protected ItemAdapter adt_file;
	protected GridAdapter adt_grid;
	protected boolean ImageOrVideo = false;// 图片和视频切换
	protected boolean ListOrGrid = true;// true: 列表, false: 网格
	/**
	 * Each PathInfo keeps its own position through clickInto and clickOuto, so switching between
	 * images and videos returns to where that type was left.
	 */
	private PathInfo imagesPath = new PathInfo(null, -1);	
	private PathInfo videoPath = new PathInfo(null, -1); // 视频目录
	/**
	 * Listing shown by the current adapter; item positions index into it directly, and deleteAll
	 * may set it to null until the next reload.
	 */
	private File[] mFiles;
	private ListView lv_file;	
	private GridView gv_file;// 网格形式显示的文件view
	private RadioButton rdbImage;
	private RadioButton rdbVideo;

	private final int OLD_SELECT_IMAGE = 0;
	private final int OLD_SELECT_VIDEO = 1;
	private final int OLD_SELECT_GRID = 2;
	private final int OLD_SELECT_LIST = 3;
	/**
	 * Only moves between paired values: choosing video turns IMAGE into VIDEO, choosing grid turns
	 * LIST into GRID, and the reverse.
	 */
	private int oldSelectId = OLD_SELECT_IMAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.atv_file);
		// The views must be looked up before freshChangeFile sets an adapter on lv_file.
		initLvAndGv();
		freshChangeFile(imagesPath);
		initRadios();
		initAnotherViews();
	}

	public Button ckbEdite;
	private Button ckbClean;
	/**
	 * Edit mode: while true, item taps ask to delete instead of opening; the edit button toggles
	 * it and goBack clears it.
	 */
	private boolean isBianji;

	private void initAnotherViews() {
		ckbEdite = (Button) findViewById(R.id.btn_edite);
		ckbEdite.setOnClickListener(this);
		ckbClean = (Button) findViewById(R.id.btn_clean);
		ckbClean.setOnClickListener(this);

	}

	private void initLvAndGv() {
		lv_file = (ListView) findViewById(R.id.lv_file);
		lv_file.setOnItemClickListener(mOnItemClickListener);
		
		gv_file = (GridView) findViewById(R.id.gv_file);
		gv_file.setOnItemClickListener(mOnItemClickListener);
	}
	
	/**
	 * On a change of btn_edite, redraws the current view: in list mode it takes the adapter from
	 * lv_file if none is held, otherwise cleans it, then reloads its bitmaps; in grid mode it
	 * invalidates the grid.
	 */
	CompoundButton.OnCheckedChangeListener ckbEditeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.btn_edite:
				if (ListOrGrid) {
					if (adt_file == null) {
						adt_file = (ItemAdapter) lv_file.getAdapter();	
					} else {
						adt_file.clean();
					}
					adt_file.updataBitmap();
				} else {
					if (adt_grid == null) {
						adt_grid = (GridAdapter) gv_file.getAdapter();
					}
					adt_grid.notifyDataSetInvalidated();
				}
				break;

			default:
				break;
			}
		}
	};

	private void freshChangeFile(final PathInfo pathInfo) {
		// Both styles are read from the PathInfo passed in, so the caller must pass the path that
		// matches ImageOrVideo.
		mFiles = ImageOrVideo ? pathInfo.getFiles(PathInfo.PathInfoStyle.video, true) : pathInfo.getFiles(PathInfo.PathInfoStyle.image, true);

		if (ListOrGrid) {
			if (adt_file != null) {
				adt_file.clean();
			}
			adt_file = new ItemAdapter(FileManagerActivity.this, mFiles);
			lv_file.setAdapter(adt_file);
			gv_file.setVisibility(View.GONE);
			lv_file.setVisibility(View.VISIBLE);
			adt_file.updataBitmap();
		} else {
			adt_grid = new GridAdapter(mFiles, this);
			gv_file.setAdapter(adt_grid);
			adt_grid.notifyDataSetInvalidated();
		}
	}

	private void initRadios() {
		rdbImage = (RadioButton) findViewById(R.id.rdb_image);
		rdbVideo = (RadioButton) findViewById(R.id.rdb_video);
		// These setChecked calls happen before the group listener is registered, so they do not
		// trigger a second load.
		rdbImage.setChecked(!ImageOrVideo);
		rdbVideo.setChecked(ImageOrVideo);
		((RadioGroup) findViewById(R.id.rdg_file)).setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adt_file != null) {
			adt_file.clean();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rdb_image: {
			// Image and video reload from their own PathInfo; grid and list below only rebuild the
			// view from the current mFiles, and do nothing while it is null.
			if (oldSelectId == OLD_SELECT_VIDEO) {
				oldSelectId = OLD_SELECT_IMAGE;
			}
			ImageOrVideo = false;
			freshChangeFile(imagesPath);
			break;
		}

		case R.id.rdb_video: {
			if (oldSelectId == OLD_SELECT_IMAGE) {
				oldSelectId = OLD_SELECT_VIDEO;
			}
			ImageOrVideo = true;
			freshChangeFile(videoPath);
			
			break;
		}
		case R.id.rdb_gridview: {
			if (oldSelectId == OLD_SELECT_LIST) {
				oldSelectId = OLD_SELECT_GRID;
			}
			ListOrGrid = false;
			if (mFiles != null) {
				lv_file.setVisibility(View.GONE);
				adt_grid = new GridAdapter(mFiles, this);
				gv_file.setAdapter(adt_grid);
				gv_file.setVisibility(View.VISIBLE);
				adt_grid.notifyDataSetInvalidated();
			}
			break;
		}
		case R.id.rdb_listview: {
			if (oldSelectId == OLD_SELECT_GRID) {
				oldSelectId = OLD_SELECT_LIST;
			}
			ListOrGrid = true;
			if (mFiles != null) {
				gv_file.setVisibility(View.GONE);
				if (adt_file != null) {
					adt_file.clean();
				}
				adt_file = new ItemAdapter(this, mFiles);
				lv_file.setAdapter(adt_file);
				lv_file.setVisibility(View.VISIBLE);
				adt_file.updataBitmap();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through goBack, which steps up one folder or finishes at the root; this method
		// returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_to_menu:
			goBack();
			break;
		case R.id.btn_edite: {			
			// Entering edit mode hides the image/video radio group and shows the clean button;
			// leaving restores both, and the adapter is then redrawn so rows can reflect the mode.
			if (isBianji) { 
				findViewById(R.id.rdg_file).setVisibility(View.VISIBLE);
				ckbEdite.setText(R.string.IDS_DELETE);
				isBianji = false;
				ckbClean.setVisibility(View.GONE);
			} else {
				findViewById(R.id.rdg_file).setVisibility(View.GONE);
				ckbEdite.setText(R.string.alarmclose);
				isBianji = true;
				ckbClean.setVisibility(View.VISIBLE);
			}
			 
			if (ListOrGrid) {
				// If no list adapter is held yet, it is taken from lv_file and its bitmaps are
				// loaded; otherwise invalidating it is enough.
				if (adt_file == null) {
					adt_file = (ItemAdapter) lv_file.getAdapter();
					adt_file.updataBitmap();
				} else {
					adt_file.notifyDataSetInvalidated();
				}
			} else {
				if (adt_grid == null) {
					adt_grid = (GridAdapter) gv_file.getAdapter();
				}
				adt_grid.notifyDataSetInvalidated();
			}
			break;
		}
		case R.id.btn_clean:
			this.deleteAll();
			break;
		default:
			break;
		}
	}

	private void goBack() {
		// Any back press ends edit mode first.
		ckbEdite.setText(R.string.IDS_DELETE);
		ckbClean.setVisibility(View.GONE);
		isBianji = false;
		if (ImageOrVideo) {
			// PathInfoStyle.image 照片|| PathInfoStyle.video 录像
			if (videoPath.isRootPath()) {
				finish();
			} else {			
				videoPath.clickOuto();
				// At a level where isSubfileNotDirector() is false, the type radio buttons hidden
				// on entry come back and list mode is forced; the list adapter built here on the
				// old mFiles is replaced right after, when freshChangeFile reloads from videoPath.
				if (!videoPath.isSubfileNotDirector()) {
					rdbImage.setVisibility(View.VISIBLE);
					rdbVideo.setVisibility(View.VISIBLE);
					oldSelectId = OLD_SELECT_VIDEO;
					ListOrGrid = true;
					rdbVideo.setChecked(true);
					gv_file.setVisibility(View.GONE);
					if (adt_file != null) {
						adt_file.clean();
					}
					adt_file = new ItemAdapter(this, mFiles);
					lv_file.setAdapter(adt_file);
					lv_file.setVisibility(View.VISIBLE);
					adt_file.updataBitmap();
				}
				freshChangeFile(videoPath);
			}
		} else {
			// Same steps as the video branch, applied to imagesPath.
			if (imagesPath.isRootPath()) {
				finish();
			} else {
				imagesPath.clickOuto();
				if (!imagesPath.isSubfileNotDirector()) {
					rdbImage.setVisibility(View.VISIBLE);
					rdbVideo.setVisibility(View.VISIBLE);
					oldSelectId = OLD_SELECT_IMAGE;
					ListOrGrid = true;
					rdbImage.setChecked(true);
					gv_file.setVisibility(View.GONE);
					if (adt_file != null) {
						adt_file.clean();
					}
					adt_file = new ItemAdapter(this, mFiles);
					lv_file.setAdapter(adt_file);
					lv_file.setVisibility(View.VISIBLE);
					adt_file.updataBitmap();
				}
				freshChangeFile(imagesPath);
			}
		}
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In edit mode a tap on any row asks to delete that entry instead.
			if (isEditing()) { 
				deletePosition(position);
			} else {  
 				if (ImageOrVideo) {
 					Object file = null;
 					if (ListOrGrid) {
						ItemViewHolder holder = (ItemViewHolder) view.getTag();
						file = holder.image.getTag();
					} else {
						GridViewHolder holder = (GridViewHolder) view.getTag();
						file = holder.image.getTag();
					}
 					// A row whose image view carries a tag is entered: its tag string goes to
 					// clickInto and the view switches to list mode. If the new level is one where
 					// isSubfileNotDirector() is true, the type radio buttons are hidden so the
 					// type cannot change inside it.
 					if(file != null)
 					{
						oldSelectId = OLD_SELECT_LIST;
						ListOrGrid = true;
						String fileName = file.toString();
						videoPath.clickInto(fileName);
						freshChangeFile(videoPath);
						((RadioButton) findViewById(R.id.rdb_listview)).setChecked(true);
						if (videoPath.isSubfileNotDirector()) { 
							rdbImage.setVisibility(View.GONE);
							rdbVideo.setVisibility(View.GONE);
						} 
						videoPath.isRootPath();
						return;
 					}

					// Untagged video rows are played through an ACTION_VIEW intent as video/mp4,
					// but only while external storage is mounted.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(FileManagerActivity.this, R.string.no_sdcard_cannot_play, Toast.LENGTH_SHORT).show();
					} else {
						// A file under the data directory only gets a toast; playback is still
						// started.
						if (mFiles[position].getAbsoluteFile().toString().startsWith(Environment.getDataDirectory().toString())) {
							//文件不在SD卡
							Toast.makeText(FileManagerActivity.this, "不是在SD卡里面的东西 ", Toast.LENGTH_SHORT).show();
						}
 
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(mFiles[position]);
						System.out.println("URI:" + uri);
						it.setDataAndType(uri, "video/mp4");
						// Request code 0; onActivityResult only logs the codes.
						startActivityForResult(it, 0);
					}
				} else {// 图片
					Object file = null;
 					if (ListOrGrid) {
						ItemViewHolder holder = (ItemViewHolder) view.getTag();
						file = holder.image.getTag();
					} else {
						GridViewHolder holder = (GridViewHolder) view.getTag();
						file = holder.image.getTag();
					}
 					// An untagged image row opens the gallery with every path in mFiles and the
 					// tapped index: tapping the third of five files sends five paths and select 2.
 					if(file == null)
 					{
						Intent mIntent = new Intent(FileManagerActivity.this, CaptureGalleryActivity.class);
						
						int len = mFiles.length;
                        String[] pathArray = new String[len];
						for (int i = 0; i < len; i ++) {
							pathArray[i] = mFiles[i].getPath();
						}
						mIntent.putExtra("pathArray", pathArray);
						mIntent.putExtra("select", position);
					
						startActivity(mIntent);
						return;
 					}
 					 
					// A tagged image row is entered the same way as a video one, through
					// imagesPath.
					oldSelectId = OLD_SELECT_LIST;
					ListOrGrid = true;
					String fileName = file.toString();
					imagesPath.clickInto(fileName);
					freshChangeFile(imagesPath);
					((RadioButton) findViewById(R.id.rdb_listview)).setChecked(true);
					if (imagesPath.isSubfileNotDirector()) {
						rdbImage.setVisibility(View.GONE);
						rdbVideo.setVisibility(View.GONE);
					} 
					imagesPath.isRootPath();
 				}
			}
		}
	};

	private void deletePosition(final int position) {
		 
		// Nothing happens for a null entry; otherwise a dialog confirms before anything is
		// deleted.
		if (mFiles[position] != null) {
			String msg = getResources().getText(R.string.sure_delete) + "\"" + mFiles[position].getName() + "\"";
			new AlertDialog.Builder(this).setTitle(msg).setPositiveButton(R.string.IDS_Sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					boolean skip = false;
					if (FileManagerActivity.this.ImageOrVideo) {
						String filePath = mFiles[position].getPath();
						// A video is kept if any of the first nine GlobalUtil.luxiangFile entries
						// equals or contains its path, so containment also matches a folder whose
						// path lies inside an entry, such as "/a/rec" against "/a/rec/1.mp4".
						for (int i = 0; i < 9; i++) {
							if (GlobalUtil.luxiangFile[i].equals(filePath) || GlobalUtil.luxiangFile[i].indexOf(filePath) != -1) {
								skip = true;
							}
						}
					}
					if (skip) {
						Toast.makeText(FileManagerActivity.this, R.string.file_notdelete, Toast.LENGTH_SHORT).show();
					} else {
						File deleteFile = mFiles[position];
						FileManager.deleteFile(deleteFile);
						// The file is removed from disk and mFiles is replaced with the array
						// FileManager.deleteFiles returns for that position, before the listing is
						// reloaded from the path.
						mFiles = FileManager.deleteFiles(mFiles, position);
						if (ImageOrVideo) {
							freshChangeFile(videoPath);
						} else {
							freshChangeFile(imagesPath);
						}
					}
				}
			}).setNegativeButton(R.string.IDS_Dispos, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}
	
	private void deleteAll() {
		 
		// An empty or missing listing shows no dialog.
		if (mFiles == null || mFiles.length == 0) {
			return;
		}
		String msg = getResources().getText(R.string.clean) + "?";
		new AlertDialog.Builder(this).setTitle(msg).setPositiveButton(R.string.IDS_Sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				boolean mSkip = false;
				// Each entry is checked on its own: a match stops that entry's check, marks it
				// kept and records that something was skipped, and unmatched entries are deleted.
				for (int position = 0; position < mFiles.length; position++) {
					boolean skip = false;
					if (FileManagerActivity.this.ImageOrVideo) {
						String filePath = mFiles[position].getPath();
						for (int i = 0; i < 9; i++) {
							if (GlobalUtil.luxiangFile[i].equals(filePath) || GlobalUtil.luxiangFile[i].indexOf(filePath) != -1) {
								skip = true;
								mSkip = true;
								break;
							}
						}
					}
					if (skip == false) {

						File deleteFile = mFiles[position];
						FileManager.deleteFile(deleteFile);
					}
				}
				// With nothing kept mFiles is cleared, and with something kept one toast reports
				// it; either way freshChangeFile then reloads the listing from the current path.
				if (mSkip == false) {
					mFiles = null;
				} else {
					Toast.makeText(FileManagerActivity.this, R.string.file_notdelete, Toast.LENGTH_SHORT).show();
				}

				if (ImageOrVideo) {
					freshChangeFile(videoPath);
				} else {
					freshChangeFile(imagesPath);
				}
			}
		}).setNegativeButton(R.string.IDS_Dispos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Read by the item click listener to choose delete over open.
	 */
	public boolean isEditing() {
		return isBianji;
	}
 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.e("", "requestCode:"+ requestCode);			
			Log.e("", "resultCode:"+ resultCode);						
		 
		super.onActivityResult(requestCode, resultCode, data);
	}



}
