/*
 * Packs files into one zip and unpacks a zip into a folder, using java.util.zip streams with
 * Commons IO for the copying. zipFiles passes I/O errors to its caller; unzip catches them and
 * returns the files written until then.
 */
package com.pribevel.wechatrestore.utils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /** Zips the files, in the given order, each under its bare file name. */
    public static void zipFiles(List<String> filePaths, String zipFilePath) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            for (String filePath : filePaths) {
                File file = new File(filePath);
                // Two paths with the same file name give the same entry name, and the second
                // putNextEntry then throws ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                FileUtils.copyFile(file, out);
                out.closeEntry();
            }
        }
    }

    /** Unzips every entry into dir, making the folders it names; returns the files in zip order. */
    public static List<File> unzip(File zipFile, File dir) {
        List<File> files = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // The entry name is taken relative to dir, so an entry named a/b.txt is written to
                // dir/a/b.txt.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Makes the parent folders too, because a zip need not list folder entries before
                // the files inside them.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // The zip stream reads only to the end of the current entry, so only this
                    // entry's bytes are written.
                    IOUtils.copy(in, out);
                }
                files.add(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }
}
