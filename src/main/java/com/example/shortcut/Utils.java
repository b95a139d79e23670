/*
 * Builds home-screen shortcuts for local files and web links, plus helpers for file paths and
 * sharing. For a file, addShortCut takes the extension from getFileExt and asks bitmapFromFile for
 * a preview: an image or video thumbnail, or an APK icon. If it gets none, it draws a glyph from
 * getFileIconFromExtention onto a background coloured by getColor, using drawTextToBitmap. It then
 * sends the launcher broadcast and, on O or later, requests a pinned shortcut whose id is the file
 * path; removeShortcutIcon undoes this with the same path. No state is kept between calls.
 */
package com.example.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Stateless holder: every method is static and takes the Context it needs as an argument.
 */
public class Utils {

    /**
     * Maps an extension, compared case-insensitively, to a glyph string resource meant to be drawn
     * with the bundled icon font by drawTextToBitmap. doc/docx, xls/xlsx, ppt/pptx and zip/rar
     * each share one glyph per pair, and the listed source and markup extensions share another.
     * Anything unmatched, including images, videos and APKs, gets the generic file glyph. A null
     * extension throws.
     */
    public static String getFileIconFromExtention(Context context, String extention){
        if(extention.equalsIgnoreCase("pdf")){
            return context.getString(R.string.fa_file_pdf_o);
        }else if(extention.equalsIgnoreCase("doc")){
            return context.getString(R.string.fa_file_word_o);
        }else if(extention.equalsIgnoreCase("docx")){
            return context.getString(R.string.fa_file_word_o);
        }else if(extention.equalsIgnoreCase("xls")){
            return context.getString(R.string.fa_file_excel_o);
        }else if(extention.equalsIgnoreCase("xlsx")){
            return context.getString(R.string.fa_file_excel_o);
        }else if(extention.equalsIgnoreCase("ppt")){
            return context.getString(R.string.fa_file_powerpoint_o);
        }else if(extention.equalsIgnoreCase("pptx")){
            return context.getString(R.string.fa_file_powerpoint_o);
        }else if(extention.equalsIgnoreCase("mp3")){
            return context.getString(R.string.fa_file_sound_o);
        }else if(extention.equalsIgnoreCase("zip")){
            return context.getString(R.string.fa_archive_o);
        }else if(extention.equalsIgnoreCase("rar")){
            return context.getString(R.string.fa_archive_o);
        }else if(extention.equalsIgnoreCase("html") || extention.equalsIgnoreCase("java") || extention.equalsIgnoreCase("htm")  || extention.equalsIgnoreCase("c")  || extention.equalsIgnoreCase("cpp")  || extention.equalsIgnoreCase("php")  || extention.equalsIgnoreCase("xml")){
            return context.getString(R.string.fa_file_code_o);
        }else if(extention.equalsIgnoreCase("WEBLINK")){
            return context.getString(R.string.fa_globe);
        }else{
            return context.getString(R.string.fa_file_o);
        }
    }

    /**
     * Draws mText in white, at text size 60 and in the asset icon font, onto an icon bitmap. With
     * circle true it draws into srcImg itself, which must therefore be mutable, and paints a disc
     * of getColor(file) under the image; drawBack is not consulted on that path. With circle false
     * it works on a mutable copy and, if drawBack is true, floods the copy with that colour first.
     * A null file gives the web link colour.
     */
    public static Bitmap drawTextToBitmap(Context mContext, String mText, Bitmap srcImg, File file, Boolean drawBack, boolean circle) {

        if(circle){
            Canvas canvas=new Canvas(srcImg);
            Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
            int color=getColor(mContext,file);
            Rect rect=new Rect(0, 0, srcImg.getWidth(), srcImg.getHeight());
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // The disc is centred and its radius is half the width, so on a non-square bitmap the
            // disc size follows the width only.
            canvas.drawCircle(srcImg.getWidth()/2, srcImg.getHeight()/2, srcImg.getWidth()/2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(srcImg, rect, rect, paint);

            float canvasWidth = canvas.getWidth();
            float canvasHeight = canvas.getHeight();
            paint.setColor(Color.WHITE);
            paint.setTextSize(60);
            paint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fontawesome-webfont.ttf"));
            // Only the first character is measured, and the result overwrites the full-size rect
            // used above; mText must have at least one character, or getTextBounds throws.
            paint.getTextBounds(mText, 0, 1, rect);
            // The x term reduces to rect.width()/2 - 2, and the y baseline to canvasHeight -
            // rect.height()/2 + 2, with the halves taken in integer division. For a 96 by 96
            // canvas and a 40 by 40 glyph: x = 48 - (48 - 20) - 2 = 18 and y = 48 + (48 - 20) + 2
            // = 78.
            canvas.drawText(mText, ((canvasWidth / 2f) - ((canvasWidth / 2f) - rect.width() / 2) - 2), ((canvasHeight / 2f) + ((canvasHeight / 2f) - rect.height() / 2) + 2), paint);
        }else{
            Bitmap.Config bitmapConfig = srcImg.getConfig();
            // getConfig can return null for a bitmap whose format has no public Config, so
            // ARGB_8888 is the fallback for the copy.
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // Copying to a mutable bitmap lets Canvas draw on it and leaves the caller's bitmap
            // untouched; the copy is what gets returned.
            srcImg = srcImg.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(srcImg);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // drawColor covers the whole canvas and hides any image content, which is why
            // addShortCut passes false for video thumbnails so the frame stays visible beneath the
            // glyph.
            if(drawBack){
                int color=getColor(mContext,file);
                canvas.drawColor(color);
            }

            paint.setColor(Color.WHITE);
            paint.setTextSize(60);
            paint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fontawesome-webfont.ttf"));

            float canvasWidth = canvas.getWidth();
            float canvasHeight = canvas.getHeight();
            Rect bounds = new Rect();
            paint.getTextBounds(mText, 0, 1, bounds);

            // Same placement formula as the circle branch, here measured into bounds.
            canvas.drawText(mText, ((canvasWidth / 2f) - ((canvasWidth / 2f) - bounds.width() / 2) - 2), ((canvasHeight / 2f) + ((canvasHeight / 2f) - bounds.height() / 2) + 2), paint);
        }

        return srcImg;
    }



    /**
     * Picks a colour for a file's type from string resources read by Color.parseColor, which
     * throws IllegalArgumentException if a resource is not a valid colour string. Unlike
     * getFileIconFromExtention it has entries for apk, txt, image and video extensions. A null
     * file stands for a web link, as AddWebShortCut passes it.
     */
    public static int getColor(Context mContext, File file)
    {
        if(file!=null){
            // A path without a dot yields the whole lower-cased path here, which matches no branch
            // and lands on the default file colour.
            String extension=getFileExt(file);
            if(extension.equalsIgnoreCase("pdf")){
                return Color.parseColor(mContext.getString(R.string.color_pdf));
            }else if(extension.equalsIgnoreCase("doc")){
                return Color.parseColor(mContext.getString(R.string.color_doc));
            }else if(extension.equalsIgnoreCase("docx")){
                return Color.parseColor(mContext.getString(R.string.color_doc));
            }else if(extension.equalsIgnoreCase("xls")){
                return Color.parseColor(mContext.getString(R.string.color_xls));
            }else if(extension.equalsIgnoreCase("xlsx")){
                return Color.parseColor(mContext.getString(R.string.color_xls));
            }else if(extension.equalsIgnoreCase("ppt")){
                return Color.parseColor(mContext.getString(R.string.color_ppt));
            }else if(extension.equalsIgnoreCase("pptx")){
                return Color.parseColor(mContext.getString(R.string.color_ppt));
            }else if(extension.equalsIgnoreCase("mp3")){
                return Color.parseColor(mContext.getString(R.string.color_mp3));
            }else if(extension.equalsIgnoreCase("zip")){
                return Color.parseColor(mContext.getString(R.string.color_zip));
            }else if(extension.equalsIgnoreCase("rar")){
                return Color.parseColor(mContext.getString(R.string.color_zip));
            }else if(extension.equalsIgnoreCase("apk")){
                return Color.parseColor(mContext.getString(R.string.color_apk));
            }else if(extension.equalsIgnoreCase("html") || extension.equalsIgnoreCase("htm") || extension.equalsIgnoreCase("java")|| extension.equalsIgnoreCase("c") || extension.equalsIgnoreCase("cpp") || extension.equalsIgnoreCase("php") || extension.equalsIgnoreCase("xml")){
                return Color.parseColor(mContext.getString(R.string.color_html));
            }else if(extension.equalsIgnoreCase("txt")){
                return Color.parseColor(mContext.getString(R.string.color_txt));
            }else if(extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("gif")  || extension.equalsIgnoreCase("png")  || extension.equalsIgnoreCase("bmp")  || extension.equalsIgnoreCase("tif")  || extension.equalsIgnoreCase("tiff")  || extension.equalsIgnoreCase("jpe")){
                return Color.parseColor(mContext.getString(R.string.color_jpeg));
            }else if(extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("3gpp") || extension.equalsIgnoreCase("vob") || extension.equalsIgnoreCase("flv") || extension.equalsIgnoreCase("div") || extension.equalsIgnoreCase("divx") || extension.equalsIgnoreCase("hkm") || extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("movie") || extension.equalsIgnoreCase("mpeg4") || extension.equalsIgnoreCase("qt")){
                return Color.parseColor(mContext.getString(R.string.color_video));
            }else {
                return Color.parseColor(mContext.getString(R.string.color_default_file));
            }
        }else{
            return Color.parseColor(mContext.getString(R.string.color_link));
        }

    }


    /**
     * Tries to undo addShortCut. The legacy broadcast is matched by name and intent, and on O and
     * later the dynamic shortcut is removed, and the pinned one disabled, by the file path. That
     * works because addShortCut uses the same path as its shortcut id.
     */
    public static void removeShortcutIcon(Context context, File file) {

        String extension=getFileExt(file);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        String type = mime.getMimeTypeFromExtension(extension);
        // The authority is the package name plus .fileProvider and must match the provider
        // declared for the app and the one addShortCut uses. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        newIntent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", file), type);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, newIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, file.getName());
        shortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

        context.sendBroadcast(shortcutIntent);
        // The N_MR1 check guards the ShortcutManager lookup and the O check guards the pin API;
        // below N_MR1 only the broadcast above runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ? null : context.getSystemService(ShortcutManager.class);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // Removal is gated on pin support, mirroring the condition under which addShortCut
                // requests a pin.
                if(shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()){
                    List<String> shortcuts=new ArrayList<String>();
                    shortcuts.add(file.getPath());
                    // Apps cannot remove pinned shortcuts, only disable them, so the id is both
                    // dropped from the dynamic list and disabled.
                    shortcutManager.removeDynamicShortcuts(shortcuts);
                    shortcutManager.disableShortcuts(shortcuts);
                }
            }
        }


    }


    /**
     * Returns a preview bitmap for image, video and APK files, and null for any other extension.
     * Images are decoded and then centre-cropped and scaled to 96 by 96, videos get a MICRO_KIND
     * frame thumbnail, and APKs get the app icon. The result can also be null when decoding or
     * parsing fails, so addShortCut checks it and catches anything thrown here.
     */
    public static Bitmap bitmapFromFile(Context mContext, File file) throws InterruptedException, ExecutionException {
        String extension=getFileExt(file);

        if(extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("gif")  || extension.equalsIgnoreCase("png")  || extension.equalsIgnoreCase("bmp")  || extension.equalsIgnoreCase("tif")  || extension.equalsIgnoreCase("tiff")  || extension.equalsIgnoreCase("jpe")){
            // decodeFile loads the full-size image before it is scaled down, so memory use grows
            // with the source resolution.
            return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getPath()), 96, 96);

        }else if(extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("3gpp")|| extension.equalsIgnoreCase("vob") || extension.equalsIgnoreCase("flv") || extension.equalsIgnoreCase("div") || extension.equalsIgnoreCase("divx") || extension.equalsIgnoreCase("hkm") || extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("movie") || extension.equalsIgnoreCase("mpeg4") || extension.equalsIgnoreCase("qt")){
            return ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);

        }else if (extension.equalsIgnoreCase("apk")) {
            String apkPath = file.getPath();
            PackageManager pm = mContext.getPackageManager();
            // Parses the archive without installing it; null means it could not be parsed, and the
            // method falls through to return null.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                // Pointing sourceDir and publicSourceDir at the archive lets loadIcon read the
                // icon from the APK's own resources rather than from an installed package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;
                }
                return getBitmapFromDrawable(appInfo.loadIcon(pm));
            }

        }
        return null;
    }

    @NonNull
    private static Bitmap getBitmapFromDrawable(@NonNull Drawable drawable) {
        // Uses the drawable's intrinsic size; drawables without one report -1, for which
        // createBitmap throws IllegalArgumentException.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        // Bounds must be set before draw; a drawable's default bounds are empty, so nothing would
        // be rendered.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }


    /**
     * Publishes a home-screen shortcut that opens file through the FileProvider, with a MIME type
     * guessed from its extension; a null file does nothing. The legacy install broadcast is sent
     * on every API level. On O or later with pin support it also requests a pinned shortcut whose
     * id is the file path, the id removeShortcutIcon later targets.
     */
    public static void addShortCut(Context context, File file, boolean circle) {
        if(file!=null){
            String extension=getFileExt(file);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            // getMimeTypeFromExtension returns null for an unknown extension, which leaves the
            // intent with a URI and no type.
            String type = mime.getMimeTypeFromExtension(extension);
            newIntent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", file), type);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the app that opens the shortcut read the content URI.
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, newIntent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, file.getName());

            Bitmap bitmap = null;
            // A failure is printed and leaves bitmap null, which each branch below handles.
            try {
                bitmap = bitmapFromFile(context, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Images use their thumbnail, or fall back to a glyph on a coloured background. Videos
            // get a play glyph over the thumbnail with no background fill. APKs use the extracted
            // icon as is, and every other type gets a glyph on a 96 by 96 background.
            if(extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("gif")  || extension.equalsIgnoreCase("png")  || extension.equalsIgnoreCase("bmp")  || extension.equalsIgnoreCase("tif")  || extension.equalsIgnoreCase("tiff")  || extension.equalsIgnoreCase("jpe")){
                if (bitmap != null) {
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                } else {
                    // The transparent resource is copied mutable at its resource size, not scaled.
                    // getFileIconFromExtention has no image entry, so this draws the generic file
                    // glyph in the image colour.
                    Bitmap bmp1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_transparent).copy(Bitmap.Config.ARGB_8888, true);
                    bitmap=drawTextToBitmap(context,getFileIconFromExtention(context,extension),bmp1,file, true, circle);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                }
            }else if(extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("3gpp")|| extension.equalsIgnoreCase("vob") || extension.equalsIgnoreCase("flv") || extension.equalsIgnoreCase("div") || extension.equalsIgnoreCase("divx") || extension.equalsIgnoreCase("hkm") || extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("movie") || extension.equalsIgnoreCase("mpeg4") || extension.equalsIgnoreCase("qt")){
                if (bitmap != null) {
                    // drawBack is false so the video frame stays visible under the play glyph.
                    bitmap=drawTextToBitmap(context,context.getString(R.string.fa_play_circle_o),bitmap,file,false, circle);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                } else {
                    Bitmap bmp1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_transparent).copy(Bitmap.Config.ARGB_8888, true);
                    bitmap=drawTextToBitmap(context,getFileIconFromExtention(context,extension),bmp1,file, true, circle);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                }
            }else if(extension.equalsIgnoreCase("apk")){
                // bitmap may be null here; the pin request below substitutes the launcher icon in
                // that case.
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            }else {
                Bitmap bmp1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_transparent);

                // Scaled to 96 by 96, the same size bitmapFromFile uses for image thumbnails.
                Bitmap bmp=Bitmap.createScaledBitmap(bmp1,96,96,false);
                bitmap=drawTextToBitmap(context,getFileIconFromExtention(context,extension),bmp,file, true, circle);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            }
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // A sticky broadcast stays stored after delivery; sending one requires the
            // BROADCAST_STICKY permission, and the call is deprecated from API 21.
            context.sendStickyBroadcast(shortcutIntent);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ? null : context.getSystemService(ShortcutManager.class);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    if(shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()){

                        // The id is the file path, so the same file always maps to the same
                        // shortcut id. A null bitmap falls back to the app's launcher icon.
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(context, file.getPath()).
                                        setShortLabel(file.getName()).
                                        setLongLabel(file.getName()).
                                        setIcon(Icon.createWithBitmap((bitmap != null) ? bitmap: BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))).
                                        setIntent(newIntent).
                                        build();
                        // removeShortcutIcon disables the pinned shortcut, and a disabled one can't
                        // be pinned again until it is enabled.
                        shortcutManager.enableShortcuts(Collections.singletonList(file.getPath()));
                        // With a null callback the app is not told whether the user accepted the
                        // pin.
                        shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                    }
                }
            }


        }
    }

    /**
     * Creates a shortcut that opens url with ACTION_VIEW and shows the globe glyph. It passes a
     * null file to drawTextToBitmap, so getColor picks the web link colour. Unlike addShortCut it
     * uses sendBroadcast rather than the sticky variant.
     */
    public static void AddWebShortCut(Context context, String url, String name, boolean circle) {
        Intent newIntent = new Intent();
        newIntent.setAction(android.content.Intent.ACTION_VIEW);
        newIntent.setData(Uri.parse(url));


        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, newIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        Bitmap bmp1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_transparent);
        Bitmap bmp=Bitmap.createScaledBitmap(bmp1,96,96,false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,drawTextToBitmap(context,context.getString(R.string.fa_globe),bmp,null, true, circle));
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(shortcutIntent);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ? null : context.getSystemService(ShortcutManager.class);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                if(shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()){

                    // The id is the current time in milliseconds, not derived from url, so
                    // repeated calls for one link request separate shortcuts. removeShortcutIcon,
                    // which builds ids from file paths, cannot target them. The short label is
                    // name and the long label is the URL.
                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(context, "" + System.currentTimeMillis()).
                                    setShortLabel(name).
                                    setLongLabel(url).
                                    setIcon(Icon.createWithBitmap(drawTextToBitmap(context,context.getString(R.string.fa_globe),bmp,null, true, circle))).
                                    setIntent(newIntent).
                                    build();
                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                }
            }
        }

    }



    /**
     * Resolves a content URI to a file-system path by reading the DATA column of the first row of
     * an unprojected query. If the resolver returns no cursor, it falls back to the URI's own path
     * component.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        String result;
        if (null == cursor) {
            result = contentUri.getPath();
        } else {
            try {
                // Only the first row is read, so the cursor must have at least one row and a DATA
                // column; getColumnIndex returns -1 for a missing column, and getString is then
                // called with it.
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                result = cursor.getString(idx);
            } finally {
                // The cursor is closed even when reading throws, and the exception still
                // propagates.
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Takes everything after the last dot of the whole path, lower-cased in the default locale, so
     * /sdcard/Docs/Report.PDF gives pdf. With no dot, lastIndexOf is -1 and substring starts at 0,
     * so the whole lower-cased path comes back. A null file throws.
     */
    public static String getFileExt(File file){
        String filePath=file.toString();
        return filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase(Locale.getDefault());
    }

    /**
     * Like getRealPathFromURI, but it projects only the DATA column and uses
     * getColumnIndexOrThrow, which throws IllegalArgumentException if the provider lacks that
     * column. It relies on query returning a cursor, with no fallback path.
     */
    public static String convertMediaUriToPath(Context mContext, Uri uri) {
        String [] proj={MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(uri,  proj, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }


    /**
     * Opens a share chooser for the local file named by the PATH argument of a Flutter method
     * call, using NAME as the subject, TEXT as the body and chooserTitle as the heading. A null or
     * empty path is logged and ignored. Any exception, such as getUriForFile rejecting a path
     * outside the provider's configured roots, is caught and logged with a generic message, so
     * nothing is thrown to the caller.
     */
    public static void shareFile(Context context, MethodCall methodCall) {
        try {
            final String name = methodCall.argument("NAME");
            final String text = methodCall.argument("TEXT");
            final String path = methodCall.argument("PATH");
            final String  chooserTitle= methodCall.argument("chooserTitle");
            if (path == null || path.isEmpty())
            {
                Log.e("", "FlutterShare: ShareLocalFile Error: filePath null or empty");
                return;
            }
            File file = new File(path);

            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", file);

            Intent intent = new Intent();
            // setFlags replaces all existing flags, so it has to come before the addFlags calls.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            // The wildcard type lets apps that accept ACTION_SEND for any type appear in the
            // chooser.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The grant lets the chosen app read the content URI passed as EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, chooserTitle);
            chooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is required when startActivity is called from a Context that is not an
            // Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
        catch (Exception e) {
            Log.e("", "FlutterShare: Error");
        }
    }

}
