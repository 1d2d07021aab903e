// Stand-in for NetworkBench's com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation
// (performance monitoring): decodes with BitmapFactory.
package com.networkbench.agent.impl.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class NBSBitmapFactoryInstrumentation {
	public static Bitmap decodeStream(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}
}
