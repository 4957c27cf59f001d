/*
 * Shows the gallery's photos as a grid of thumbnails loaded from assets, opens a full-screen
 * viewer when one is tapped, and offers a long-press menu to set a photo as wallpaper or to share
 * it. onCreate sizes the thumbnails from the display and wires up PhotoAdapter, whose view holders
 * report taps back through PhotoSelectionListener. The holders also build the context menu, whose
 * group id (1 for wallpaper, 3 for share) and item id (the adapter position) onContextItemSelected
 * acts on. A wallpaper request first needs storage write permission; pendingPosition holds the
 * photo until onRequestPermissionsResult resumes the request. applyAsWallpaper then either streams
 * the asset into WallpaperManager or copies it into Pictures and sends a "set as" chooser, and
 * awaitingWallpaper, shared with the registered receiver, turns the next wallpaper-changed
 * broadcast into a success toast.
 */
package com.elnorix.YorkshireTerrierHDG;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements PhotoSelectionListener so that the adapter's view holders can hand taps back to
 * onItemClick.
 */
public class Gallery58479 extends AndromoActivity implements PhotoSelectionListener {

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the permission request code; it is set to 2 before a wallpaper request, which is the
     * case onRequestPermissionsResult matches.
     */
    int requestCode;
    /**
     * Set just before a wallpaper is applied through WallpaperManager. It is cleared by
     * WallpaperReceiver once it shows the success toast, or by the IOException handlers when
     * applying fails.
     */
    private boolean awaitingWallpaper = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both values are computed from the display in onCreate; itemSize is the side of each square
     * thumbnail and spanCount is the number of grid columns.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * A value of 1 selects a grid with spacing decoration; 0 or any other value selects a plain
     * vertical list.
     */
    private int layoutType = 1;

    /**
     * These static flags are also read by PhotoViewHolder to decide which context menu entries
     * exist. wallpaperEnabled is fixed when the class loads.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();

    /**
     * A single checker shared by every instance and used by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it only in that case.
     */
    int themeResId = -1;
    private int selectedPosition = -1;
    /**
     * Adapter position of the photo whose wallpaper request is waiting on the permission result.
     */
    private int pendingPosition;


    private Uri copyAssetToPictures(int position, boolean isWallpaper) {

        String imageAssetPathName = getPhotoPath(position);


        if (imageAssetPathName != "") {

            Uri imageAssetUri = Uri.parse(imageAssetPathName);
            File destFile = null;
            Uri imageFileUri = null;
            String imageFileName = null;
            String imageFileType = ".jpg";
            String destPathName = null;
            File destFilePath = null;

            if (imageAssetUri != null) {

                // The name and extension come from the asset path's last segment; for "dog_01.jpg"
                // the extension is ".jpg".
                imageFileName = imageAssetUri.getLastPathSegment();
                imageFileType = imageFileName.substring(imageFileName.lastIndexOf("."));

                if (isWallpaper) {

                    if (imageFileName == null || "".equals(imageFileName)) {

                        imageFileName = "wallpaper";
                        imageFileType = ".jpg";
                    } else {

                        imageFileType = imageFileName.substring(imageFileName.lastIndexOf("."));
                        imageFileName = "wallpaper";
                    }
                } else { // non wallpaper - copy original filename of asset

                    if (imageFileName == null || "".equals(imageFileName)) {

                        imageFileName = "image";
                        imageFileType = ".jpg";
                    }
                }

                // From API 8 the public Pictures directory comes from Environment; older versions
                // build the same path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destFilePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Yorkshire Terrier Dog HD G");
                } else {
                    destFilePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Yorkshire Terrier Dog HD G");
                }

                if (destFilePath != null) {

                    if (!destFilePath.exists()) {
                        // Creates the folder and any missing parents, so that the copy below has a
                        // place to write.
                        destFilePath.mkdirs();
                    }

                    destPathName = destFilePath.getAbsolutePath();

                    if (destPathName != null) {
                        destPathName = Gallery58479.uniqueFileUri(destPathName, imageFileName, imageFileType);
                    }

                    if (destPathName != null) {

                        imageFileUri = Uri.parse(destPathName);

                        if (imageFileUri != null) {
                            destFile = new File(imageFileUri.getPath());
                        }

                    }


                    if (destFile != null) {
                        try {

                            // Opens the asset by its path through the AssetManager and copies its
                            // bytes into destFile.
                            Gallery58479.copyStream(getResources().getAssets().openFd(imageAssetPathName), destFile);

                            // ask media scanner to index media folder :

                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri);
                            // Asks the media scanner to index the new file. The scan runs
                            // asynchronously, and applyAsWallpaper inserts a MediaStore row itself
                            // if it finds none yet.
                            sendBroadcast(scanIntent);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // Removes the partially written file so that no broken image stays in
                            // Pictures.
                            destFile.delete();
                        }
                    }

                }

                return imageFileUri;
            }
        }

        return null;
    }


    private static String uniqueFileUri(String path, String fileBaseName, String fileExtension) {
        String fileName = fileBaseName + fileExtension;
        File file = new File(path, fileName);
        int attempt = 0;
        // while not unique
        while (file.exists()) {
            attempt++;
            fileName = fileBaseName + attempt + fileExtension;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }


    /**
     * Copies the whole asset into target through buffered streams in 8 KB chunks. IOExceptions are
     * logged and rethrown so that the caller can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor source, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));
            byte[] buffer = new byte[8192];
            int bytesRead = -1;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing out also flushes its buffered tail, so a failure at this point is rethrown
            // just like a failure during the copy.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Maps an adapter position to a full-size asset path by prefixing the gallery asset folder to
     * the photo-files entry; an empty entry yields "". The position must be within that array, and
     * its order must match the thumbnail array the adapter reads.
     */
    private String getPhotoPath(int position) {

        final String[] photoData = getResources().getStringArray(R.array.Gallery58479_photo_files);


        if (!"".equals(photoData[position])) {

            return "Gallery58479/gallery_463336_333925_58479/" + photoData[position];
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    private void applyAsWallpaper(int position) {

        // Returns at once when the device restricts wallpaper changes.
        if (!wallpaperEnabled) {
            return;
        }

        String imageAssetPathName = "";

        if (
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
                        !WallpaperSupport.prefersChooser()
                ) {
            imageAssetPathName = getPhotoPath(position);

            if (imageAssetPathName != "") {

                // The flag is raised before the wallpaper changes so that the receiver finds it
                // set; an IOException lowers it again and shows a failure toast instead.
                try {

                    // use WallpaperManager API
                    awaitingWallpaper = true;

                    final InputStream ims = getResources().getAssets().open(imageAssetPathName);

                    final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                    try {
                        wallpaperManager.setStream(ims);
                    } finally {
                        // The asset stream is closed whether or not setStream succeeds.
                        ims.close();
                    }

                    getActivityTitleForAnalytics();

                } catch (IOException e) {

                    awaitingWallpaper = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                }
            }

        } else if (wallpaperEnabled) { // set wallpaper via intent:


            imageAssetPathName = getPhotoPath(position);

            // Inside this branch wallpaperEnabled is true, so copyAssetToPictures names the copy
            // "wallpaper" with the asset's extension.
            if (imageAssetPathName != "") {

                // copy asset to sdcard:

                Uri imageUri = copyAssetToPictures(position, wallpaperEnabled);
                File imageFile = new File(imageUri.getPath());

                String path = imageFile.getAbsolutePath();

                // Looks for an existing MediaStore image row whose DATA column equals the copy's
                // absolute path, fetching only its _ID.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);

                if (cursor != null && cursor.moveToFirst()) {

                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                    // Builds a content Uri ending in the row id, for example .../images/media/42,
                    // which the chosen app can open with the read grant set below.
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                } else {

                    imageUri = null;

                    if (imageFile.exists()) {

                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Images.Media.DATA, path);

                        // If the scanner has not indexed the file yet, a row is inserted with its
                        // path so that a content Uri is still available; if the file is missing,
                        // imageUri stays null and nothing is launched.
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }

                if (cursor != null) {
                    // The cursor is closed after both branches, whether or not a row was found.
                    cursor.close();
                }

                if (imageUri != null) {

                    // ACTION_ATTACH_DATA with an image type lets the user choose a "set as"
                    // handler, such as a wallpaper picker.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                    intent.setDataAndType(imageUri, "image/*");

                    intent.putExtra("mimeType", "image/*");

                    // Grants the chosen app access to the MediaStore Uri, which it could not
                    // otherwise open.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                    // The chooser's target starts in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);

                    } catch (ActivityNotFoundException ex) {

                        // failed to set wallpaper - fall back to builtin API:

                        if (WallpaperSupport.hasFallback()) {

                            // WallpaperSupport's fallback is used first. Only when there is none
                            // is the asset streamed into WallpaperManager, as in the
                            // pre-Gingerbread path.
                            WallpaperSupport.runFallback(this);

                        } else {

                            // use WallpaperManager API
                            awaitingWallpaper = true;
                            try {
                                final InputStream ims = getResources().getAssets().open(imageAssetPathName);

                                final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                                try {
                                    wallpaperManager.setStream(ims);
                                } finally {
                                    ims.close();
                                }

                                getActivityTitleForAnalytics();

                            } catch (NullPointerException ex2) {
                                // no-op

                            } catch (IOException e) {

                                awaitingWallpaper = false;

                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public final void onItemClick(int position) {
        Intent intent;
        // Open photo in fullscreen mode

        try {
            Class activity = Class.forName("com.elnorix.YorkshireTerrierHDG.Gallery58479_Content");

            intent = new Intent(this, activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // no-op
        }
    }


    @Override
    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Gallery58479_activity_title);
    }


    @Override
    protected String getActivityTypeForAnalytics() {

        return "Photo Index";
    }



    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {

        // The parent activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {

        return false;
    }

    @Override
    protected boolean isParentReachable() {

        // Delegates to the shared checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {

        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int groupId, itemId;
        Intent chooserIntent;

        itemId = item.getItemId();

        // A holder with no current adapter position adds its items with id -1, so there is no
        // photo to act on.
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        groupId = item.getGroupId();

        switch (groupId) {
            case 1: {
                if (wallpaperEnabled) {
                    // Code 2 is the one onRequestPermissionsResult matches, and pendingPosition
                    // keeps the photo across the asynchronous permission request.
                    requestCode = 2;
                    pendingPosition = itemId;

                    // Copying into Pictures needs storage write access; if it is already granted,
                    // the wallpaper is applied immediately.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the system asks for a rationale, a dialog explains it first. Only
                        // OK sends the request, and Cancel just dismisses the dialog.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            ActivityCompat.requestPermissions(Gallery58479.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                            break;
                                        }

                                        default: {

                                            break;
                                        }
                                    }

                                }
                            };


                            AlertDialog dialog = (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create();


                            dialog.show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        }
                    } else {
                        applyAsWallpaper(pendingPosition);
                    }
                }

                return true;
            }

            case 2: {

                break;
            }

            case 3: {
                // Shares the full-size asset through a content Uri on the FileAssetProvider
                // authority, built from the asset path, so no copy is written to storage. The type
                // is fixed to image/jpeg.
                if (shareEnabled) {
                    chooserIntent = null;
                    if (shareEnabled) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String imageAssetPathName = getPhotoPath(itemId);
                        if (imageAssetPathName != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.elnorix.YorkshireTerrierHDG.provider.FileAssetProvider/" + imageAssetPathName));
                            chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }

                    // If the position has no photo path, no chooser is made and control falls
                    // through to return true.
                    if (chooserIntent != null) {
                        startActivity(chooserIntent);
                        return true;
                    }
                }

                break;
            }

            default: {
                return super.onContextItemSelected(item);
            }

        }

        // Group 2, and share requests that launched nothing, end here and report the item as
        // handled.
        return true;
    }


    @Override
    public void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        // receive wallpaper change broadcasts

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeResId == -1) {
            themeResId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery58479_activity_title);

        recyclerView = findViewById(R.id.recycler);


        if (recyclerView != null) {

            // dynamically calculate image thumb sizes

            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();

            // Starts from a third of the shorter screen side, uses as many columns as fit, rounded
            // up, then splits the width evenly among them. For a 1080×1920 display, itemSize =
            // min(360, 640) = 360 and spanCount = 3 exactly, so itemSize stays 360. For 1920×1080,
            // 1920/360 = 5.33 gives 6 columns, and itemSize becomes 1920/6 = 320.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemSize;
            // Comparing with the exact quotient adds a column for any partial one left over.
            if (spanCount < (double) display.getWidth() / itemSize) {
                spanCount++;
            }
            itemSize = display.getWidth() / spanCount;

            // Lets RecyclerView skip re-measuring itself when the adapter's contents change,
            // because cell sizes are fixed.
            recyclerView.setHasFixedSize(true);


            // select and initialize layout manager

            switch (layoutType) {
                case 0:

                    layoutManager = new LinearLayoutManager(this);

                    break;

                case 1:

                    layoutManager = new GridLayoutManager(this, spanCount);

                    break;

                default:

                    layoutManager = new LinearLayoutManager(this);

                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives the square size for every cell and this activity as its tap
            // listener.
            adapter = new PhotoAdapter(this, itemSize, this);

            if (layoutType == 1) {
                // The spacing decoration is added only to the grid, with 4.0F as its spacing
                // argument.
                recyclerView.addItemDecoration(new GridSpacingDecoration(Gallery58479.this, 4.0F));
            }

            recyclerView.setAdapter(adapter);

        }

        // Loads the banner into contentAdLayout; onDelayedAdLoad loads it again into the same
        // container.
        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Matches the registerReceiver call in onCreate, so the receiver is not left registered
        // after the activity is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int permissionRequestCode, String permissions[], int grantResults[]) {
        switch (permissionRequestCode) {
            default:
                // pass superclass processing up the inheritance chain
                super.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);
                return;

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    applyAsWallpaper(pendingPosition);
                break;
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    @Override
    protected void setContentView() {

        // Supplies the layout that holds the recycler and the ad container looked up in onCreate.
        setContentView(R.layout.photo_index_main);
    }



    /**
     * Receives ACTION_WALLPAPER_CHANGED. It shows the success toast only while this activity is
     * waiting on a change, then clears the flag so that later changes, including those from other
     * apps, raise no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            if (awaitingWallpaper) {

                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                awaitingWallpaper = false;
            }
        }
    }



    /**
     * Binds thumbnail asset names from the photo-index array to square cells. Its positions are
     * the same ones passed to getPhotoPath, which reads the full-size photo array.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private int itemSize;
        /**
         * A shared cache instance obtained from the context, reused for every bind.
         */
        private ImageCache imageCache = null;
        Resources resources;
        String photoFiles[];
        int photoIndexFilesResId = R.array.Gallery58479_photo_index_files;
        private PhotoSelectionListener listener;

        public PhotoAdapter(Context context, int size, PhotoSelectionListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexFilesResId);
            itemSize = size;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            // Counts every entry of the index array, including empty ones.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder holder;
            ImageLoadTask task;
            String imageAssetPathName;
            BitmapDrawable drawable;


            holder = (PhotoViewHolder) viewHolder;

            if (holder != null) {

                if (holder.thumbnail != null) {

                    // Uses the same asset folder prefix as getPhotoPath, but with the thumbnail
                    // file name.
                    imageAssetPathName = "Gallery58479/gallery_463336_333925_58479/" + photoFiles[position];

                    task = new ImageLoadTask(holder.thumbnail, imageAssetPathName);
                    holder.thumbnail.setTag(imageAssetPathName);

                    drawable = imageCache.getDrawable(imageAssetPathName, task);

                    if (drawable != null) {
                        holder.thumbnail.setImageDrawable(drawable);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Inflates with attachToRoot false, so the parent's layout params apply while
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);

            return new PhotoViewHolder(view, itemSize, listener);
        }

        /**
         * Forwards taps to the listener and builds the long-press menu; the menu listener is
         * installed only when wallpaper or share is enabled.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoSelectionListener listener;

            public PhotoViewHolder(View itemView, int size, PhotoSelectionListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail into a square whose side is the size computed in
                    // onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }

            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition reflects the holder's current position even after items
                    // shift, or is NO_POSITION (-1) while the holder is being removed.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id, and the group ids 1 and 3 pick the action
                // in onContextItemSelected; a holder with no position gives -1, which that method
                // passes to the superclass.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
