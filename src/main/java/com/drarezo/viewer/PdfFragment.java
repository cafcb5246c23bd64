package com.drarezo.viewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.drarezo.util.FileProvider7;

import java.io.File;
import java.io.IOException;

/** Shows a PDF page under page, drawn by Android's PDF renderer at the view's width. */
public class PdfFragment extends DocumentFragment {
    private LinearLayout pages;
    private File currentFile;

    @Override
    protected View onCreatedDocumentView(ViewGroup container) {
        ScrollView scroll = new ScrollView(container.getContext());
        scroll.setId(com.branoro.connect.R.id.viewer_pdf_view);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pages = new LinearLayout(container.getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        return scroll;
    }

    @Override
    protected Intent getExtIntent() {
        if (currentFile == null) return null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider7.getUriForFile(getContext(), currentFile), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void open(File file) {
        open(file, null, null);
    }

    @Override
    public void open(String path) {
        open(new File(path));
    }

    @Override
    public void open(File file, String password) {
        open(file, password, null);
    }

    @Override
    public void open(String path, String password) {
        open(new File(path), password, null);
    }

    @Override
    public void open(String path, String password, String ext) {
        open(new File(path), password, ext);
    }

    /** Renders every page; a PDF that needs a password is reported as such, one that does not parse as an error. */
    @Override
    public void open(File file, String password, String ext) {
        if (pages == null) return;
        currentFile = file;
        pages.removeAllViews();
        int width = Math.max(1, pages.getWidth() > 0 ? pages.getWidth() : getResources().getDisplayMetrics().widthPixels);
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(getContext());
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
            if (getActivity() != null) getActivity().invalidateOptionsMenu();
            if (mDocumentLoadListener != null) mDocumentLoadListener.onDocumentLoaded(renderer.getPageCount());
        } catch (SecurityException e) {
            // Android's renderer does not open password-protected files.
            if (mDocumentLoadListener != null) mDocumentLoadListener.onWrongPassword();
        } catch (IOException | RuntimeException e) {
            if (mDocumentLoadListener != null) mDocumentLoadListener.onError(file, password, e);
        }
    }
}
