package com.drarezo.viewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarezo.util.FileProvider7;

import java.io.File;
import java.io.IOException;

/** Shows a PDF page under page, each drawn by Android's PDF renderer at the view's width when it comes into view. */
public class PdfFragment extends DocumentFragment {
    private ListView pages;
    private File currentFile;
    private PdfRenderer renderer;

    @Override
    protected View onCreatedDocumentView(ViewGroup container) {
        pages = new ListView(container.getContext());
        pages.setId(com.branoro.connect.R.id.viewer_pdf_view);
        pages.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pages.setDivider(null);
        return pages;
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

    /** Opens the file for its pages; a PDF that needs a password is reported as such, one that does not parse as an error. */
    @Override
    public void open(File file, String password, String ext) {
        if (pages == null) return;
        currentFile = file;
        close();
        int width = Math.max(1, pages.getWidth() > 0 ? pages.getWidth() : getResources().getDisplayMetrics().widthPixels);
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            try {
                renderer = new PdfRenderer(fd);
            } catch (IOException | RuntimeException e) {
                fd.close();
                throw e;
            }
            // Each page is drawn when its row comes into view, so only the rows on screen hold a bitmap.
            pages.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return renderer.getPageCount();
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ImageView image = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                    image.setAdjustViewBounds(true);
                    try (PdfRenderer.Page page = renderer.openPage(position)) {
                        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        image.setImageBitmap(bitmap);
                    }
                    return image;
                }
            });
            if (getActivity() != null) getActivity().invalidateOptionsMenu();
            if (mDocumentLoadListener != null) mDocumentLoadListener.onDocumentLoaded(renderer.getPageCount());
        } catch (SecurityException e) {
            // Android's renderer does not open password-protected files.
            if (mDocumentLoadListener != null) mDocumentLoadListener.onWrongPassword();
        } catch (IOException | RuntimeException e) {
            if (mDocumentLoadListener != null) mDocumentLoadListener.onError(file, password, e);
        }
    }

    @Override
    public void onDestroyView() {
        close();
        super.onDestroyView();
    }

    /** Closes the document shown, and with it its file. */
    private void close() {
        if (renderer != null) {
            pages.setAdapter(null);
            renderer.close();
            renderer = null;
        }
    }
}
