package com.pribevel.wechatrestore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.pribevel.wechatrestore.server.DocServer;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.LaunchActivity;
import com.zennoza.pdfconverterpro.ScreenDump;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The document tool's start command (not a test: surefire's patterns leave it out):
 * {@code mvn -q test -Dtest=DocToolStart -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the server stand-in, then LaunchActivity, which signs in and opens DocMainActivity; prints
 * what that screen (and the first boot's privacy dialog) shows and writes target/doctool-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DocToolStart {

    @Test
    public void start() throws Exception {
        DocServer.ensureStarted();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        DocMainActivity main = Robolectric.buildActivity(DocMainActivity.class,
                DocTestSupport.awaitStarted(DocMainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ScreenDump.printTexts(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- over it, the dialog shows:");
            ScreenDump.print(dialog.getWindow().getDecorView());
        }
        ScreenDump.writePng(main, "doctool-start.png");
    }
}
