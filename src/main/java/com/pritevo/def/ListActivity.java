package com.pritevo.def;

import android.app.Activity;

public class ListActivity extends Activity {
}
