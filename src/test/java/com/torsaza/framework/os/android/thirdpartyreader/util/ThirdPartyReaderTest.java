package com.torsaza.framework.os.android.thirdpartyreader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.torsaza.framework.os.android.model.data.BookContent;
import com.torsaza.framework.os.android.model.data.HeBookContent;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.view.HeReadChapterBuyDlg;
import com.torsaza.framework.stubserver.ThirdReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

// The Wo book rules (free up to beginchapter, then pay) and the He buy dialog, against the stand-in servers.
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyReaderTest {

    private ThirdReaderServer server;

    private static class Reply extends NBSApiCallback {
        boolean done;
        Object result;
        NBSError error;

        @Override
        public void onFinished(Object result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailed(NBSError error) {
            this.error = error;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        StorageService.startService(RuntimeEnvironment.getApplication());
        server = new ThirdReaderServer(new File("stubs/data"));
        server.start();
        RuqestUtlisWoReader.setBaseUrl(server.woBaseUrl());
        RuqestUtlisHeReader.HE_BASE_URL = server.heBaseUrl();
        // a token of an earlier server run is unknown to this one
        ThridPartyStaticManger.setWo_Token_Acess(null);
    }

    @After
    public void tearDown() {
        server.stop();
        StorageService.stopService();
    }

    private static void await(Reply reply) throws InterruptedException {
        for (int i = 0; i < 200 && !reply.done; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("no answer", reply.done);
    }

    @Test
    public void woChaptersAfterBeginChapterAreMarkedPaidAndAnswerPay() throws Exception {
        NBSBookInfo book = new NBSBookInfo();
        book.id = "5001";
        book.name = "江城旧事";
        book.woid = "wo2001";
        book.cwoid = "1089";
        Reply reply = new Reply();
        ChareCenterWoReaderManger.getInstance().getWoBookDetail(book, false, reply);
        await(reply);
        assertEquals(0, reply.result);

        NBSBookVolumeSet vols = ThridPartyStaticManger.GetWoBookVolums("wo2001").getBookVolumList();
        assertEquals(4, vols.size());
        assertEquals("第三章 码头", vols.get(2).name);
        assertEquals(1, vols.get(1).purchaseType);
        assertEquals(2, vols.get(2).purchaseType);

        byte[] text = ChareCenterWoReaderManger.getInstance().getWoBufferContent(1, "wo2001", "1089", null);
        assertTrue(new String(text).contains("茶馆里的说书人"));
        // past the free chapters the Wo server asks for payment (code 9999, innercode 1008)
        BookContent paid = RuqestUtlisWoReader.GetSynBookContent("wo2001", vols.get(2).chapterallindex,
                vols.get(2).volumeallindex, "3", "1089");
        assertEquals("1008", paid.getInnercode());
    }

    @Test
    public void heFeeChapterShowsBuyDialogAndEndsUnpaid() throws Exception {
        final Object[] body = new Object[1];
        RuqestUtlisHeReader.getBookContent("he3001", "h3", null, new IHttpCallback() {
            @Override
            public void onFinished(Object result) {
                body[0] = result;
            }

            @Override
            public void onError(Object reason) {
                body[0] = reason;
            }
        });
        for (int i = 0; i < 200 && body[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        HeBookContent content = (HeBookContent) body[0];
        assertNull(content.getContent());
        assertEquals("第三章 航线", content.getShowName());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Reply reply = new Reply();
        new HeReadChapterBuyDlg(activity).show(content, reply);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(reply);
        assertNull(reply.result);
        assertEquals("话费支付不可用，章节未购买", reply.error.errMsg);
        assertEquals("话费支付不可用，章节未购买", ShadowToast.getTextOfLatestToast());
    }
}
