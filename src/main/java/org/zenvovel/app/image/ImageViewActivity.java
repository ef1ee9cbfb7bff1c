package org.zenvovel.app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

import org.zenvovel.image.FileImage;

/**
 * Shows one image of the book full screen. The image comes as its JSON in the extra
 * "fbreader.imageview.json"; back closes the screen.
 */
public class ImageViewActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		final Bitmap bitmap = loadBitmap(getIntent().getStringExtra("fbreader.imageview.json"));
		// Without an image that can be read there is nothing to show.
		if (bitmap == null) {
			finish();
			return;
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// The status bar is hidden along with the action bar, so the image gets the whole display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final ImageView view = new ImageView(this);
		view.setBackgroundColor(Color.BLACK);
		// FIT_CENTER keeps the aspect ratio and shows the whole image, with the black background
		// around it.
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setImageBitmap(bitmap);
		setContentView(view);
	}

	/**
	 * Null for missing JSON, a file that cannot be had, or data that is no image.
	 */
	private Bitmap loadBitmap(String json) {
		// Missing JSON skips parsing. fromJson can still give null for JSON it cannot use.
		final FileImage image = json != null ? FileImage.fromJson(this, json) : null;
		if (image == null) {
			return null;
		}
		try (InputStream stream = image.file.openInputStream()) {
			// decodeStream gives null for data it cannot decode, which the caller treats as no
			// image.
			return BitmapFactory.decodeStream(stream);
		} catch (IOException e) {
			return null;
		}
	}
}
