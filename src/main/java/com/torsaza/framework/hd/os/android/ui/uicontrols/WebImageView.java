/*
 * An ImageView that shows a remote image through a file cache. The cache file name is a digest of
 * the URL with '/' replaced. If that file exists it is decoded and shown at once; otherwise a
 * DownloadTask for this view, the URL and the file is submitted to TaskRunner. copyUrl and
 * downloadTo fetch a URL over Apache HttpClient into a file and return false on a non-200 status
 * or on any error. The density passed to setImageUrl is kept and applied to decoded bitmaps.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torsaza.framework.hd.core.storage.CacheDirectory;
import com.torsaza.framework.hd.os.android.util.DigestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebImageView extends ImageView {

    Handler handler = new Handler();

    /**
     * Zero means the decoded bitmap keeps its own density; setImageUrl stores the caller's value
     * here.
     */
    private int density = 0;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A failure while setting the density is ignored, and the bitmap is still returned.
     */
    final Bitmap decodeBitmap(String path) {
        Bitmap bm = BitmapLoader.decodeFile(path);
        if (bm != null && density > 0) {
            try {
                bm.setDensity(density);
            } catch (Exception e) {
                // Ignore
            } catch (Error err) {
                // Ignore
            }
        }
        return bm;
    }

    /**
     * Any failure, including a null path, yields null, which makes setImageUrl do nothing.
     */
    public static File getCacheImage(Context ctx, String path) {
        File cacheFile = null;
        try {
            // '/' is not allowed in a file name
            String name = new String(DigestUtils.encode(path.getBytes())).replace('/', '_');
            cacheFile = CacheDirectory.getFile(name);
        } catch (Exception e) {
            cacheFile = null;
        } catch (Error err) {
            cacheFile = null;
        }

        return cacheFile;
    }

    // 把网上的图片存到 destFile；overwrite 为 false 时已有的文件不再下载
    public static boolean copyUrl(String url, File destFile, boolean overwrite) {
        // An existing file counts as success without its content being checked.
        if (!overwrite && destFile.exists()) {
            return true;
        }
        return downloadTo(url, destFile);
    }

    static boolean downloadTo(String url, File destFile) {
        boolean ret = true;
        InputStream download = null;
        FileOutputStream cache = null;
        HttpClient client = null;

        // encode only the file name part of the url
        int pos = url.lastIndexOf('/');
        url = url.substring(0, pos + 1)
                + URLEncoder.encode(url.substring(pos + 1));

        try {
            client = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(url);
            HttpResponse resp = client.execute(getRequest);
            // Returning here still runs the finally block, which shuts the client down; the file
            // is created only after a 200 status.
            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return false;
            }

            download = resp.getEntity().getContent();

            cache = new FileOutputStream(destFile);

            byte[] data = new byte[4096];
            int count;
            // Copies in 4096-byte chunks until read signals end of stream with -1.
            while ((count = download.read(data)) != -1) {
                cache.write(data, 0, count);
            }
        } catch (Exception e) {
            ret = false;
        } catch (Error err) {
            ret = false;
        } finally {
            try {
                if (download != null) {
                    download.close();
                }
                if (cache != null) {
                    cache.close();
                }
            } catch (IOException ioe) {
                // Ignore
            }
            if (client != null) {
                // Shutting down the connection manager releases this client's connections, since a
                // new client is made for each call.
                client.getConnectionManager().shutdown();
            }
        }

        return ret;
    }

    public void setIsADBook(boolean br) {
    }

    public void setImageUrl(String path, int density) {
        try {
            // Exceptions and errors from the lookup or the load are swallowed, so a bad path
            // leaves the current image in place.
            setImageUrl(path, getCacheImage(getContext(), path), density);
        } catch (Exception e) {
            // Ignore
        } catch (Error err) {
            // Ignore
        }
    }

    public void setImageUrl(String path, File cacheFile, int density) {
        this.density = density;
        if (cacheFile != null) {
            File parent = cacheFile.getParentFile();
            // Missing parent directories are created first so the download can write the cache
            // file.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (cacheFile.exists()) {
                Bitmap bm = decodeBitmap(cacheFile.getAbsolutePath());
                // A null decode leaves the current image unchanged, and no new download is
                // started.
                if (bm != null) {
                    setImageBitmap(bm);
                }
            } else {
                // The download runs outside this call; what happens afterwards is up to
                // DownloadTask.
                TaskRunner.getInstance().submit(new DownloadTask(this, path, cacheFile));
            }
        }
    }

}
