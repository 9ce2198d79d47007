/*
 * Stand-in for the image picker's screen: a grid of the device's images (MediaStore), newest
 * first, of the chosen MIME types. A tap selects or deselects an image (numbered in the order of
 * choice when countable), at most maxSelectable; "完成" returns the chosen Uris under
 * Matisse.EXTRA_RESULT_SELECTION and their paths under Matisse.EXTRA_RESULT_SELECTION_PATH. With
 * capture on, "拍照" has the camera app write a photo into a FileProvider file and returns it.
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the library's picker screen, which lets the user switch between albums and preview images
 * before confirming, this stub shows every matching image in a single grid, with no album choice
 * and no preview.
 */
public class MatisseActivity extends Activity {
    private static final int REQUEST_CODE_CAPTURE = 24;
    private final List<Uri> uris = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    /** Positions in the order they were chosen. */
    private final List<Integer> selected = new ArrayList<>();
    private Matisse spec;
    private RecyclerView.Adapter adapter;
    private TextView tvDone;
    private File captureFile;
    private Uri captureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = Matisse.spec();
        setRequestedOrientation(spec.orientation);
        loadImages();

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF333333);
        bar.addView(barText("选择图片"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (spec.capture) {
            TextView tvCapture = barText("拍照");
            tvCapture.setOnClickListener(v -> capture());
            bar.addView(tvCapture);
        }
        tvDone = barText("");
        tvDone.setOnClickListener(v -> {
            ArrayList<Uri> chosenUris = new ArrayList<>();
            ArrayList<String> chosenPaths = new ArrayList<>();
            for (int p : selected) {
                chosenUris.add(uris.get(p));
                chosenPaths.add(paths.get(p));
            }
            finishWith(chosenUris, chosenPaths);
        });
        bar.addView(tvDone);

        int width = getResources().getDisplayMetrics().widthPixels;
        int spanCount = spec.gridExpectedSize > 0 ? Math.max(1, Math.round(width / (float) spec.gridExpectedSize)) : 3;
        RecyclerView rv = new RecyclerView(this);
        rv.setLayoutManager(new GridLayoutManager(this, spanCount));
        adapter = new ImageAdapter(width / spanCount);
        rv.setAdapter(adapter);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(rv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    private TextView barText(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setPadding(24, 32, 24, 32);
        return tv;
    }

    private void loadImages() {
        List<String> types = new ArrayList<>();
        StringBuilder selection = new StringBuilder(MediaStore.Images.Media.MIME_TYPE + " IN (");
        for (MimeType type : spec.mimeTypes) {
            selection.append(types.isEmpty() ? "?" : ",?");
            types.add(type.toString());
        }
        selection.append(")");
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                selection.toString(), types.toArray(new String[0]), MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
                paths.add(c.getString(1));
            }
        } finally {
            c.close();
        }
    }

    private void toggle(int position) {
        if (!selected.remove(Integer.valueOf(position))) {
            if (selected.size() >= spec.maxSelectable) {
                Toast.makeText(this, "最多只能选择" + spec.maxSelectable + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(position);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        tvDone.setText("完成(" + selected.size() + "/" + spec.maxSelectable + ")");
        tvDone.setEnabled(!selected.isEmpty());
        tvDone.setAlpha(selected.isEmpty() ? 0.4f : 1f);
    }

    private void capture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = spec.captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        captureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        captureUri = FileProvider.getUriForFile(this, spec.captureStrategy.authority, captureFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == RESULT_OK) {
            finishWith(new ArrayList<>(Collections.singletonList(captureUri)),
                    new ArrayList<>(Collections.singletonList(captureFile.getAbsolutePath())));
        }
    }

    private void finishWith(ArrayList<Uri> chosenUris, ArrayList<String> chosenPaths) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, chosenUris);
        data.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, chosenPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int cell;

        ImageAdapter(int cell) {
            this.cell = cell;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout frame = new FrameLayout(MatisseActivity.this);
            frame.setLayoutParams(new RecyclerView.LayoutParams(cell, cell));
            frame.setPadding(2, 2, 2, 2);
            ImageView iv = new ImageView(MatisseActivity.this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView check = new TextView(MatisseActivity.this);
            check.setGravity(Gravity.CENTER);
            check.setTextColor(Color.WHITE);
            frame.addView(check, new FrameLayout.LayoutParams(cell / 4, cell / 4, Gravity.TOP | Gravity.END));
            return new RecyclerView.ViewHolder(frame) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            spec.imageEngine.loadThumbnail(MatisseActivity.this, (int) (cell * spec.thumbnailScale), (ImageView) frame.getChildAt(0), uris.get(position));
            int order = selected.indexOf(position);
            TextView check = (TextView) frame.getChildAt(1);
            check.setText(order < 0 ? "" : spec.countable ? String.valueOf(order + 1) : "✓");
            check.setBackgroundColor(order < 0 ? 0x66000000 : 0xFF1E88E5);
            frame.setOnClickListener(v -> toggle(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return uris.size();
        }
    }
}
