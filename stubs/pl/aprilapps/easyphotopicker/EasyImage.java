/*
 * Stand-in for pl.aprilapps.easyphotopicker, which no registry here serves: starts the system's
 * camera, gallery or document picker, and turns the result into an image file for the callbacks.
 * Only the members the app calls.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {
    public enum ImageSource { GALLERY, DOCUMENTS, CAMERA }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    /** Request codes carry the source in bits 12-13 and the caller's type in the low 12 bits. */
    private static final int SOURCE_SHIFT = 12, TYPE_MASK = (1 << SOURCE_SHIFT) - 1;
    private static final String PREFS = "easyimage", LAST_CAMERA_FILE = "last_camera_file";

    /** The photo file is made now, so a canceled capture leaves it behind (lastlyTakenButCanceledPhoto). */
    public static void openCamera(Activity activity, int type) throws IOException {
        File file = new File(folder(activity), "camera_" + System.currentTimeMillis() + ".jpg");
        file.createNewFile();
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(LAST_CAMERA_FILE, file.getPath()).apply();
        // The capture intent carries no output URI, so the result file gets only the small data
        // thumbnail as JPEG, unlike EasyImage, which passes the file as EXTRA_OUTPUT for the full
        // photo.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                requestCode(ImageSource.CAMERA, type));
    }

    public static void openGallery(Activity activity, int type) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"),
                requestCode(ImageSource.GALLERY, type));
    }

    public static void openChooserWithDocuments(Activity activity, String chooserTitle, int type) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, chooserTitle),
                requestCode(ImageSource.DOCUMENTS, type));
    }

    /** The photo file of the last camera capture that was canceled, or null when there is none. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LAST_CAMERA_FILE, null);
        return path != null && new File(path).exists() ? new File(path) : null;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            Callbacks callbacks) {
        int sourceIndex = (requestCode >> SOURCE_SHIFT) - 1;
        if (sourceIndex < 0 || sourceIndex >= ImageSource.values().length) return;
        ImageSource source = ImageSource.values()[sourceIndex];
        int type = requestCode & TYPE_MASK;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        File file;
        try {
            if (source == ImageSource.CAMERA) {
                file = new File(activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LAST_CAMERA_FILE, ""));
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                try (OutputStream out = new FileOutputStream(file)) {
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(LAST_CAMERA_FILE).apply();
            } else {
                file = new File(folder(activity), "picked_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
            return;
        }
        callbacks.onImagePicked(file, source, type);
    }

    private static int requestCode(ImageSource source, int type) {
        return ((source.ordinal() + 1) << SOURCE_SHIFT) | (type & TYPE_MASK);
    }

    private static File folder(Context context) {
        File folder = new File(context.getCacheDir(), "EasyImage");
        folder.mkdirs();
        return folder;
    }
}
