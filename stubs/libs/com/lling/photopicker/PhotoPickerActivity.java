/*
 * Stand-in for the PhotoPicker library (com.lling.photopicker), which no registry serves here:
 * a small working picture picker. It lists the device's image files (MediaStore, plus the
 * Pictures and DCIM folders scanned for jpg/jpeg/png files), newest first, in a grid built in
 * code. A tap toggles a picture, up to the requested number; "完成" returns the picked absolute
 * paths in the order they were tapped. In single mode a tap returns that picture at once. With
 * the camera shown, the first cell takes a new picture and returns it with the picked ones.
 * Views carry android.R ids for finding them: the grid android.R.id.list, the done button
 * android.R.id.button1.
 */
package com.lling.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lling.photopicker.utils.ImageLoader;
import com.lling.photopicker.utils.OtherUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PhotoPickerActivity extends Activity {

    /** boolean: show a "拍照" cell first. */
    public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
    /** int: MODE_SINGLE or MODE_MULTI (the default). */
    public static final String EXTRA_SELECT_MODE = "select_mode";
    /** int: how many pictures may be picked in MODE_MULTI (default 9). */
    public static final String EXTRA_MAX_MUN = "max_num";
    /** Result extra (with RESULT_OK): ArrayList<String> of absolute paths in tap order. */
    public static final String KEY_RESULT = "picker_result";

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final int DEFAULT_MAX = 9;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;

    private final List<String> photos = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private boolean showCamera;
    private boolean multi;
    private int maxNum;
    private int cellSize;
    private Uri cameraUri;
    private Button doneButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;
        maxNum = multi ? getIntent().getIntExtra(EXTRA_MAX_MUN, DEFAULT_MAX) : 1;
        if (savedInstanceState != null) {
            selected = savedInstanceState.getStringArrayList("selected");
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }

        int spacing = OtherUtils.dip2px(this, 2);
        cellSize = (OtherUtils.getWidthInPx(this) - spacing * 2) / 3;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        doneButton = new Button(this);
        doneButton.setId(android.R.id.button1);
        doneButton.setVisibility(multi ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        root.addView(doneButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size() + (showCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return isCamera(position) ? null : photoAt(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return cellView(position, convertView);
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isCamera(position)) {
                    openCamera();
                } else {
                    toggle(photoAt(position));
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        }
        // Whatever is readable now is listed at once; a granted permission lists again.
        loadPhotos();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("selected", selected);
        outState.putParcelable("camera_uri", cameraUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private boolean isCamera(int position) {
        return showCamera && position == 0;
    }

    private String photoAt(int position) {
        return photos.get(showCamera ? position - 1 : position);
    }

    private View cellView(int position, View convertView) {
        if (isCamera(position)) {
            TextView camera = new TextView(this);
            camera.setText("拍照");
            camera.setGravity(Gravity.CENTER);
            camera.setTextColor(Color.WHITE);
            camera.setBackgroundColor(Color.DKGRAY);
            camera.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            return camera;
        }
        FrameLayout cell;
        if (convertView instanceof FrameLayout) {
            cell = (FrameLayout) convertView;
        } else {
            cell = new FrameLayout(this);
            cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            CheckBox check = new CheckBox(this);
            // The cell's tap toggles the box, so the box itself takes no touches.
            check.setClickable(false);
            check.setFocusable(false);
            cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        String path = photoAt(position);
        ImageLoader.getInstance().display(path, (ImageView) cell.getChildAt(0), cellSize, cellSize);
        CheckBox check = (CheckBox) cell.getChildAt(1);
        check.setVisibility(multi ? View.VISIBLE : View.GONE);
        check.setChecked(selected.contains(path));
        return cell;
    }

    private void toggle(String path) {
        if (!multi) {
            selected.clear();
            selected.add(path);
            returnSelection();
            return;
        }
        if (!selected.remove(path)) {
            if (selected.size() >= maxNum) {
                Toast.makeText(this, "最多只能选择" + maxNum + "张", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        doneButton.setText("完成(" + selected.size() + "/" + maxNum + ")");
        doneButton.setEnabled(!selected.isEmpty());
    }

    private void returnSelection() {
        if (selected.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_RESULT, new ArrayList<>(selected));
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadPhotos() {
        Set<String> found = new LinkedHashSet<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && isImage(path) && new File(path).isFile()) {
                    found.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No media provider or no permission: the folders below are still scanned.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);

        List<String> sorted = new ArrayList<>(found);
        Collections.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });
        photos.clear();
        photos.addAll(sorted);
        selected.retainAll(photos);
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private static void scan(File dir, Set<String> found) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) {
                    scan(file, found);
                }
            } else if (isImage(file.getName())) {
                found.add(file.getAbsolutePath());
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    private void openCamera() {
        if (selected.size() >= maxNum) {
            Toast.makeText(this, "最多只能选择" + maxNum + "张", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = null;
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The camera writes into a new MediaStore entry, whose file path is returned.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            try {
                cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                cameraUri = null;
            }
        }
        if (cameraUri == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        Uri uri = cameraUri;
        cameraUri = null;
        String path = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            path = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (resultCode == RESULT_OK && path != null && new File(path).length() > 0) {
            selected.add(path);
            returnSelection();
            return;
        }
        try {
            getContentResolver().delete(uri, null, null);
        } catch (RuntimeException e) {
            // Nothing to remove.
        }
    }
}
