package io.github.zenlerix.commons.io;

import io.github.zenlerix.commons.Lang;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Writes the content to the file in UTF-8, replacing what it held.
     */
    public static void write(String fileName, String content) {
        try {
            Files.write(Paths.get(fileName), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw Lang.wrapThrow(e);
        }
    }
}
