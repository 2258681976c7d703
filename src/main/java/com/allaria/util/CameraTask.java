/*
 * Starts the camera app to save a photo named after a given id under Voyager/Pictures on external
 * storage. It also shows shrunken, orientation-corrected previews of such photos on an image
 * button. captureImage stores the target Uri and the activity in static fields that
 * previewCapturedImage reads later, so captureImage must run first in the same process.
 * previewPreviousImage builds its path from a file name and needs no earlier call. Both previews
 * decode at one eighth size and rotate by the EXIF orientation; if reading EXIF fails they show
 * the unrotated image.
 */
package com.allaria.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageButton;

import java.io.File;
import java.io.IOException;

public class CameraTask {
	
	
	/**
	 * Shared between captureImage and previewCapturedImage; a second capture overwrites both
	 * fields.
	 */
	private static Uri localUri;
	private static Activity localActivity;
	
	public static String captureImage(Activity activity, String uid) {
		File picsDir = new File(Environment.getExternalStorageDirectory() + "/Voyager/Pictures"); 
		// Creates any missing parent folder too; its result is ignored.
		picsDir.mkdirs();
		
		localActivity = activity;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// Only the file name is returned, not the full path; previewPreviousImage expects exactly
		// this kind of name and adds the folder itself.
		String imagename = uid + ".jpg";
	    String pictureFullPath = "";
	    pictureFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voyager/Pictures/" + imagename;
	    localUri = Uri.fromFile(new File(pictureFullPath));
	    
		intent.putExtra(MediaStore.EXTRA_OUTPUT, localUri);

		// 100 is the request code the activity's result will carry.
		activity.startActivityForResult(intent, 100);
		return imagename;
				
	}

		public static void previewCapturedImage(ImageButton mThumbnailButton) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// get a downsampled bitmap
			options.inSampleSize = 8;
			Bitmap originalBitmap = null;

			// With a sample size of 8, a 3264x2448 photo decodes to about 408x306.
			originalBitmap = BitmapFactory.decodeFile(localUri.getPath(),options);
			
			options.inJustDecodeBounds = true;
			int outWidth = options.outHeight;
			int outHeight = options.outWidth;
			try {
			ExifInterface exif = null;
		
			exif = new ExifInterface(localUri.getPath());
			
			Matrix matrix = new Matrix();

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Orientations other than the four listed, such as mirrored ones, leave the matrix as
			// identity, so the image is copied unrotated.
			switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
				 
				    break; 
				case ExifInterface.ORIENTATION_ROTATE_90:
				    matrix.postRotate(90);
				    break;
				case ExifInterface.ORIENTATION_ROTATE_180:
				    matrix.postRotate(180);
				    break;
				case ExifInterface.ORIENTATION_ROTATE_270:
				    matrix.postRotate(270);
				    break;
			}
			// The width passed ends up as options.outWidth and the height as options.outHeight, so
			// the whole decoded bitmap is used; the 90-degree case turns 408x306 into 306x408.
			originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, 
				    outHeight, outWidth, matrix, true);
								
			} catch (Exception o) {
			}
			// Resources come from the activity saved by captureImage.
			Drawable dr = new BitmapDrawable(localActivity.getResources(), originalBitmap);
			mThumbnailButton.setImageDrawable(dr);
		}
		
		/**
		 * Takes a file name relative to Voyager/Pictures, as returned by captureImage; same
		 * decode-and-rotate steps, but EXIF failures are printed.
		 */
		public static void previewPreviousImage(String imagepath, ImageButton mThumbnailButton, Activity mactivity) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// get a downsampled bitmap
			options.inSampleSize = 8;
			Bitmap originalBitmap = null;

			originalBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voyager/Pictures/" + imagepath,options);
			
			options.inJustDecodeBounds = true;
			int outWidth = options.outHeight;
			int outHeight = options.outWidth;
			try {
			ExifInterface exif = null;
			exif = new ExifInterface(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Voyager/Pictures/" + imagepath);
			
			Matrix matrix = new Matrix();

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
				 
				    break; 
				case ExifInterface.ORIENTATION_ROTATE_90:
				    matrix.postRotate(90);
				    break;
				case ExifInterface.ORIENTATION_ROTATE_180:
				    matrix.postRotate(180);
				    break;
				case ExifInterface.ORIENTATION_ROTATE_270:
				    matrix.postRotate(270);
				    break;
			}
			originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, 
				    outHeight, outWidth, matrix, true);
				
								
			} catch (Exception e) {
				e.printStackTrace();
			}
			Drawable dr = new BitmapDrawable(mactivity.getResources(), originalBitmap);
			mThumbnailButton.setImageDrawable(dr);
		}
}
