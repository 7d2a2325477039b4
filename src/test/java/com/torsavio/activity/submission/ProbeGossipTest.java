package com.torsavio.activity.submission;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeGossipTest {
    @Test
    public void probe() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] d = out.toByteArray();
        System.out.println("PROBE " + d.length + " " + Integer.toHexString(d[0] & 0xff) + " " + org.robolectric.annotation.GraphicsMode.Mode.class);
    }
}
