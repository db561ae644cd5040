/*
 * Builds the output path for a crop from the input file's name, probing the external storage
 * folder for a free name. The folder need not exist, because exists() is only asked about
 * candidate files.
 */
package com.mivora.nocrop.video.cropper.util;

import android.os.Environment;

import java.io.File;

public class FileNameUtil {

    /**
     * The path of a new file in the VideoENoCropVideo folder, named like the input file. When that
     * name is taken, "_1", "_2", ... go before the extension until a name is free, so a free path in
     * that folder comes back unchanged.
     */
    public static String createOutputPath(String inputPath) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/VideoENoCropVideo");
        String name = new File(inputPath).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot as part of the name, so ".hidden" has dot 0, no extension,
        // and its next free name is ".hidden_1".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";

        File output = new File(folder, name);
        for (int i = 1; output.exists(); i++) {
            output = new File(folder, base + "_" + i + extension);
        }
        return output.getAbsolutePath();
    }
}
