package com.seltalix.med;

import android.app.Activity;

/**
 * The launcher activity and the target of every notification tap. On a phone it hosts the
 * Flutter UI, which reads the tap from the activity's intent; that UI is not part of this layer.
 */
public final class MainActivity extends Activity {
}
