/*
 * Unpacks a zip archive entry by entry under a destination folder, making folders as it goes. An
 * I/O failure is logged and ends the unpacking, and files already written stay in place.
 */
package com.dorrarex.SDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    /**
     * Unpacks the zip into the destination folder; entry names are read in the charset, UTF-8
     * when it is null.
     */
    public static void extract(File zipFile, String destination, Charset charset) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile), charset == null ? StandardCharsets.UTF_8 : charset)) {
            // getNextEntry returns null after the last entry, which ends the loop. Each entry name
            // is joined under destination exactly as it is stored.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(destination, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are made here because an archive need not list a directory
                    // entry before the files inside it.
                    file.getParentFile().mkdirs();
                    // The ZipInputStream yields bytes only up to the end of the current entry, so
                    // this copies just this entry. A file already at that path is overwritten.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            Logger.logException("Dorrarex", "extract failed: " + zipFile, e);
        }
    }
}
