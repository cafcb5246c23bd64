package com.drarezo.viewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;

import app.document.viewer.DocumentLoadListener;

/**
 * A screen part that shows one document. Subclasses make the document's view and open files into
 * it; this base adds a loading indicator, tells the load listener when the view exists, and offers
 * "open with another app" in the menu when the subclass gives an intent for it.
 */
public abstract class DocumentFragment extends Fragment {
    private static final int MENU_OPEN_WITH = 0x444f43;

    protected DocumentLoadListener mDocumentLoadListener;
    private ProgressBar loadingView;

    public void setDocumentLoadListener(DocumentLoadListener listener) {
        mDocumentLoadListener = listener;
    }

    /** The view the document is shown in. */
    protected abstract View onCreatedDocumentView(ViewGroup container);

    /** An intent that opens the current document in another app, or null. */
    protected abstract Intent getExtIntent();

    public abstract void open(File file);

    public abstract void open(String path);

    public abstract void open(File file, String password);

    public abstract void open(String path, String password);

    public abstract void open(File file, String password, String ext);

    public abstract void open(String path, String password, String ext);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(onCreatedDocumentView(root));
        loadingView = new ProgressBar(inflater.getContext());
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mDocumentLoadListener != null) {
            mDocumentLoadListener.onDocumentViewCreated(view);
        }
    }

    public void showLoading() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getExtIntent() != null) {
            menu.add(Menu.NONE, MENU_OPEN_WITH, Menu.NONE, com.branoro.connect.R.string.document_open_with);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == MENU_OPEN_WITH) {
            Intent intent = getExtIntent();
            if (intent != null) {
                try {
                    startActivity(Intent.createChooser(intent, item.getTitle()));
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
