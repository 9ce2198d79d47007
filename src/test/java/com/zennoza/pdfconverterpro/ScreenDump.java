package com.zennoza.pdfconverterpro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * For the start commands: what an activity's screen shows, as text and as a PNG. Drawing is real
 * when the caller runs under {@code @GraphicsMode(NATIVE)}.
 */
public final class ScreenDump {

    private ScreenDump() {
    }

    /** Prints each shown text of the activity's views, in tree order; a view with no text gives its [description]. */
    public static void printTexts(Activity activity) {
        System.out.println("--- " + activity.getClass().getName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    /** Draws the activity's window into target/NAME. */
    public static void writePng(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- screen written to " + file.getAbsolutePath());
    }

    /** Prints each shown text of the view and its children, in tree order. */
    public static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (!(view instanceof ViewGroup) && view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
