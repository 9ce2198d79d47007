package com.zennoza.pdfconverterpro;

import com.zennoza.pdfconverterpro.server.ConverterBackend;
import com.zennoza.pdfconverterpro.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The PDF converter's start command (not a test: surefire's patterns leave it out):
 * {@code mvn -q test -Dtest=ConverterStart -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the backend stand-in and MainActivity, prints what the screen shows and writes
 * target/converter-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ConverterStart {

    @Test
    public void start() throws Exception {
        ConverterBackend backend = ConverterBackend.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ScreenDump.printTexts(activity);
            ScreenDump.writePng(activity, "converter-start.png");
        } finally {
            backend.stop();
        }
    }
}
