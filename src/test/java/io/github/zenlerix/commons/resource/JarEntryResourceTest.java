/*
 * Builds a jar with one text entry in a temporary folder, reads the entry through
 * JarEntryResource, and checks that a missing entry fails with an IOException.
 */
package io.github.zenlerix.commons.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarEntryResourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsEntryAndRefusesMissingOne() throws Exception {
        // The folder name has a space, so the jar path given to JarEntryInfo contains one.
        File jar = new File(tmp.newFolder("a b"), "t.jar");
        // Closing the stream finishes the archive before it is read.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("dir/a.txt"));
            out.write("hello".getBytes("UTF-8"));
        }
        JarEntryResource resource = new JarEntryResource(new JarEntryInfo(jar.getPath(), "dir/a.txt"));
        try (InputStream in = resource.getInputStream()) {
            // Scanner.next returns the first token, which is the whole entry text here.
            assertEquals("hello", new Scanner(in, "UTF-8").next());
        }
        // Releases the jar that the resource opened.
        resource.getJar().close();
        try {
            new JarEntryResource(new JarEntryInfo(jar.getPath(), "none.txt"));
            fail();
        } catch (IOException e) {
            // The message must name the missing entry.
            assertTrue(e.getMessage().contains("none.txt"));
        }
    }
}
