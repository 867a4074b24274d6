/*
 * Static helpers for loading, saving, resizing and picking images on external storage and in
 * app-private storage. The save methods check that external storage is mounted and create the
 * target folder. They then scale the bitmap when it exceeds size limits read from integer
 * resources, and write JPEG or PNG. The gallery methods start no activity themselves: they build a
 * chooser intent limited to gallery or album apps and pass it to an ICropImageInterface.
 * compressImage decodes, downscales and recompresses on a worker thread behind a progress dialog,
 * then returns the bitmap through ICompressor on the UI thread.
 */
package com.utility.image_utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.dallenia.R;
import com.utility.CommonUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditAndSaveImageUtility {

	/**
	 * Hold the directory and name from the last getImageBitmapFromSDCard call; only that method
	 * writes them.
	 */
	private static String filepath, filename;
	/**
	 * Quality value passed to every compress call in this class; for JPEG it is the 0 to 100
	 * quality level.
	 */
	private static final int COMPRESS = 52;

	/**
	 * A null bitmap leaves the file at filePath as it is.
	 */
	public  static void saveZipImage(Bitmap bitmap,String filePath){

		try {
			if(bitmap!=null){
				// The JPEG is written straight to filePath, replacing any existing content.
				FileOutputStream fileOutputStream=new FileOutputStream(new File(filePath));
				bitmap.compress(CompressFormat.JPEG, COMPRESS, fileOutputStream);
				fileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds directoryName/image_name under external storage and passes it with 650 and 650 to
	 * CommonUtility.decodeFile; the result stays null if that call throws.
	 */
	public static Bitmap getImageBitmapFromSDCard(String directoryName, String image_name){
		filepath = Environment.getExternalStorageDirectory() + File.separator + directoryName;
		filename = image_name;
		String full_path = filepath + File.separator + filename;
		Log.i("getImageBitmapFromSDCard Path ", full_path);
		Bitmap bitmap = null;
		try {
			bitmap = CommonUtility.decodeFile(650,650,full_path);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return  bitmap;
	}


	/**
	 * Offers only installed picker apps whose package name contains "gallery" or "album". It asks
	 * them to crop to the given aspect and size and to write to dictiryName/image_name under
	 * external storage. Nothing is sent when none of them matches.
	 */
	public static void cropImageFromGallery(Context context, ICropImageInterface iCropImageInterface, int aspectX, int aspectY, int outputX, int outputY, String dictiryName, String image_name ){
		System.out.println("Hi... "+ outputX + "  " + outputY);
		File file = new File(Environment.getExternalStorageDirectory()+File.separator+dictiryName);
		System.out.println("Hi... "+ file.getAbsolutePath());
		// mkdirs also creates missing parent folders, so the output file has a folder to be
		// written into.
		if(!file.exists()){
			file.mkdirs();
		}
		System.out.println("Hi... "+ file.exists());
		File file1 = new File(file,image_name);
		Intent iGallery;
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		iGallery = new Intent(Intent.ACTION_PICK);
		iGallery.setType("image/*");
		// Lists every activity that can handle a plain image pick; the loop below keeps only those
		// whose package name matches.
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(iGallery, 0);
		if(!resInfo.isEmpty()){
			for (ResolveInfo info : resInfo) {
				System.out.println("pcakage "+info.activityInfo.packageName.toString());
				if( info.activityInfo.packageName.toLowerCase().contains("gallery") || info.activityInfo.packageName.toLowerCase().contains("album") ){
					Intent intent  = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("return-data", true);
					intent.putExtra("aspectX", aspectX);
					intent.putExtra("aspectY", aspectY);
					intent.putExtra("outputX", outputX );
					intent.putExtra("outputY", outputY );
					// Every targeted intent carries the same output file, so whichever app the
					// user chooses writes to file1.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
					intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
					intent.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(intent);
				}
			}
			if(!targetedShareIntents.isEmpty()){
				// The first matching intent becomes the chooser's main target and the rest become
				// extra initial choices, so each matching app appears once. The caller receives
				// the chooser intent and must launch it itself.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
				iCropImageInterface.getCroppedInage(chooserIntent);
			}
		}
	}


	/**
	 * Same app filtering as the overload above, but without crop extras. The picker only receives
	 * the output target. Nothing is sent when no app matches.
	 */
	public static void cropImageFromGallery(Context context, ICropImageInterface iCropImageInterface, String dictiryName, String image_name ){
		File file = new File(Environment.getExternalStorageDirectory()+File.separator+dictiryName);
		System.out.println("Hi... "+ file.getAbsolutePath());
		if(!file.exists()){
			file.mkdirs();
		}
		System.out.println("Hi... "+ file.exists());
		File file1 = new File(file,image_name);
		Intent iGallery;
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		iGallery = new Intent(Intent.ACTION_PICK);
		iGallery.setType("image/*");
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(iGallery, 0);
		if(!resInfo.isEmpty()){
			for (ResolveInfo info : resInfo) {
				System.out.println("pcakage "+info.activityInfo.packageName.toString());
				if( info.activityInfo.packageName.toLowerCase().contains("gallery") || info.activityInfo.packageName.toLowerCase().contains("album") ){
					Intent intent  = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
					intent.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(intent);
				}
			}
			if(!targetedShareIntents.isEmpty()){
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
				iCropImageInterface.getCroppedInage(chooserIntent);
			}
		}
	}

	
	public static void choseImageFromGallery(Context context, ICropImageInterface iCropImageInterface, String dictiryName, String image_name ){
		Intent iGallery;
		iGallery = new Intent("com.android.camera.action.CROP");
		iGallery.setType("image/*");
		iGallery.setAction(Intent.ACTION_PICK);
		iGallery.putExtra("return-data", true);
		
	}
	

	/**
	 * Writes bmp as JPEG to directory_name/image_name under external storage. The result reports
	 * only whether storage was mounted: write failures are printed inside saveToFileJPG and the
	 * method still returns true.
	 */
	public static  boolean saveOriginalImagePath(Context context, String  directory_name, String image_name, Bitmap bmp){

		System.out.println("hasSDCard() "+hasSDCard()+bmp);
		if (hasSDCard()) { 
			File wallpaperDirectory = new File(Environment.getExternalStorageDirectory()+ File.separator+directory_name );
			if(!wallpaperDirectory.exists())
			{
				// mkdir creates only the last folder level, so this needs the parent of
				// directory_name to exist.
				wallpaperDirectory.mkdir();
			}
			saveToFileJPG(wallpaperDirectory.getAbsolutePath()+ File.separator + image_name,bmp ,context);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Same flow as saveOriginalImagePath, but it writes PNG through saveToFile, which stretches
	 * oversized images to the maximum size.
	 */
	public static  boolean saveCirculareImagePath(Context context, String  directory_name, String image_name, Bitmap bmp){

		System.out.println("hasSDCard() "+hasSDCard()+bmp);
		if (hasSDCard()) { 
			File wallpaperDirectory = new File(Environment.getExternalStorageDirectory()+ File.separator+directory_name );
			if(!wallpaperDirectory.exists())
			{
				wallpaperDirectory.mkdir();
			}
			saveToFile(wallpaperDirectory.getAbsolutePath()+ File.separator + image_name,bmp ,context);
			return true;
		}else{
			return false;
		}
	}


	private static boolean hasSDCard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * Images within the maximum width and height are compressed unchanged. Larger ones are first
	 * redrawn onto a canvas of the configured aspect-ratio size.
	 */
	private static void saveToFileJPG(String filename, Bitmap bmp, Context conntext) {
		// try-with-resources closes the stream even when compress throws.
		try (FileOutputStream out = new FileOutputStream(filename)) {  
			System.out.println("Saved File: " + filename );
			int width = bmp.getWidth();    
			Log.i("saveToFileJPG................",""+width);
			int height = bmp.getHeight();    
			Log.i("saveToFileJPG................",""+height);

			if ((width <=conntext.getResources().getInteger(R.integer.SaveToJPJ_maxWidth)) && (height <= conntext.getResources().getInteger(R.integer.SaveToJPJ_maxHeight))) {
				bmp.compress(CompressFormat.JPEG, COMPRESS, out); 
			} else {
				// Height is passed before width, matching the parameter order of
				// resizeBitmapWithAQspectRatio.
				Bitmap resizedBitmap =resizeBitmapWithAQspectRatio(bmp,conntext.getResources().getInteger(R.integer.SaveToJPJ_aspectRatio_height), conntext.getResources().getInteger(R.integer.SaveToJPJ_aspectRatio_width));
				resizedBitmap.compress(CompressFormat.JPEG, COMPRESS, out);
			}
			out.flush();     
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes bmp as PNG, scaling any image that exceeds either limit to exactly the maximum width
	 * and height.
	 */
	private static void saveToFile(String filename,Bitmap bmp, Context context){ 
		try (FileOutputStream out = new FileOutputStream(filename)) {  
			int width = bmp.getWidth();  
			Log.i("Old width................",""+width);
			int height = bmp.getHeight();  
			Log.i("Old height................",""+height);
			if (( width<= context.getResources().getInteger(R.integer.SaveToFile_maxWidth)) && (height <= context.getResources().getInteger(R.integer.SaveToFile_maxHeight))) { 
				bmp.compress(CompressFormat.PNG, COMPRESS, out); 
			} else {
				Matrix matrix = new Matrix(); 
				// Width and height scale independently, so the aspect ratio is not kept. A
				// 2000x1000 bitmap with limits 500x500 gets factors 0.25 and 0.5 and ends up
				// 500x500, and a side already below its limit is enlarged.
				float scaleWidth = ((float) context.getResources().getInteger(R.integer.SaveToFile_maxWidth)) / width; 
				float scaleHeight = ((float) context.getResources().getInteger(R.integer.SaveToFile_maxHeight)) / height; 
				matrix.postScale(scaleWidth, scaleHeight);   
				Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,width, height, matrix, true); 
				resizedBitmap.compress(CompressFormat.PNG, COMPRESS, out); 
			}
			out.flush();     
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only builds the File object; the file itself is not created here.
	 */
	public static File getImageFile( Context context, String directory_name, String fileName){
		// getDir uses app-private storage and creates the folder if it is missing.
		File file = new File( context.getDir(directory_name, Context.MODE_PRIVATE),fileName);
		System.out.println("file ... Path: "+ file.getPath());
		return file;
	}

	/**
	 * Returns a new bitmap of exactly requerid_width by required_height, with the source scaled to
	 * fill the width and centred vertically. An 800x400 source into 400x300 gives scale 0.5, a
	 * 400x200 image, and yTranslation (300 - 200) / 2 = 50, leaving blank bands of 50 above and
	 * below. A taller scaled image gets a negative offset and is cut off equally at top and
	 * bottom.
	 */
	public static Bitmap resizeBitmapWithAQspectRatio(Bitmap bitmap,int required_height ,int requerid_width){

		// ARGB_4444 uses two bytes per pixel; areas left undrawn stay transparent.
		Bitmap background = Bitmap.createBitmap(requerid_width, required_height, Config.ARGB_4444);
		float originalWidth = bitmap.getWidth(), originalHeight = bitmap.getHeight();
		Canvas canvas = new Canvas(background);
		float scale = requerid_width/originalWidth;
		float xTranslation = 0.0f, yTranslation = (required_height - originalHeight * scale)/2.0f;
		Matrix transformation = new Matrix();
		transformation.postTranslate(xTranslation, yTranslation);
		// preScale puts the scale before the translation, so the source is scaled first and then
		// shifted by the unscaled offsets.
		transformation.preScale(scale, scale);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, transformation, paint);
		return background;
	}

	/**
	 * Writes a smaller JPEG of the picked image to the app's cache, leaving the picked file as it
	 * is. It then hands back a 650x650-bounded decode of it on the UI thread. The dialog is shown on the UI thread and the work
	 * runs on a new thread.
	 */
	public static void compressImage(final ICompressor icompressor, final Activity activity, final Intent data){
		// Created on the calling thread and shared by the UI-thread runnables that show and
		// dismiss it.
		final ProgressDialog progressDialog = new ProgressDialog(activity);

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Please wait...");
				progressDialog.show();
			}
		});

		new Thread(new Runnable() {
			// Written by the worker thread and read by the UI-thread callbacks. The error path
			// passes whatever it holds, which may be null or an earlier decode.
			Bitmap	bitmap = null;
			@Override
			public void run() {
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					String picturePath;
					// Resolves the content Uri to a file path through the MediaStore DATA column,
					// and try-with-resources closes the cursor. A null cursor, no rows or a
					// missing column makes these calls throw, and control goes to the catch below.
					try (Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null)) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
					}

					// Get the dimensions of the bitmap
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					// A bounds-only decode fills outWidth and outHeight without allocating pixels.
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picturePath, bmOptions);
					int photoW = bmOptions.outWidth;
					int photoH = bmOptions.outHeight;


					Log.i("Old width................",""+photoW);
					Log.i("Old height................",""+photoH);

					// Determine how much to scale down the image
					if ((photoW <= activity.getResources().getInteger(R.integer.CompressImage_maxWidth)) && (photoH <= activity.getResources().getInteger(R.integer.CompressImage_maxHeight))) {
						bitmap = CommonUtility.decodeFile(650,650,picturePath);
					} else {
						// Determine how much to scale down the image
						int targetW = activity.getResources().getInteger(R.integer.CompressImage_aspectRatio_width);
						int targetH = activity.getResources().getInteger(R.integer.CompressImage_aspectRatio_height);
						// Integer sample factor taken from the smaller ratio. A 4000x3000 photo
						// with target 1000x750 gives min(4, 4) = 4 and decodes at 1000x750, while
						// a factor of 0 or 1 means no subsampling.
						int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

						// Decode the image file into a Bitmap sized to fill the view
						bmOptions.inJustDecodeBounds = false;
						bmOptions.inSampleSize = scaleFactor;
						bmOptions.inPurgeable = true;

						bitmap = BitmapFactory.decodeFile(picturePath, bmOptions);
					}
					// The image is recompressed to a fixed cache file, decoded again, and the file
					// is deleted; every call reuses this same file name.
					String compressedPath = activity.getCacheDir() + File.separator + "compressed_image.JPEG";
					EditAndSaveImageUtility.saveZipImage(bitmap,compressedPath);
					bitmap = CommonUtility.decodeFile(650,650,compressedPath);
					new File(compressedPath).delete();
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							icompressor.getCompressedImage(bitmap);
							// Clears the field once the callback has run, so this runnable no
							// longer references the bitmap.
							bitmap = null;
							progressDialog.dismiss();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the callback still runs and the dialog is dismissed, so
					// callers must handle a null bitmap or one from an earlier decode step.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							icompressor.getCompressedImage(bitmap);
							progressDialog.dismiss();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Receives the compressImage result on the UI thread; the bitmap may be null after a failure.
	 */
	public interface ICompressor {
		public abstract void getCompressedImage(Bitmap bitmap);
	}


}
