package com.pritevo.def;

import android.app.Activity;

public class CaptureGalleryActivity extends Activity {
}
