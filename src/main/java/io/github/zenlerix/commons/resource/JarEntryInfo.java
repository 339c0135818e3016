/*
 * Pairs a jar file path with an entry name, both set only by the constructor; toString joins them
 * with "!/", e.g. JarEntryInfo[lib/a.jar!/x/Y.class].
 */
package io.github.zenlerix.commons.resource;

/**
 * Jar包中的一个条目：jar文件路径 + 条目名称
 */
public class JarEntryInfo {
    private String jarPath;
    private String entryName;

    /**
     * @param jarPath jar文件路径
     * @param entryName 条目名称
     */
    public JarEntryInfo(String jarPath, String entryName) {
        this.jarPath = jarPath;
        this.entryName = entryName;
    }

    public String getJarPath() {
        return jarPath;
    }

    public String getEntryName() {
        return entryName;
    }

    @Override
    public String toString() {
        return "JarEntryInfo[" + jarPath + "!/" + entryName + "]";
    }
}
