/*
 * Drives the download form of a real MainActivity under Robolectric against two local servers. One
 * serves a page over HTTPS whose og:video:url meta tag points at a clip on the other, which serves
 * the video bytes over plain HTTP. Each check types a link, clicks download and waits for a toast,
 * then checks the requests made, the file saved and what the screen shows. Setup empties the
 * shared save folder before building the activity, so files left by earlier tests never reach the
 * gallery.
 */
package com.cyvinor.musicalyvideodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    private final MockWebServer pages = new MockWebServer();
    private final MockWebServer videos = new MockWebServer();
    private MainActivity activity;
    private String pageUrl;

    @Before
    public void setUp() throws Exception {
        // One self-signed certificate for localhost is both the pages server's identity and the
        // only trust anchor of HttpsURLConnection's default socket factory, so HTTPS connections
        // in this process accept that server without a real certificate authority.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        pages.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        pages.start();
        videos.start();
        pageUrl = "https://localhost:" + pages.getPort() + "/v/123.html";
        MainActivityTest.emptySaveFolder();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        pages.shutdown();
        videos.shutdown();
    }

    private void enqueueVideoPage() {
        // The content URL has no scheme; the clip is then fetched successfully from the plain-HTTP
        // videos server, so the link gets resolved as http.
        pages.enqueue(new MockResponse().setBody("<html><head><meta property=\"og:video:url\" content=\"//localhost:"
                + videos.getPort() + "/clip.mp4\"></head><body></body></html>"));
    }

    private void download(String link, String expectedToast) throws Exception {
        ((EditText) activity.findViewById(R.id.postUrl)).setText(link);
        activity.findViewById(R.id.btnDownload).performClick();
        // Polls at most 200 times, 50 ms apart (about 10 seconds), idling the main looper each
        // round so the downloader's main-thread callbacks and the toast they trigger can run; the
        // loop stops early once the latest toast matches.
        for (int i = 0; i < 200 && !expectedToast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsTheVideoOfAPageIntoTheGallery() throws Exception {
        // A fixed seed makes the 50,000 bytes repeatable, and they span several of the
        // downloader's 8192-byte reads, so progress is reported more than once.
        byte[] video = new byte[50000];
        new Random(1).nextBytes(video);
        enqueueVideoPage();
        videos.enqueue(new MockResponse().setBody(new Buffer().write(video)));

        download(pageUrl, "Downloaded Successfully!");

        assertEquals("/v/123.html", pages.takeRequest().getPath());
        assertEquals("/clip.mp4", videos.takeRequest().getPath());
        assertEquals(1, GalleryFragment.results.size());
        File saved = new File(GalleryFragment.results.get(0));
        assertTrue(saved.getName().matches("\\d+\\.mp4"));
        // getParent drops the trailing slash that savePath keeps, hence the slash added before
        // comparing.
        assertEquals(Utils.savePath, saved.getParent() + "/");
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        // The last progress update must have reached 100% in the progress dialog.
        assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.noMedia).getVisibility());
    }

    @Test
    public void eachFailureToastsItsReason() throws Exception {
        download("", "Please enter a URL to download...");
        download("https://localhost/v/123", "Please enter a valid URL...");
        // A page without the video meta tag yields the weak-network message, not a message of its
        // own.
        pages.enqueue(new MockResponse().setBody("<html><head><title>no video</title></head></html>"));
        download(pageUrl, "couldn't load, weak network..");
        enqueueVideoPage();
        videos.enqueue(new MockResponse().setResponseCode(404));
        download(pageUrl, "Download Failed");
        enqueueVideoPage();
        videos.enqueue(new MockResponse().setBody(new Buffer().write(new byte[50000]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // The previous download already left "Download Failed" as the latest toast, so without
        // this reset the wait loop would stop at once instead of waiting for this download.
        ShadowToast.reset();
        download(pageUrl, "Download Failed");
        // The body cut off midway must leave no partial file behind, because the downloader
        // deletes it on error.
        assertEquals(0, new File(Utils.savePath).list().length);
        // Clearing the active network makes Utils.isOnline report offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        download(pageUrl, "Please connect to Network....");
    }

    @Test
    public void clearButtonShowsWithTextAndEmptiesTheField() {
        EditText postUrl = activity.findViewById(R.id.postUrl);
        View clear = activity.findViewById(R.id.btnTextClear);
        // The clear button stays hidden while the field is empty and follows the text as it
        // appears and is cleared.
        assertEquals(View.GONE, clear.getVisibility());
        postUrl.setText(pageUrl);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", postUrl.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
