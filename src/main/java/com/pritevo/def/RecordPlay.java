package com.pritevo.def;

import android.app.Activity;

public class RecordPlay extends Activity {
}
