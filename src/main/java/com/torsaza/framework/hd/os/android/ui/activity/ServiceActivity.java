/*
 * Acts on a bookshelf request sent by another app as a URI, then finishes at once with RESULT_OK
 * or RESULT_CANCELED. Only host "bookshelf", in any case, on port 1976 is accepted. The path /add,
 * /view or /del chooses adding, opening or removing the book whose path is the query minus its
 * first three characters. Any exception or error, such as an intent without data, ends with
 * RESULT_CANCELED.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torsaza.framework.hd.Home2Activity;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;

/**
 * 
 * @功能 针对外部应用启动桌面程序，用以提供书架服务
 * 
 * */
public class ServiceActivity
    extends Activity {
    
    private void openBook(String bookLocal) {
        try {
            ApplicationInfo.initialized = true;
            Intent intent = new Intent(this, Home2Activity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("file://" + bookLocal));
            this.startActivity(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        catch (Error err) {
            err.printStackTrace();
        }
    }
    
    private void deleteBook(String bookLocal) {
        BookshelfHelper.removeBook(this, bookLocal);
    }
    
    private void addBook(String bookLocal) {
        BookshelfHelper.addBook(this, bookLocal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Uri uriData = this.getIntent()
                .getData();
            // A wrong host or port is rejected before the path is read.
            if (!uriData.getHost()
                .equalsIgnoreCase("bookshelf")
                    || uriData.getPort() != 1976) {
                setResult(Activity.RESULT_CANCELED);
                this.finish();
                return;
            }
            if (uriData.getPath()
                .equalsIgnoreCase("/add")) {
                addBook(uriData.getQuery()
                    .substring(3));
            } else if (uriData.getPath()
                .equalsIgnoreCase("/view")) {
                openBook(uriData.getQuery()
                    .substring(3));
            } else if (uriData.getPath()
                .equalsIgnoreCase("/del")) {
                deleteBook(uriData.getQuery()
                    .substring(3));
            }
            // An unrecognised path also reaches this line, so it returns RESULT_OK without doing
            // anything.
            setResult(Activity.RESULT_OK);
            this.finish();
            return;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        catch (Error err) {
            err.printStackTrace();
        }
        setResult(Activity.RESULT_CANCELED);
        this.finish();
    }
}
