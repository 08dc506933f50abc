package com.torsaza.framework.model.file.format.txt;

import android.text.Html;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.viewer.HyperLink;
import com.torsaza.framework.model.viewer.HyperLinks;

import org.apache.tika.parser.microsoft.chm.ChmExtractor;
import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CHM 复合文件（Apache Tika 的 ChmExtractor 读取）：同 ZIP，内部的 HTML 页面是它的内部文件（章节），
 * 按 .hhc 目录的次序在前。页面按文字读取（去掉标签，解码实体，块标签结束一行，写成 UTF-16LE，
 * 文本位置为字符序号的两倍），其中的链接是超链接；.hhc 给出目录。
 */
public class KJTextFileChm extends KJTextFileZip {
    private static final Pattern TAG = Pattern.compile("<!--.*?-->|<[!?][^>]*>|<(/?)(\\w+)([^>]*)>|&(#?\\w+);", Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final Pattern HHC = Pattern.compile("<(/?)ul\\b|<object\\b(.*?)</object>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<param\\s+name=\"(\\w+)\"\\s+value=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final List<String> BLOCKS = Arrays.asList("br", "p", "div", "h1", "h2", "h3", "h4", "h5", "h6",
            "li", "tr", "table", "ul", "ol", "dt", "dd", "pre", "hr", "blockquote");
    private static final List<String> SKIPS = Arrays.asList("script", "style", "title");

    private ChmExtractor chm;
    private List<InnerFileInfo> contents;
    private HyperLinks links;
    private String page;

    @Override
    protected List<String> entryNames(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                chm = new ChmExtractor(in);
            } finally {
                in.close();
            }
            contents = new ArrayList<InnerFileInfo>();
            Set<String> names = new LinkedHashSet<String>();
            for (DirectoryListingEntry e : chm.getChmDirList().getDirectoryListingEntryList()) {
                if (e.getName().toLowerCase().endsWith(".hhc") && contents.isEmpty())
                    contents = readContents(name(e), decode(chm.extractChmEntry(e)));
                names.add(name(e));
            }
            Set<String> ret = new LinkedHashSet<String>();
            for (InnerFileInfo c : contents) {
                if (names.contains(c.innerFilePath))
                    ret.add(c.innerFilePath);
            }
            ret.addAll(names);
            return new ArrayList<String>(ret);
        } catch (Exception e) {
            return null;
        }
    }

    private static String name(DirectoryListingEntry e) {
        return e.getName().startsWith("/") ? e.getName().substring(1) : e.getName();
    }

    @Override
    protected boolean isChapterFile(String name) {
        String ext = FileInfo.getFileExeName(name);
        return "HTM".equalsIgnoreCase(ext) || "HTML".equalsIgnoreCase(ext);
    }

    // 页面的文字写到 os（UTF-16LE，带 BOM），其中的链接成为当前页的超链接
    @Override
    protected void extract(String path, String name, OutputStream os) throws Exception {
        for (DirectoryListingEntry e : chm.getChmDirList().getDirectoryListingEntryList()) {
            if (name.equals(name(e))) {
                HyperLinks pageLinks = new HyperLinks();
                String text = toText(decode(chm.extractChmEntry(e)), pageLinks);
                os.write(new byte[]{(byte) 0xff, (byte) 0xfe});
                os.write(text.getBytes("UTF-16LE"));
                links = pageLinks;
                page = name;
                return;
            }
        }
    }

    // 按 UTF-8 读，不行再按 GBK
    private static String decode(byte[] b) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (Exception e) {
            return new String(b, Charset.forName("GBK"));
        }
    }

    // 去掉标签，解码实体，块标签结束一行；链接的文字范围、href 和 <a name> 记入 pageLinks
    private static String toText(String html, HyperLinks pageLinks) {
        StringBuilder sb = new StringBuilder();
        HyperLink link = null;
        Matcher m = TAG.matcher(html);
        int at = 0;
        while (at < html.length()) {
            boolean found = m.find(at);
            String text = html.substring(at, found ? m.start() : html.length()).replaceAll("\\s+", " ");
            sb.append(sb.length() == 0 || sb.charAt(sb.length() - 1) == '\n' ? text.replaceFirst("^ ", "") : text);
            if (!found)
                break;
            at = m.end();
            String tag = m.group(2) == null ? "" : m.group(2).toLowerCase();
            boolean end = "/".equals(m.group(1));
            if (m.group(4) != null) {
                sb.append(entity(m.group()));
            } else if (SKIPS.contains(tag) && !end) {
                Matcher close = Pattern.compile("</" + tag, Pattern.CASE_INSENSITIVE).matcher(html);
                at = close.find(at) ? close.start() : html.length();
            } else if (BLOCKS.contains(tag)) {
                if ("br".equals(tag) || sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
                    sb.append('\n');
            } else if ("a".equals(tag)) {
                if (link != null && link.url != null)
                    link.range.end = 2L * sb.length();
                link = null;
                if (!end) {
                    link = new HyperLink();
                    Matcher a = ATTR.matcher(m.group(3));
                    while (a.find()) {
                        String v = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
                        if ("href".equalsIgnoreCase(a.group(1)))
                            link.url = entities(v);
                        else if ("name".equalsIgnoreCase(a.group(1)))
                            link.name = v;
                    }
                    link.range.begin = link.range.end = 2L * sb.length();
                    pageLinks.add(link);
                }
            }
        }
        return sb.toString();
    }

    // 实体（命名的和数字的）按 HTML 解码
    private static String entity(String raw) {
        return Html.fromHtml(raw).toString();
    }

    private static String entities(String s) {
        return toText(s, new HyperLinks());
    }

    // .hhc 的条目（名称、页面、层级），按次序，无名称的对象（站点属性）除外；有下级的条目不是叶子
    private static List<InnerFileInfo> readContents(String hhc, String html) {
        List<InnerFileInfo> ret = new ArrayList<InnerFileInfo>();
        Matcher m = HHC.matcher(html);
        short level = -1;
        while (m.find()) {
            if (m.group(2) == null) {
                level += m.group(1).isEmpty() ? 1 : -1;
                continue;
            }
            InnerFileInfo info = new InnerFileInfo(null, null, (short) Math.max(level, 0), true);
            Matcher p = PARAM.matcher(m.group(2));
            while (p.find()) {
                if ("Name".equalsIgnoreCase(p.group(1)))
                    info.title = entities(p.group(2));
                else if ("Local".equalsIgnoreCase(p.group(1)))
                    info.innerFilePath = resolve(hhc, FileInfo.getFilePathWithoutBookmark(entities(p.group(2))));
            }
            if (info.title == null)
                continue;
            if (!ret.isEmpty() && ret.get(ret.size() - 1).nodeLevel < info.nodeLevel)
                ret.get(ret.size() - 1).isLeafNode = false;
            ret.add(info);
        }
        return ret;
    }

    // 页面 base 中的地址 href 所指的内部路径（相对 base 所在目录，"/" 开头从根目录起）
    private static String resolve(String base, String href) {
        try {
            String path = new URI(null, null, FileInfo.convertPath(FileInfo.getFilePath(base), href), null).normalize().getPath();
            return path.startsWith("/") ? path.substring(1) : path;
        } catch (Exception e) {
            return href;
        }
    }

    @Override
    public List<InnerFileInfo> getCompositeFileChapters() {
        return contents;
    }

    @Override
    public HyperLinks getHypterLinks() {
        return links;
    }

    @Override
    public String getHyperLinkPath(HyperLink link) {
        String target = resolve(page, FileInfo.getFilePathWithoutBookmark(link.url));
        return isExistInnerFile(target) ? KJFileUrl.makePath((String) getCompositeFilePath(), target) : null;
    }

    @Override
    public CharSequence getFormatName() {
        return "CHM";
    }
}
