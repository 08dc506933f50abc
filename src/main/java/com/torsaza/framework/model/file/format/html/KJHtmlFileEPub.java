package com.torsaza.framework.model.file.format.html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * EPUB 文件（zip）：取封面图片。封面为 OPF 中 <meta name="cover" content="id"> 所指的项，
 * 或 properties="cover-image" 的项，或名字含 "cover" 的图片。
 */
public class KJHtmlFileEPub {

    public static byte[] getFaceBook(String path) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            String container = readText(zip, "META-INF/container.xml");
            String opfPath = container == null ? null : attr(container, "rootfile", "full-path");
            String opf = opfPath == null ? null : readText(zip, opfPath);
            String href = null;
            if (opf != null) {
                String coverId = null;
                Matcher m = Pattern.compile("<meta\\b[^>]*>").matcher(opf);
                while (m.find() && coverId == null) {
                    if ("cover".equals(attrOf(m.group(), "name")))
                        coverId = attrOf(m.group(), "content");
                }
                Matcher items = Pattern.compile("<item\\b[^>]*>").matcher(opf);
                while (items.find() && href == null) {
                    String item = items.group();
                    String props = attrOf(item, "properties");
                    if ((coverId != null && coverId.equals(attrOf(item, "id")))
                            || (props != null && props.contains("cover-image")))
                        href = attrOf(item, "href");
                }
                if (href != null) {
                    int slash = opfPath.lastIndexOf('/');
                    href = slash < 0 ? href : opfPath.substring(0, slash + 1) + href;
                }
            }
            if (href == null) {
                java.util.Enumeration<? extends ZipEntry> en = zip.entries();
                while (en.hasMoreElements() && href == null) {
                    String n = en.nextElement().getName();
                    String l = n.toLowerCase();
                    if (l.contains("cover") && (l.endsWith(".jpg") || l.endsWith(".jpeg") || l.endsWith(".png")))
                        href = n;
                }
            }
            return href == null ? null : read(zip, href);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (zip != null)
                    zip.close();
            } catch (IOException e) {
            }
        }
    }

    private static String attr(String xml, String tag, String name) {
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>").matcher(xml);
        return m.find() ? attrOf(m.group(), name) : null;
    }

    private static String attrOf(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static String readText(ZipFile zip, String name) throws IOException {
        byte[] b = read(zip, name);
        return b == null ? null : new String(b, "UTF-8");
    }

    private static byte[] read(ZipFile zip, String name) throws IOException {
        ZipEntry e = zip.getEntry(name);
        if (e == null)
            return null;
        InputStream in = zip.getInputStream(e);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
