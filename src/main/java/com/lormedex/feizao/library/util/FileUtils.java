/*
 * Writes a string to a file, replacing its contents, and closes the writer even when writing
 * throws.
 */
package com.lormedex.feizao.library.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileUtils {

    public static void writeFile(String path, String content) throws IOException {
        try (Writer writer = new FileWriter(path)) {
            writer.write(content);
        }
    }
}
