package com.torsaza.framework.model.file;

/**
 * 文件地址：真实文件路径，加上复合文件（KOT/ZIP/CHM...）里的内部文件路径。
 * 写成字符串时为 "文件路径|内部路径"。
 */
public class KJFileUrl {
    public static final String SEPARATOR = "|";

    public String filePath;
    public String innerFilePath;

    public KJFileUrl(String filePath, String innerFilePath) {
        this.filePath = filePath;
        this.innerFilePath = innerFilePath;
    }

    public static KJFileUrl parse(CharSequence fullPath) {
        if (fullPath == null)
            return null;
        String path = fullPath.toString();
        int pos = path.indexOf(SEPARATOR);
        if (pos < 0)
            return new KJFileUrl(path, null);
        return new KJFileUrl(path.substring(0, pos), path.substring(pos + SEPARATOR.length()));
    }

    public static String makePath(String filePath, String innerFilePath) {
        if (innerFilePath == null)
            return filePath;
        return filePath + SEPARATOR + innerFilePath;
    }

    public static boolean isCompositePath(String path) {
        return path != null && path.indexOf(SEPARATOR) >= 0;
    }

    public boolean isValid() {
        return filePath != null && filePath.length() > 0;
    }

    public boolean isCompositeFile() {
        return innerFilePath != null;
    }

    public String makeFullPath() {
        return makePath(filePath, innerFilePath);
    }

    public String getRealFilePath2() {
        return filePath;
    }
}
