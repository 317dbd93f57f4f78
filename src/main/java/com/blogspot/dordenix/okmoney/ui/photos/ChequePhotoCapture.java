/*
 * Starts a camera capture or a gallery pick for a host fragment and records the resulting image as
 * a Photo through PhotoService. Each start call reserves a timestamped file path in the app's
 * external pictures folder and keeps that path and its timestamp in lastPhotoPath and
 * lastPhotoTimestamp. The host routes its activity result here. It checks isCaptureResultSuccess
 * or isPickResultSuccess with the request code. It then calls savePhoto for a capture, where the
 * camera app wrote the file itself, or savePickedPhoto with the returned content Uri, which copies
 * the image into the reserved path first. Both save calls throw if no path is reserved.
 */
package com.blogspot.dordenix.okmoney.ui.photos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Photo;
import com.blogspot.dordenix.okmoney.model.factory.PhotoServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.PhotoService;
import com.blogspot.dordenix.okmoney.util.BuildUtil;
import com.blogspot.dordenix.utilslib.util.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Captures or picks cheque photos and stores them
 */
@SuppressWarnings("WeakerAccess")
public class ChequePhotoCapture {
    /**
     * Request codes passed to startActivityForResult; the two success checks compare against them
     * to tell the capture and pick flows apart.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1611;
    public static final int REQUEST_IMAGE_PICK = 1612;

    /**
     * FileProvider authorities; startPhotoCapture picks one by BuildUtil.isPro(), and the chosen
     * one has to match a provider declared for that build or getUriForFile fails.
     */
    public static final String FILE_PROVIDER_AUTHORITIES_PRO = "com.blogspot.dordenix.okmoney.fileprovider";
    public static final String FILE_PROVIDER_AUTHORITIES_FREE = "com.blogspot.dordenix.okmoney.ad2.fileprovider";

    final Fragment fragment;
    PhotoService photoService;

    // Status of last capture
    String lastPhotoPath;
    /**
     * Set by createNewImageFile at the moment a path is reserved, and later stored as the Photo's
     * time on save.
     */
    long lastPhotoTimestamp;

    public ChequePhotoCapture(Fragment fragment) {
        this.fragment = fragment;
        photoService = PhotoServiceFactory.build(fragment.getContext());
    }

    public boolean isPhotoAppAvailable() {
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        return takePictureIntent.resolveActivity(fragment.getContext().getPackageManager()) != null;
    }

    public boolean isGalleryAppAvailable() {
        final Intent getPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        return getPhotoIntent.resolveActivity(fragment.getContext().getPackageManager()) != null;
    }

    public boolean startPhotoCapture() {
        final File photoFile = createNewImageFile();
        boolean result = true;

        // No external storage: the path is cleared so the later success checks return false.
        if (photoFile == null) {
            result = false;
            lastPhotoPath = null;
            lastPhotoTimestamp = 0;
        } else {
            final boolean pro = BuildUtil.isPro();

            // The camera app gets a content Uri from FileProvider instead of a raw file path, and
            // EXTRA_OUTPUT tells it to write the image into photoFile.
            final Uri photoURI = FileProvider.getUriForFile(fragment.getContext(),
                    pro ? FILE_PROVIDER_AUTHORITIES_PRO : FILE_PROVIDER_AUTHORITIES_FREE, photoFile);

            final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            // The path is recorded before launching so it is still known when the result comes
            // back.
            lastPhotoPath = photoFile.getAbsolutePath();
            fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }

        return result;
    }

    public boolean startPhotoPick() {
        final File photoFile = createNewImageFile();
        boolean result = true;

        if (photoFile == null) {
            result = false;
            lastPhotoPath = null;
            lastPhotoTimestamp = 0;
        } else {
            // Here the reserved file is only the copy target; the gallery result supplies the Uri
            // of the real image.
            lastPhotoPath = photoFile.getAbsolutePath();

            final Intent getPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            // The chooser lets the user pick which app supplies the image, titled with
            // photo_pick_with.
            fragment.startActivityForResult(Intent.createChooser(getPhotoIntent, fragment.getString(R.string.photo_pick_with)), REQUEST_IMAGE_PICK);
        }

        return result;
    }

    /**
     * Checks the camera's result. Photo is saved on disk by the camera app
     */
    public boolean isCaptureResultSuccess(int requestCode, int resultCode) {
        return lastPhotoPath != null && requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK;
    }

    /**
     * Checks the result of choosing a photo from gallery
     */
    public boolean isPickResultSuccess(int requestCode, int resultCode) {
        return lastPhotoPath != null && requestCode == REQUEST_IMAGE_PICK && resultCode == Activity.RESULT_OK;
    }

    /**
     * Assumes the camera app already wrote the image to lastPhotoPath; nothing is copied, only the
     * Photo entry is added.
     */
    public void savePhoto() {
        if (lastPhotoPath == null) {
            throw new IllegalStateException("lastPhotoPath is null. Did you check capture status by calling isCaptureResultSuccess(..) ?");
        }

        final Photo photo = new Photo();
        photo.setTime(lastPhotoTimestamp);
        photo.setPath(lastPhotoPath);
        photoService.addPhoto(photo);
    }

    /**
     * Copies the picked photo into own storage and records it
     *
     * @return true if saved, false if the copy failed
     */
    public boolean savePickedPhoto(Uri originalPhotoUri) {
        if (lastPhotoPath == null) {
            throw new IllegalStateException("lastPhotoPath is null. Did you check pick status by calling isPickResultSuccess(..) ?");
        }

        final boolean result;

        // The Photo is added only after a successful copy, so a failed copy adds no entry.
        if (!copyTheirImageToOurStorage(originalPhotoUri)) {
            result = false;
        } else {
            result = true;

            final Photo photo = new Photo();
            photo.setTime(lastPhotoTimestamp);
            photo.setPath(lastPhotoPath);
            photoService.addPhoto(photo);
        }

        return result;
    }

    /**
     * Streams the content behind the Uri into lastPhotoPath, replacing any file there. Returns
     * false when the resolver gives no stream or an IOException occurs.
     */
    boolean copyTheirImageToOurStorage(Uri originalPhotoUri) {
        InputStream is = null;
        OutputStream os = null;
        boolean result = false;

        try {
            is = fragment.getContext().getContentResolver().openInputStream(originalPhotoUri);

            if (is == null) {
                // This early return still runs the finally block, which finds both streams null
                // and closes nothing.
                return false;
            }

            os = new FileOutputStream(lastPhotoPath);
            FileUtils.copy(is, os);

            result = true;
        } catch (IOException e) {
            result = false;
        } finally {
            // Closing sits in finally so the streams are released after both success and
            // IOException.
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // Close errors don't change the result
            }
        }

        return result;
    }

    /**
     * Creates new file for storage photo. Names of files is derived from taken time and prefix to avoid conflicts
     *
     * @return photo file or null if storage is not available
     */
    @Nullable
    File createNewImageFile() {
        // Example: a clock reading of 1500000000000 ms gives cheque_1500000000000.jpg, and that
        // same value is kept as lastPhotoTimestamp for the Photo record.
        lastPhotoTimestamp = System.currentTimeMillis();
        final String currentTimeStamp = String.valueOf(Math.abs(lastPhotoTimestamp));
        final String imageFileName = "cheque" + "_" + currentTimeStamp + ".jpg";

        final File storageDir = fragment.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;

        if (storageDir != null) {
            // Only the folder is made here. The image file itself is written later by the camera
            // app or by copyTheirImageToOurStorage.
            storageDir.mkdirs();
            image = new File(storageDir, imageFileName);
        }

        return image;
    }
}
