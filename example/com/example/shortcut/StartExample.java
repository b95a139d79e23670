/*
 * Launches MainActivity under Robolectric, copies a file named by the file property into the
 * emulated shared storage, and sends one method call on com.create.shortcut with arguments built
 * from system properties. It then prints what the app did: each broadcast the application sent
 * (saving any icon as a PNG), each pinned shortcut, and the chooser if an activity was started.
 * The activity must be set up before the call so that its channel handler is already on the
 * messenger. The messenger runs the handler inside send, so every effect exists before the
 * printing loops read it.
 */
package com.example.shortcut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * The start example: the host launches MainActivity (under Robolectric, which plays the device),
 * and this plays the Dart side's part for one call on com.create.shortcut, then prints what the
 * app did. Run by the README's start command, e.g.
 * mvn -q test -Dtest=StartExample -Dfile=report.pdf -Dmethod=createShortcut -Dcircle=true
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The user's file goes onto the device's shared storage, where the Dart side finds it.
        File source = new File(System.getProperty("file"));
        // The file property is required: without it System.getProperty returns null, and new
        // File(null) throws NullPointerException before anything is sent.
        File file = new File(Environment.getExternalStorageDirectory(), source.getName());
        // REPLACE_EXISTING lets a rerun with the same file name overwrite the copy left by the
        // last run.
        Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);

        String method = System.getProperty("method", "createShortcut");
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("PATH", file.getPath());
        // NAME defaults to the copied file's name, so -Dfile=docs/report.pdf gives the name
        // report.pdf.
        arguments.put("NAME", System.getProperty("name", file.getName()));
        // IS_SHAPE_CIRCLE goes in only when the property is given, which lets the app's default
        // apply. parseBoolean is true only for "true" in any case, so -Dcircle=yes sends false.
        if (System.getProperty("circle") != null) {
            arguments.put("IS_SHAPE_CIRCLE", Boolean.parseBoolean(System.getProperty("circle")));
        }
        // A missing text or title property puts a null value under the key, which
        // MethodCall.argument reads back the same way as an absent key.
        arguments.put("TEXT", System.getProperty("text"));
        arguments.put("chooserTitle", System.getProperty("title"));
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("com.create.shortcut",
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override public void success(Object result) { System.out.println("reply: success " + result); }
                    @Override public void notImplemented() { System.out.println("not implemented: " + method); }
                });

        // Reads every broadcast the application sent, without filtering by action, and prints its
        // shortcut name, its target's data and type, and its icon size.
        for (Intent broadcast : shadowOf((Application) activity.getApplicationContext()).getBroadcastIntents()) {
            Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            Bitmap icon = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            System.out.println("broadcast " + broadcast.getAction() + ": name " + broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)
                    + ", target " + target.getData() + ", type " + target.getType()
                    + ", icon " + (icon == null ? "none" : icon.getWidth() + "x" + icon.getHeight()));
            if (icon != null) {
                // The path is relative to the working directory, so under Maven the PNG lands in
                // the build's target folder.
                File png = new File("target/shortcut-icon.png").getAbsoluteFile();
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("icon written to " + png);
            }
        }
        for (ShortcutInfo shortcut : activity.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            System.out.println("pinned shortcut: id " + shortcut.getId() + ", label " + shortcut.getShortLabel());
        }
        // Returns null when no activity was started, as after createShortcut. After shareFile it
        // is the chooser that wraps the SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (chooser != null) {
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            System.out.println("chooser \"" + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" over " + send.getAction()
                    + ": stream " + stream + ", subject " + send.getStringExtra(Intent.EXTRA_SUBJECT)
                    + ", text " + send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
