/*
 * Wraps one entry of a jar file as a NutResource whose input stream is read straight from that
 * jar. One constructor opens the jar from a path and looks the entry up by name. The other adopts
 * an already open JarFile and entry as given.
 */
package io.github.zenlerix.commons.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Nut资源文件扩展类：JarEntry
 */

public class JarEntryResource extends NutResource {
    private JarFile jar;
    private JarEntry entry;

    public JarEntryResource(JarEntryInfo jeInfo) throws IOException {
        this.jar = new JarFile(jeInfo.getJarPath());
        this.entry = jar.getJarEntry(jeInfo.getEntryName());
        if (null == entry) {
            // Nothing will hold the jar once the constructor throws, so it is closed here before
            // the IOException for the missing entry.
            jar.close();
            throw new IOException("Invalid JarEntry :" + jeInfo);
        }
        this.name = jeInfo.getEntryName();
    }

    public JarEntryResource(JarFile jar, JarEntry jen, String name) {
        this.jar = jar;
        this.entry = jen;
        this.name = name;
    }

    public JarFile getJar() {
        return jar;
    }

    public JarEntry getEntry() {
        return entry;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return this.jar.getInputStream(this.entry);
    }
}
