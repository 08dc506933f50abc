package com.torsaza.framework.hd.os.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LocalHtmlProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void servesALocalHtmlFileReadOnly() throws Exception {
        File page = new File(tmp.newFolder("my books"), "第1章.html");
        FileOutputStream out = new FileOutputStream(page);
        out.write("<html><body>第一章</body></html>".getBytes("UTF-8"));
        out.close();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(LocalHtmlProvider.contentUri + Uri.encode(page.getAbsolutePath(), "/"));

        InputStream in = resolver.openInputStream(uri);
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertEquals("<html><body>第一章</body></html>", text);
        assertEquals("text/html", resolver.getType(Uri.parse(uri + "?text/html")));
        resolver.openInputStream(Uri.parse(uri + "?text/html")).close(); // the type's query names no file

        try {
            resolver.openOutputStream(uri);
            fail("the provider must refuse to write");
        } catch (FileNotFoundException expected) {
        }
    }
}
