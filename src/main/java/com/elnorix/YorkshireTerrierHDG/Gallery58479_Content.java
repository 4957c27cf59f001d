/*
 * Shows one photo full screen. onCreate reads the index_position extra, builds the asset path and
 * tags the ImageView with it, then asks ImageCache for the image. On a hit the image is set at
 * once; on a miss ImageLoadTask sets it later.
 */
package com.elnorix.YorkshireTerrierHDG;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** One photo of the gallery, full screen: Gallery58479_photo_files[index_position]. */
public class Gallery58479_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        String[] photoFiles = getResources().getStringArray(R.array.Gallery58479_photo_files);
        // A missing extra gives index 0, the first photo; an index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        String path = "Gallery58479/gallery_463336_333925_58479/" + photoFiles[getIntent().getIntExtra("index_position", 0)];

        ImageView photo = findViewById(R.id.photo);
        // The tag must be set before the load starts, since ImageLoadTask sets the image only
        // while the tag equals this path.
        photo.setTag(path);

        BitmapDrawable drawable = ImageCache.getInstance(this).getDrawable(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
    }

    @Override
    protected void setContentView() {

        setContentView(R.layout.photo_content_main);
    }
}
