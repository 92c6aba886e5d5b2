/*
 * Turns a pasted page link into a saved video. A click checks the network and the input, rebuilds
 * the link as an https .html address in the static html field, and starts a background task. That
 * task fetches the page with Jsoup, reads the og:video:url meta value and stores the address in
 * the field url, which DownloadFile later reads. When the task returns a non-empty result,
 * DownloadFile shows a progress dialog and has PRDownloader save the video under Utils.savePath
 * with a timestamp name, then asks GalleryFragment to rescan that folder.
 */
package com.cyvinor.musicalyvideodownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;

import java.io.IOException;
import java.util.Objects;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DownloadFragment extends Fragment {

    /**
     * Page address built by scrapDataOnclick and read by the background task; it is static, so all
     * instances share it.
     */
    public static String html = null;
    /**
     * Name of the most recent saved file, set just before each download starts.
     */
    public static String FileName = null;
    /**
     * Video address written by the background task and handed to PRDownloader in DownloadFile.
     */
    String url;
    public RelativeLayout dashboard;
    EditText postURL;
    Boolean download;
    Button btnDownload, clearText;
    ProgressDialog mSpinner;
    TextView textView;
    Activity context;
    View rootView;
    /**
     * Id returned by PRDownloader, used to resume a paused download and reset to 0 on cancel or
     * completion.
     */
    int downloadId;
    Handler handler;
    Dialog show_loader;
    Document doc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.download, container, false);
        download = Boolean.FALSE;
        context = getActivity();
        handler = new Handler();

        // Initialises PRDownloader on each view creation so it is ready before DownloadFile queues
        // a download.
        PRDownloader.initialize(getActivity());
        mSpinner = new ProgressDialog(context, R.style.DialogStyle);

        postURL = rootView.findViewById(R.id.postUrl);

        dashboard = rootView.findViewById(R.id.dashboard);

        btnDownload = rootView.findViewById(R.id.btnDownload);
        clearText = rootView.findViewById(R.id.btnTextClear);

        postURL.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Shows the clear button only while the field holds text.
                if (postURL.length() > 0) {
                    clearText.setVisibility(View.VISIBLE);
                } else {
                    clearText.setVisibility(View.GONE);
                }
            }
        });

        clearText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.imageclick));
                postURL.setText("");
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrapDataOnclick(v);
            }
        });
        return rootView;
    }


    /**
     * Validates the input and starts the page fetch; each failure ends in a toast, except an
     * exception, which the empty catch below ignores with no message.
     */
    void scrapDataOnclick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.imageclick));

        if (Utils.isOnline(context)) {
            try {
                if (postURL.getText().toString().isEmpty()) {
                    Toast.makeText(context, "Please enter a URL to download...", Toast.LENGTH_SHORT).show();

                } else {
                    // A link is accepted only if it contains "html" somewhere in it.
                    if (postURL.getText().toString().contains("html")) {
                        String final_url = postURL.getText().toString().trim().split(".html")[0].split("https://")[1];
                        html = "https://" + final_url + ".html";
                        System.out.println("html :: " + html);
                        // Runs the fetch off the UI thread; AsyncTask delivers its result to
                        // onPostExecute on the UI thread.
                        new DownloadFileFromURL().execute();
                    } else {
                        Toast.makeText(context, "Please enter a valid URL...", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception e) {

            }
        } else {
            Toast.makeText(context, "Please connect to Network....", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Show Progress Bar
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A spinner that the back key cannot dismiss covers the screen until onPostExecute
            // closes it.
            if (mSpinner != null) {
                mSpinner.setMessage("Getting Video Details...");
                mSpinner.show();
                mSpinner.setCancelable(false);
            }
        }

        /**
         * Fetches the page in a background thread and extracts the video URL
         */
        @Override
        protected final String doInBackground(String... params) {
            // An empty string is the failure value that onPostExecute tests for.
            String video_url = "";
            try {
                doc = Jsoup.connect(html).userAgent("Mozilla/5.0 (Linux; U; Android 4.1.1; en-us; Samsung Galaxy S2 - 4.1.1 - API 16 - 480x800 Build/JRO03S) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30").get();
                String[] final_video_url = doc.toString().split("og:video:url\" content=\"")[1].split("\">");
                url = "http:" + final_video_url[0];
                // Drops the query string only when the address lacks "api2" and contains
                // "mpak-sinc1"; every other address keeps it.
                if (!url.contains("api2")) {
                    if (url.contains("mpak-sinc1")) {
                        String final_string[] = url.split("\\?");
                        url = final_string[0];
                    }
                }
                video_url=url;
            } catch (ArrayIndexOutOfBoundsException e) {
            } catch (IOException e) {
                // A network or HTTP failure is logged and returns an empty result.
                e.printStackTrace();
                video_url="";
            }
            return video_url;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(String video_url) {
            // Closes the fetch spinner before reporting the result or opening the download dialog.
            if (mSpinner != null && mSpinner.isShowing()) {
                mSpinner.dismiss();
            }
            if (Objects.equals(video_url, "")) {
                Toast.makeText(context, "couldn't load, weak network..", Toast.LENGTH_SHORT).show();
            } else {
                // Checks the network a second time, since it may have dropped during the fetch.
                if (Utils.isOnline(context)) {
                    // The current time in milliseconds plus ".mp4" gives each download a fresh
                    // name, such as 1234567890123.mp4.
                    FileName = System.currentTimeMillis() + ".mp4";
                    DownloadFile(Utils.savePath, FileName);
                } else {
                    Toast.makeText(context, "please connect to Network....", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows a dialog that the back key cannot dismiss, whose label follows the download of url
     * into dirPath/fileName; the dialog closes on completion or on error.
     */
    public void DownloadFile(String dirPath, String fileName) {
        show_loader = null;
        if (show_loader == null) {
            show_loader = new Dialog(getActivity());
            show_loader.requestWindowFeature(Window.FEATURE_NO_TITLE);
            show_loader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            show_loader.setContentView(R.layout.download_via_url);
            show_loader.setCancelable(false);
            show_loader.show();
            // Looks up the label inside the dialog, so the progress listener writes into the
            // dialog and not into the fragment layout.
            textView = show_loader.findViewById(R.id.progress);

            downloadId = PRDownloader.download(url, dirPath, fileName)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {
                            // Resumes the same download as soon as it reports a pause, using the
                            // id stored from download().
                            PRDownloader.resume(downloadId);
                            Toast.makeText(context, "Download Paused", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            // Clears the stored id once the download is cancelled.
                            downloadId = 0;
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(com.downloader.Progress progress) {
                            // Multiplies before dividing so integer division keeps the percentage.
                            // Example: 512 of 2048 bytes gives 51200 / 2048 = 25, shown as "25%".
                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                            textView.setText(progressPercent + "%");
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            downloadId = 0;
                            show_loader.dismiss();
                            // Refreshes the gallery's static file list; this touches
                            // GalleryFragment's static views, so that fragment's view must already
                            // have been created.
                            GalleryFragment.fetchingMediaFromDirectory();
                            Toast.makeText(context, "Downloaded Successfully!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            // Unlike completion, an error leaves downloadId unchanged.
                            show_loader.dismiss();
                            Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        // Closes a spinner that is still showing before the fragment is destroyed.
        if (mSpinner != null && mSpinner.isShowing())
            mSpinner.dismiss();
        super.onDestroy();
    }
}
