/*
 * Shows a PDF given by URL as a vertical column of page images. initResources wires the back
 * button, then starts a background thread that downloads the file into the cache, renders every
 * page to a screen-wide bitmap and posts the list to the main thread, or null on any failure. show
 * then hides the progress view and either reports the error or adds one ImageView per page.
 */
package com.zenredor.util.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A PDF (args "url", "title"): fetched into the cache and shown page under page. */
public class NEWPDFViewerFragment extends BaseFragmentNew {

    private LinearLayout pagesLl;
    private View progress;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_pdf_viewer;
    }

    @Override
    public void initResources(View view) {
        ((TextView) view.findViewById(R.id.pdf_title_tv)).setText(getArguments().getString("title"));
        view.findViewById(R.id.pdf_back).setOnClickListener(v -> getMainFragmentActivity().popBackStack());
        pagesLl = view.findViewById(R.id.pdf_pages_ll);
        progress = view.findViewById(R.id.pdf_pb);
        final String url = getArguments().getString("url");
        // Every viewer uses the same cache file name, so each download overwrites the previous
        // document.
        final File file = new File(getContext().getCacheDir(), "document.pdf");
        final int width = UIUtils.getScreenWidth(getActivity());
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<Bitmap> pages = new ArrayList<>();
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                 InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Closed here so the whole file is flushed before PdfRenderer opens it. The later
                // close by try-with-resources has no further effect.
                out.close();
                try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
                    for (int i = 0; i < renderer.getPageCount(); i++) {
                        try (PdfRenderer.Page page = renderer.openPage(i)) {
                            // The height keeps the page's aspect ratio at screen width, using
                            // integer math. A 612x792 page on a 1080-pixel screen gives
                            // 1080*792/612 = 1397. max(1, ...) stops a very wide page from
                            // producing a zero height.
                            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                            // A new bitmap starts transparent, so each page is drawn over white.
                            bitmap.eraseColor(Color.WHITE);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            pages.add(bitmap);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the network, the file or the renderer discards the pages
                // already rendered. null signals the failure to show.
                pages = null;
            }
            final List<Bitmap> result = pages;
            // Views may only be touched on the main thread, so the result reaches show through the
            // main-looper handler.
            main.post(() -> show(result));
        }).start();
    }

    private void show(List<Bitmap> pages) {
        // The fragment's view may be gone by the time the download ends; the result is then
        // dropped.
        if (getView() == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        if (pages == null) {
            showAndLogError(getString(R.string.swipe_more_pdf_error));
            return;
        }
        for (Bitmap page : pages) {
            ImageView pageView = new ImageView(getContext());
            pageView.setAdjustViewBounds(true);
            pageView.setImageBitmap(page);
            pagesLl.addView(pageView);
        }
    }

    @Override
    public void setFragment() {
    }
}
