package com.pritevo.def;

import android.app.Activity;

public class SydeFenAdd extends Activity {
}
