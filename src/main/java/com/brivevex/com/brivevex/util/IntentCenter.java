package com.brivevex.com.brivevex.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class IntentCenter {

    /** Picks a picture from the gallery; the result's getData() is its content Uri. */
    public static Intent getAlbumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /** Takes a photo and writes it to output. */
    public static Intent getCameraIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }
}
