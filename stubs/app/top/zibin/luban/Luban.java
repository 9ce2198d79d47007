/*
 * Stand-in for the Luban image compressor (top.zibin.luban), only the members the app calls:
 * with(Context).load(List).ignoreBy(int).setTargetDir(String).get(). Each image larger than
 * ignoreBy KB is decoded (halved until its longer side is at most 1280 px) and written as a JPEG
 * into the target dir under its own base name; smaller ones are returned as they are, in order.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private final Context context;
    private final List<File> files = new ArrayList<>();
    private int ignoreBy = 100;
    private String targetDir;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(List<File> list) {
        files.addAll(list);
        return this;
    }

    /** Size in KB at or under which a file is left as it is. */
    public Luban ignoreBy(int size) {
        ignoreBy = size;
        return this;
    }

    public Luban setTargetDir(String dir) {
        targetDir = dir;
        return this;
    }

    public List<File> get() throws IOException {
        List<File> result = new ArrayList<>();
        for (File f : files) {
            result.add(compress(f));
        }
        return result;
    }

    private File compress(File src) throws IOException {
        if (src.length() <= ignoreBy * 1024L) return src;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) throw new IOException("not an image: " + src);
        opts.inSampleSize = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 1280) opts.inSampleSize *= 2;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), opts);
        if (bitmap == null) throw new IOException("cannot decode: " + src);
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getPath());
        dir.mkdirs();
        File out = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
