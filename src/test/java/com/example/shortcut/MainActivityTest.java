/*
 * Drives MainActivity the way the Dart side does, by sending calls on its channel and counting the
 * replies, and also calls Utils directly. The tests then inspect the results: launcher broadcasts,
 * ShortcutManager pins, started activities, and icon pixels. Each test gets a freshly built
 * activity whose shared storage is a fixed folder under target. Helpers write input files into
 * that folder, find the newest broadcast of a given action, look up a pin by id, and count exact
 * pixel colours.
 */
package com.example.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built anew in launch before each test, so the helpers always act on the current test's
     * activity.
     */
    private MainActivity activity;
    /**
     * JUnit creates a new instance for each test, so both counters start at zero in every test.
     */
    private int notImplemented;
    private int successes;

    /**
     * The storage folder has to be set before the activity is built so that the app sees it from
     * its first step.
     */
    @Before
    public void launch() throws Exception {
        // Shared storage keeps one place across tests, as FileProvider reads its roots only once.
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(Paths.get("target/shared-storage").toAbsolutePath()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends a call as the Dart side does; each argument pair is a key and its value, left out when null. */
    private void send(String channel, String method, Object... keysAndValues) {
        // Arguments must come in key and value pairs, because an odd count makes keysAndValues[i +
        // 1] run past the end. For example, "PATH", p, "IS_SHAPE_CIRCLE", null puts only PATH into
        // the map.
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        // The messenger calls the handler inside send, so the counters and any broadcasts are
        // updated by the time send returns.
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(channel,
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override public void success(Object result) { successes++; }
                    @Override public void notImplemented() { MainActivityTest.this.notImplemented++; }
                });
    }

    /**
     * Writes or overwrites the named file in the current shared-storage folder, which is where the
     * app expects paths to point.
     */
    private File storageFile(String name, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Broadcasts pile up over a test, so returning the last match gives the newest one. The result
     * is null if no broadcast has that action.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf((Application) activity.getApplicationContext()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    /**
     * Throws NullPointerException if no install broadcast exists. It returns null when that
     * broadcast carries no icon, as with an unreadable APK.
     */
    private Bitmap broadcastIcon() {
        return lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT").getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
    }

    /**
     * Pin ids are the file paths given in PATH. The result is null when no pinned shortcut has
     * that id.
     */
    private ShortcutInfo pinned(String id) {
        for (ShortcutInfo info : activity.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The colour resources are strings that Color.parseColor turns into packed ARGB ints, so they
     * can be compared with getPixel.
     */
    private int color(int id) {
        return Color.parseColor(activity.getString(id));
    }

    /**
     * Counts exact ARGB matches only, so blended edge pixels of a glyph are not included.
     */
    private static int countPixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    /** Sends createShortcut for a new file in shared storage; a null circle leaves IS_SHAPE_CIRCLE out. */
    private File createShortcut(String name, byte[] content, Boolean circle) throws Exception {
        File file = storageFile(name, content);
        send("com.create.shortcut", "createShortcut", "PATH", file.getPath(), "NAME", name, "IS_SHAPE_CIRCLE", circle);
        return file;
    }

    @Test
    public void startSetsTheHandlerOnTheChannel() {
        // This call only checks that the handler answers; because it does not reply
        // notImplemented, a handler must be registered on this channel.
        send("com.create.shortcut", "shareFile", "PATH", "");
        assertEquals(0, notImplemented);
        // An empty PATH is only logged: nothing starts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // No handler is registered on another.channel, so the messenger itself replies
        // notImplemented.
        send("another.channel", "shareFile", "PATH", "");
        assertEquals(1, notImplemented);
    }

    @Test
    public void createShortcutInstallsAndPinsAFileShortcut() throws Exception {
        File file = createShortcut("report.pdf", "%PDF-1.4".getBytes(), true);
        assertEquals(1, successes);

        Intent broadcast = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals("report.pdf", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertTrue(target.getData().toString().startsWith("content://com.example.shortcut.fileProvider/"));
        assertEquals("application/pdf", target.getType());

        // A round icon: clear corner, the PDF colour inside the circle, the white glyph on it.
        Bitmap icon = broadcastIcon();
        // The corner pixel at (0, 0) lies outside the circle of radius 48 centred at (48, 48), so
        // it is transparent. The pixel at (88, 48) is 40 pixels from the centre, which puts it
        // inside the circle, and it has the PDF colour.
        assertEquals(96, icon.getWidth());
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        assertEquals(color(R.string.color_pdf), icon.getPixel(88, 48));
        // More than 100 exact-white pixels is taken as evidence that the glyph was drawn.
        assertTrue(countPixels(icon, Color.WHITE) > 100);

        ShortcutInfo shortcut = pinned(file.getPath());
        assertEquals("report.pdf", shortcut.getShortLabel());
        // filterEquals compares action, data, type, class and categories but ignores extras, so
        // the pin and the broadcast open the same target.
        assertTrue(target.filterEquals(shortcut.getIntent()));
    }

    @Test
    public void iconsFollowTheFileType() throws Exception {
        // An image gets a 96x96 thumbnail of itself.
        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // Filling the picture with one colour makes any scaled pixel yellow, so the centre pixel
        // checks the thumbnail without depending on how it was scaled.
        picture.eraseColor(Color.YELLOW);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        createShortcut("photo.png", png.toByteArray(), null);
        Bitmap thumbnail = broadcastIcon();
        assertEquals(96, thumbnail.getWidth());
        assertEquals(Color.YELLOW, thumbnail.getPixel(48, 48));

        // An APK gets the icon in the archive: this app's own resources APK.
        Bitmap launcher = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        // Reads an APK from target/resources.apk, which must exist before the test runs, and
        // expects its icon to match this app's launcher mipmap.
        createShortcut("app.apk", Files.readAllBytes(Paths.get("target/resources.apk")), false);
        assertTrue(launcher.sameAs(broadcastIcon()));

        // An APK that can't be read puts no icon in the broadcast; the pin falls back to the launcher icon.
        File broken = createShortcut("broken.apk", "not an archive".getBytes(), false);
        assertNull(broadcastIcon());
        Bitmap pinnedIcon = pinned(broken.getPath()).getIcon().getBitmap();
        assertTrue(launcher.sameAs(pinnedIcon));
    }

    @Test
    public void aFileIconIsSquareUnlessACircleIsAsked() throws Exception {
        // A square icon fills its corners, so pixel (0, 0) has the text colour instead of being
        // transparent.
        createShortcut("notes.txt", "hello".getBytes(), false);
        assertEquals(color(R.string.color_txt), broadcastIcon().getPixel(0, 0));

        // A missing IS_SHAPE_CIRCLE falls back to a square.
        createShortcut("todo.txt", "hello".getBytes(), null);
        assertEquals(color(R.string.color_txt), broadcastIcon().getPixel(0, 0));
    }

    @Test
    public void aVideoWithNoReadableFrameGetsTheRoundFallbackIcon() throws Exception {
        // The bytes are not a video, so no frame can be read. The pixel checked is the top centre
        // of the icon, at (48, 9) for a 96-pixel icon, which is inside the circle and above the
        // middle.
        createShortcut("clip.mp4", "not a video".getBytes(), true);
        Bitmap icon = broadcastIcon();
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        assertEquals(color(R.string.color_video), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 10));
    }

    @Test
    public void shareFileStartsAChooserOverSend() throws Exception {
        File file = storageFile("report.pdf", "%PDF-1.4".getBytes());
        // No URI permission is granted to a named app here. Instead, the SEND intent carries
        // FLAG_GRANT_READ_URI_PERMISSION, which the last assertion checks.
        send("com.create.shortcut", "shareFile", "PATH", file.getPath(), "NAME", "Report", "TEXT", "Read this",
                "chooserTitle", "Share with");
        assertEquals(1, successes);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://com.example.shortcut.fileProvider/"));
        assertEquals("Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Read this", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anyOtherMethodIsNotImplemented() {
        // With no pairs given, send still passes an empty argument map. The reply shows the
        // handler answers unknown method names with notImplemented.
        send("com.create.shortcut", "deleteEverything");
        assertEquals(1, notImplemented);
    }

    @Test
    public void addWebShortCutPinsALinkShortcut() {
        // Calls Utils directly, with no channel in between, to check the broadcast and the pin it
        // makes for a web link.
        Utils.AddWebShortCut(activity, "https://example.com/page", "Example", false);

        Intent broadcast = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals("Example", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Uri.parse("https://example.com/page"), target.getData());
        // A filled corner in the link colour means the icon is square.
        assertEquals(color(R.string.color_link), broadcastIcon().getPixel(0, 0));

        // get(0) relies on this test having pinned exactly one shortcut.
        ShortcutInfo shortcut = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Example", shortcut.getShortLabel());
        assertEquals("https://example.com/page", shortcut.getLongLabel());
        assertEquals(Intent.ACTION_VIEW, shortcut.getIntent().getAction());
    }

    @Test
    public void removeShortcutIconUndoesAddShortCut() throws Exception {
        File file = createShortcut("report.pdf", "%PDF-1.4".getBytes(), false);
        ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
        // Adding the pinned shortcut as a dynamic one as well lets the test check that
        // removeShortcutIcon clears dynamic shortcuts too.
        shortcutManager.addDynamicShortcuts(Collections.singletonList(pinned(file.getPath())));

        Utils.removeShortcutIcon(activity, file);

        Intent installed = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent removed = lastBroadcast("com.android.launcher.action.UNINSTALL_SHORTCUT");
        assertEquals(installed.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), removed.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent installedTarget = installed.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertTrue(installedTarget.filterEquals(removed.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)));
        assertTrue(shortcutManager.getDynamicShortcuts().isEmpty());
        // The pinned shortcut can't be removed by the app, so it is disabled; adding it again enables it.
        Map<String, ShortcutInfo> disabled = ReflectionHelpers.getStaticField(ShadowShortcutManager.class, "disabledPinnedShortcuts");
        assertTrue(disabled.containsKey(file.getPath()));
        createShortcut("report.pdf", "%PDF-1.4".getBytes(), false);
        assertTrue(disabled.isEmpty());
    }

    /** A small media provider, as the device has one. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Returning true from onCreate reports that the provider loaded, so the resolver will
         * route queries to it.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "/storage/emulated/0/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void mediaUrisResolveToTheFilePath() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Both helpers get the path from the DATA column of the provider's row.
        assertEquals("/storage/emulated/0/DCIM/7.jpg", Utils.getRealPathFromURI(activity, uri));
        assertEquals("/storage/emulated/0/DCIM/7.jpg", Utils.convertMediaUriToPath(activity, uri));

        // With no provider for the URI the resolver returns no cursor, and the URI's own path is given.
        assertEquals("/files/a.jpg", Utils.getRealPathFromURI(activity, Uri.parse("content://nobody/files/a.jpg")));
    }
}
