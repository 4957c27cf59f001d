/*
 * Drives the app through Robolectric the way its user would. open() builds Gallery58479 and idles
 * the main looper so thumbnail loads land, and longPress() and choose() work the photo menu. Each
 * test then checks the results: started intents, files under the public Pictures folder,
 * broadcasts, toasts, permission requests or the shown bitmaps. setUp makes every AsyncTask's
 * background work run inline and routes media store calls to LegacyMediaStore, so results only
 * wait on idle(). Bitmaps are compared pixel by pixel with the asset decoded directly, and copied
 * files byte by byte with the asset's raw bytes.
 */
package com.elnorix.YorkshireTerrierHDG;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** The app's features, reached as its user reaches them: from the launched gallery, by tap and long-press. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Asset folder of the gallery's photos, the same prefix Gallery58479_Content puts before a
     * file name; decode and assetBytes add it to the short names used below.
     */
    private static final String FOLDER = "Gallery58479/gallery_463336_333925_58479/";
    /**
     * Positions of the two items in the long-press dialog's list, as passed to clickOnItem; the
     * menu test checks that wallpaper comes first and share second.
     */
    private static final int WALLPAPER = 0, SHARE = 1;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Where the wallpaper copies are expected to land: the public Pictures directory plus the
     * app's folder name. The tests read the copies back from here by name.
     */
    private final File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Yorkshire Terrier Dog HD G");

    @Before
    public void setUp() {
        // With this override, an AsyncTask's background step runs at once on the thread that
        // starts it. onPostExecute still waits for the main looper, which is why the tests call
        // idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // From here on, media store inserts and queries made through the content resolver reach
        // LegacyMediaStore.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void opensAGridOfThumbnailsEachDrawnFromItsAsset() throws IOException {
        Gallery58479 gallery = open();

        assertEquals(context.getString(R.string.Gallery58479_activity_title), ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // A 320 px wide display: 106 px cells leave a remainder, so a fourth column of 80 px is added.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Index 0 is the first decoration added to the grid.
        assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
        String[] thumbnails = context.getResources().getStringArray(R.array.Gallery58479_photo_index_files);
        // Every thumbnail has a laid-out child, so the whole set fits the test display at once and
        // the children line up with the array by position.
        assertEquals(thumbnails.length, grid.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // The fourth column's cell width, as worked out in the comment above.
            assertEquals(80, thumbnail.getLayoutParams().width);
            // The file name is the assertion message, so a failure names the thumbnail that
            // differs.
            assertTrue(thumbnails[i], bitmapOf(thumbnail).sameAs(decode(thumbnails[i])));
        }
    }

    @Test
    public void anImageLoadsOnlyIntoTheViewStillWaitingForItAndIsThenCached() {
        // photo_06 is the image requested, while the first view's tag names photo_05, as a view
        // reused for another cell would.
        String path = FOLDER + "photo_06.jpg";
        ImageView recycled = new ImageView(context), waiting = new ImageView(context);
        recycled.setTag(FOLDER + "photo_05.jpg");

        // A miss returns null and starts the task at once; the task puts its result in the cache
        // whatever the view's tag says.
        assertNull(ImageCache.getInstance(context).getDrawable(path, new ImageLoadTask(recycled, path)));
        // Delivers onPostExecute, which finds photo_05 in the tag and leaves the view empty.
        idle();
        assertNull(recycled.getDrawable());

        waiting.setTag(path);
        // This call hits the cache, so it returns the drawable straight away and its task is never
        // started.
        BitmapDrawable cached = ImageCache.getInstance(context).getDrawable(path, new ImageLoadTask(waiting, path));
        assertTrue(cached.getBitmap().sameAs(decode("photo_06.jpg")));
    }

    @Test
    public void aTapOpensThatPhotoFullScreen() throws IOException {
        Gallery58479 gallery = open();
        // Child 1 is the second cell; the tap must start the full-screen screen with that
        // position.
        grid(gallery).getChildAt(1).performClick();

        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery58479_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("index_position", -1));
        // The content screen is built from the very intent the tap started, so it reads the same
        // index_position.
        Gallery58479_Content content = Robolectric.buildActivity(Gallery58479_Content.class, intent).setup().get();
        // Lets the photo's ImageLoadTask deliver; until then the ImageView may have no drawable.
        idle();
        // Position 1 maps to the second file, photo_02.jpg.
        assertTrue(bitmapOf(content.findViewById(R.id.photo)).sameAs(decode("photo_02.jpg")));
    }

    @Test
    public void aLongPressOffersWallpaperAndShareForThePressedPhoto() {
        AlertDialog menu = longPress(open(), 2);

        assertEquals(context.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        ListAdapter items = menu.getListView().getAdapter();
        // Exactly two items, in the order that WALLPAPER and SHARE index.
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(WALLPAPER), share = (MenuItem) items.getItem(SHARE);
        assertEquals(context.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle());
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(context.getString(R.string.photo_context_menu_share), share.getTitle());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoWithoutOverwritingAndStartsTheSetAsChooser() throws IOException {
        // Granted up front, so choosing goes straight to the copy with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Gallery58479 gallery = open();

        // Position 0 is photo_01.jpg, and its copy must match the asset byte for byte.
        choose(gallery, 0, WALLPAPER);
        assertArrayEquals(assetBytes("photo_01.jpg"), Files.readAllBytes(new File(pictures, "wallpaper.jpg").toPath()));
        // The copy is announced to the media scanner before anything else is broadcast.
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // The wallpaper is offered through a chooser that wraps ATTACH_DATA, not set directly.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data is a content uri, so the receiving app needs the read grant checked next.
        assertEquals(ContentResolver.SCHEME_CONTENT, attach.getData().getScheme());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A second wallpaper, photo_02, goes to wallpaper1.jpg, while wallpaper.jpg still holds
        // photo_01.
        choose(gallery, 1, WALLPAPER);
        assertArrayEquals(assetBytes("photo_02.jpg"), Files.readAllBytes(new File(pictures, "wallpaper1.jpg").toPath()));
        assertArrayEquals(assetBytes("photo_01.jpg"), Files.readAllBytes(new File(pictures, "wallpaper.jpg").toPath()));
    }

    @Test
    public void withoutAChooserTheWallpaperIsSetTheFallbackWayAndItsChangeToastedOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With activity checks on, starting an intent that no registered activity answers fails,
        // so only the picker registered below can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery58479 gallery = open();

        // Without WallpaperManager (before ECLAIR) the system's wallpaper picker is the fallback.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        // The picker answers ACTION_SET_WALLPAPER, the intent that runFallback starts.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked to CUPCAKE, below ECLAIR, for this one choice only. The finally block
        // restores it so later steps and tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.CUPCAKE);
        try {
            choose(gallery, 3, WALLPAPER);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The fallback started the picker, and nothing was set through WallpaperManager on that
        // path.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Elsewhere WallpaperManager sets it, and only the change that follows is toasted.
        choose(gallery, 3, WALLPAPER);
        assertTrue(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(decode("photo_04.jpg")));
        // The change broadcast is delivered on the main looper, hence the idle before reading the
        // toast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(context.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A second change arrives with no new choice behind it.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutThePermissionOnlyAGrantedRequest2AppliesThePressedPhoto() throws IOException {
        Gallery58479 gallery = open();
        // No permission is granted here, so choosing wallpaper on position 2 asks for it instead
        // of copying.
        choose(gallery, 2, WALLPAPER);

        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 is what ties the later result back to this choice.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(gallery).getNextStartedActivity(); // the request itself
        // A denial and an empty result, the form a cancelled request takes, must both leave
        // everything as it was.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(new File(pictures, "wallpaper.jpg").exists());

        // Granted before the result is delivered, because the copy that follows writes to shared
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The granted result applies the photo pressed before the request, photo_03.jpg at
        // position 2.
        assertArrayEquals(assetBytes("photo_03.jpg"), Files.readAllBytes(new File(pictures, "wallpaper.jpg").toPath()));
        assertNotNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void whereARationaleShowsItsDialogsOkRequestsThePermissionAndCancelDoesNothing() {
        // With a rationale due, choosing wallpaper shows an explanation dialog instead of
        // requesting at once.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        Gallery58479 gallery = open();

        choose(gallery, 0, WALLPAPER);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancel dismisses the dialog, and the idle lets the click's handling run before the test
        // checks that no request went out.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        choose(gallery, 0, WALLPAPER);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void shareHandsThePhotoToOtherAppsThroughTheFileAssetProvider() throws IOException {
        Gallery58479 gallery = open();
        // Share needs no permission, because the photo is read from assets through the provider,
        // not copied.
        choose(gallery, 2, SHARE);

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(context.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is the provider's authority followed by the asset path, which
        // FileAssetProvider turns back into the asset by dropping the leading slash.
        assertEquals("content://com.elnorix.YorkshireTerrierHDG.provider.FileAssetProvider/" + FOLDER + "photo_03.jpg", stream.toString());
        // Opening it through the content resolver must yield the asset's exact bytes.
        try (InputStream in = context.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(assetBytes("photo_03.jpg"), in.readAllBytes());
        }
        Uri missing = Uri.parse("content://com.elnorix.YorkshireTerrierHDG.provider.FileAssetProvider/" + FOLDER + "no_such_photo.jpg");
        // An asset that does not exist surfaces from the resolver as FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> context.getContentResolver().openInputStream(missing));
    }

    /** A screen whose parent list names one screen that this app lacks, then the gallery. */
    public static class ChildScreen extends Gallery58479 {
        @Override
        public String[] getParentClassNamesArray() {
            // The first name fails Class.forName and is skipped; the gallery's class loads and
            // becomes the Up target.
            return new String[]{"com.elnorix.YorkshireTerrierHDG.NoSuchScreen", Gallery58479.class.getName()};
        }
    }

    @Test
    public void upShowsOnlyWhereAParentScreenIsReachableAndReturnsToIt() {
        // The plain gallery names no loadable parent, so its toolbar shows no Up.
        assertFalse(upShown(open()));

        ChildScreen child = Robolectric.buildActivity(ChildScreen.class).setup().get();
        assertTrue(upShown(child));
        // Clicking home runs onOptionsItemSelected with android.R.id.home.
        shadowOf(child).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(child).getNextStartedActivity();
        // The second-listed class is the one started, with CLEAR_TOP, and the child then finishes.
        assertEquals(Gallery58479.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(child.isFinishing());
    }

    private static Gallery58479 open() {
        // setup() takes the activity through create, start and resume until it is visible; the
        // idle then runs what those steps posted, such as thumbnail results.
        Gallery58479 gallery = Robolectric.buildActivity(Gallery58479.class).setup().get();
        idle();
        return gallery;
    }

    private static void idle() {
        // Runs every task due on the paused main looper: AsyncTask results, dialog clicks and
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView grid(Gallery58479 gallery) {
        return gallery.findViewById(R.id.recycler);
    }

    private static AlertDialog longPress(Gallery58479 gallery, int position) {
        grid(gallery).getChildAt(position).performLongClick();
        idle();
        // The dialog is fetched as the latest one shown, so the long press must show one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(Gallery58479 gallery, int position, int action) {
        // action is the item's list position, WALLPAPER or SHARE; the idle lets the chosen
        // action's posted work run.
        shadowOf(longPress(gallery, position)).clickOnItem(action);
        idle();
    }

    private static boolean upShown(AndromoActivity activity) {
        // True when the support action bar has the home-as-up display bit set.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Throws ClassCastException when the view holds a drawable other than a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap decode(String file) {
        try (InputStream in = context.getAssets().open(FOLDER + file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // An unreadable asset fails the test through AssertionError, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    private byte[] assetBytes(String file) throws IOException {
        // Raw bytes, for byte-exact comparison with the copies.
        try (InputStream in = context.getAssets().open(FOLDER + file)) {
            return in.readAllBytes();
        }
    }
}
