package org.geometerplus.fbreader.bookmodel;

import org.xmlpull.v1.XmlPullParserFactory;

import org.geometerplus.fbreader.book.Book;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for FBReaderJ's BookModel: the text of an EPUB as plain paragraphs and its table of
 * contents. Built from the file: META-INF/container.xml gives the OPF, the OPF gives the title,
 * the manifest and the spine; each spine XHTML document becomes paragraphs (block tags split,
 * other tags dropped, entities decoded); the NCX (or the spine, when there is none) gives TOCTree.
 */
public class BookModel {
    public final Book Book;
    public final TOCTree TOCTree = new TOCTree();
    private final List<String> paragraphs = new ArrayList<String>();

    private static final Pattern BLOCK_END = Pattern.compile(
            "(?i)<\\s*(br|/p|/div|/h[1-6]|/li|/tr|/blockquote|/title)\\b[^>]*>");
    private static final Pattern DROP = Pattern.compile(
            "(?is)<\\s*(head|script|style)\\b.*?<\\s*/\\s*\\1\\s*>");
    private static final Pattern TAG = Pattern.compile("(?s)<[^>]*>");
    private static final Pattern ENTITY = Pattern.compile("&(#x?[0-9a-fA-F]+|[a-zA-Z]+);");

    private BookModel(Book book) {
        Book = book;
    }

    /** Reads the book's file; throws IOException when it is not a readable EPUB. */
    public static BookModel createModel(Book book) throws IOException {
        BookModel model = new BookModel(book);
        ZipFile zip = new ZipFile(book.File.javaFile());
        try {
            model.load(zip);
        } finally {
            zip.close();
        }
        return model;
    }

    public int getParagraphsNumber() {
        return paragraphs.size();
    }

    public String getParagraph(int index) {
        return index >= 0 && index < paragraphs.size() ? paragraphs.get(index) : "";
    }

    private void load(ZipFile zip) throws IOException {
        String container = read(zip, "META-INF/container.xml");
        if (container == null) {
            throw new IOException("no META-INF/container.xml");
        }
        String opfPath = attr(firstTag(container, "rootfile"), "full-path");
        String opf = opfPath == null ? null : read(zip, opfPath);
        if (opf == null) {
            throw new IOException("no OPF");
        }
        String base = opfPath.lastIndexOf('/') >= 0 ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";

        Matcher title = Pattern.compile("(?is)<dc:title[^>]*>(.*?)</dc:title>").matcher(opf);
        if (title.find()) {
            Book.setTitle(decode(TAG.matcher(title.group(1)).replaceAll("")));
        }

        Map<String, String> hrefs = new HashMap<String, String>();
        String ncxHref = null;
        Matcher items = Pattern.compile("(?is)<item\\b[^>]*>").matcher(opf);
        while (items.find()) {
            String tag = items.group();
            String id = attr(tag, "id");
            String href = attr(tag, "href");
            if (id != null && href != null) {
                hrefs.put(id, base + href);
                if ("application/x-dtbncx+xml".equals(attr(tag, "media-type"))) {
                    ncxHref = base + href;
                }
            }
        }

        Map<String, Integer> firstParagraph = new HashMap<String, Integer>();
        List<String> spine = new ArrayList<String>();
        Matcher refs = Pattern.compile("(?is)<itemref\\b[^>]*>").matcher(opf);
        while (refs.find()) {
            String href = hrefs.get(attr(refs.group(), "idref"));
            if (href == null) {
                continue;
            }
            String xhtml = read(zip, href);
            if (xhtml == null) {
                continue;
            }
            spine.add(href);
            firstParagraph.put(href, paragraphs.size());
            addParagraphs(xhtml);
        }

        String ncx = ncxHref == null ? null : read(zip, ncxHref);
        if (ncx != null) {
            String ncxBase = ncxHref.lastIndexOf('/') >= 0 ? ncxHref.substring(0, ncxHref.lastIndexOf('/') + 1) : "";
            readNcx(ncx, ncxBase, firstParagraph);
        }
        if (!TOCTree.hasChildren()) {
            for (int i = 0; i < spine.size(); i++) {
                int p = firstParagraph.get(spine.get(i));
                TOCTree node = new TOCTree(TOCTree, p < paragraphs.size() ? shorten(paragraphs.get(p)) : spine.get(i));
                node.setReference(p);
            }
        }
    }

    private void addParagraphs(String xhtml) {
        String body = DROP.matcher(xhtml).replaceAll("");
        body = BLOCK_END.matcher(body).replaceAll("\n");
        body = TAG.matcher(body).replaceAll("");
        for (String line : body.split("\n")) {
            String text = decode(line).replaceAll("[ \\t\\r\\u00a0]+", " ").trim();
            if (text.length() > 0) {
                paragraphs.add(text);
            }
        }
    }

    private void readNcx(String ncx, String base, Map<String, Integer> firstParagraph) {
        try {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(new StringReader(ncx));
            // One entry per open navPoint: its node once its <content> was read, null before.
            java.util.ArrayList<TOCTree> open = new java.util.ArrayList<TOCTree>();
            String label = null;
            boolean inText = false;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    String name = p.getName();
                    if ("navPoint".equals(name)) {
                        open.add(null);
                        label = null;
                    } else if ("text".equals(name)) {
                        inText = true;
                    } else if ("content".equals(name) && !open.isEmpty() && open.get(open.size() - 1) == null) {
                        String src = p.getAttributeValue(null, "src");
                        int hash = src == null ? -1 : src.indexOf('#');
                        Integer para = src == null ? null
                                : firstParagraph.get(base + (hash >= 0 ? src.substring(0, hash) : src));
                        TOCTree parent = TOCTree;
                        for (int k = open.size() - 2; k >= 0; k--) {
                            if (open.get(k) != null) {
                                parent = open.get(k);
                                break;
                            }
                        }
                        TOCTree node = new TOCTree(parent, label);
                        node.setReference(para == null ? 0 : para);
                        open.set(open.size() - 1, node);
                    }
                } else if (e == XmlPullParser.TEXT && inText) {
                    label = p.getText().trim();
                } else if (e == XmlPullParser.END_TAG) {
                    if ("text".equals(p.getName())) {
                        inText = false;
                    } else if ("navPoint".equals(p.getName()) && !open.isEmpty()) {
                        open.remove(open.size() - 1);
                    }
                }
            }
        } catch (Exception ignored) {
            // a broken NCX leaves the contents read so far
        }
    }

    private static String shorten(String s) {
        return s.length() > 30 ? s.substring(0, 30) : s;
    }

    private static String firstTag(String xml, String name) {
        Matcher m = Pattern.compile("(?is)<" + name + "\\b[^>]*>").matcher(xml);
        return m.find() ? m.group() : null;
    }

    private static String attr(String tag, String name) {
        if (tag == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?is)\\b" + Pattern.quote(name) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(tag);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static String read(ZipFile zip, String path) throws IOException {
        ZipEntry entry = zip.getEntry(path);
        if (entry == null) {
            entry = zip.getEntry(java.net.URLDecoder.decode(path, "UTF-8"));
        }
        if (entry == null) {
            return null;
        }
        InputStream in = zip.getInputStream(entry);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static String decode(String s) {
        Matcher m = ENTITY.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.startsWith("#x") || e.startsWith("#X")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            } else if (e.startsWith("#")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            } else if ("amp".equals(e)) {
                r = "&";
            } else if ("lt".equals(e)) {
                r = "<";
            } else if ("gt".equals(e)) {
                r = ">";
            } else if ("quot".equals(e)) {
                r = "\"";
            } else if ("apos".equals(e)) {
                r = "'";
            } else if ("nbsp".equals(e)) {
                r = " ";
            } else {
                r = m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
