/*
 * Creates image files for a congress database. refreshImages reads every image_data row and takes
 * its bytes from the joined image_bytes Base64 text, or downloads image_link if that fails. It
 * writes each image into the private directory named by imageDir and stores "<imageDir>/<id>" in
 * image_location. When no image fails, it clears the links and bytes. deleteCache removes that
 * directory and its files. The caller owns the SQLiteDatabase and must keep it open during these
 * calls.
 */
package pl.bramevex.myconf.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import pl.bramevex.myconf.common.AppLog;

public class ImageUpdater {
	/**
	 * Used both as the getDir name for the files and as the prefix of the image_location value.
	 */
	private String imageDir;
	private Context context;
	private SQLiteDatabase database;

	public ImageUpdater(String imageDir, Context context, SQLiteDatabase database) {
		this.imageDir = imageDir;
		this.context = context;
		this.database = database;
	}

	private byte[] decodeBase64(String base64Input) {
		try {
			// Any decoding error gives null, and refreshImages then falls back to the row's link.
			return Base64Utils.decode(base64Input, Base64.DEFAULT);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private byte[] downloadBytes(String urlForImage) {
		try {
			URL url = new URL(urlForImage);

			URLConnection ucon = url.openConnection();

			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is, 128);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(128);

			byte[] buffer = new byte[1024];
			int read = 0;
			// Reads in 1024-byte chunks until end of stream and keeps the whole image in memory.
			// Every failure returns null.
			while ((read = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
				buffer = new byte[1024];
			}

			return baos.toByteArray();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private boolean saveImage(int exhibitionOrSpeakerId, byte[] imageData, String fileName, File saveLocation) {
		boolean success = false;

		try {
			// An existing file with the same name is overwritten.
			FileOutputStream fos = new FileOutputStream(saveLocation.getAbsoluteFile() + File.separator + fileName);

			fos.write(imageData);
			fos.flush();
			fos.close();

			String resultImagePath = imageDir + "/" + fileName;

			ContentValues cvs = new ContentValues();
			cvs.put("image_location", resultImagePath);
			String[] updateParams = new String[1];
			updateParams[0] = String.valueOf(exhibitionOrSpeakerId);
			// The file is written first. The result is true only if the update finds a row with
			// this id, so a missing row still leaves the file on disk.
			if (database.update("image_data", cvs, "id=?", updateParams) > 0) {
				success = true;
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return false;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}

		return success;
	}

	public boolean deleteCache() {
		File dir = context.getDir(imageDir, Context.MODE_PRIVATE);
		String[] children = dir.list();
		// Only direct children are deleted, so if a subdirectory exists dir.delete fails and false
		// is returned.
		for (int i = 0; i < children.length; i++) {
			new File(dir, children[i]).delete();
		}
		return dir.delete();
	}

	public int refreshImages() {
		int result = 0;
		try {

			// Checking if there are any pictures in the image_data table
			String Query = "select imd.id from image_data imd";
			AppLog.debug("ImageUpdate", "QUERY1 = " + Query);
			Cursor cursor = database.rawQuery(Query, null);

			// An empty table returns 0 without running the clearing updates.
			if (cursor.getCount() == 0) {// If no pictures.
				cursor.close();
				return 0;
			}
			ArrayList<Integer> exhibitionOrSpeakerIds = null;

			if (cursor.getCount() != 0) {
				exhibitionOrSpeakerIds = new ArrayList<Integer>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					exhibitionOrSpeakerIds.add(cursor.getInt(0));
					cursor.moveToNext();
				}
			}
			cursor.close();
			boolean failed = false;
			for (int i : exhibitionOrSpeakerIds) {
				// The left outer join still returns an image_data row that has no image_bytes row,
				// with a null bytes column.
				String query = "SELECT imd.id, imd.image_link, imd.image_location, imb.image_bytes, imb.image_name from image_data imd " +
						"left outer join image_bytes imb on (imd.id=imb.id) " +
						"where imd.id=?";
				AppLog.debug("ImageUpdate", "QUERY2 = " + query);
				String[] params = {String.valueOf(i)};
				cursor = database.rawQuery(query, params);
				if (cursor.getCount() == 0) {
					cursor.close();
					return 0;
				}
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					File saveLocation = context.getDir(imageDir, Context.MODE_PRIVATE);
					while (cursor.isAfterLast() == false) {
						byte[] imageBytes;
						boolean hasDecodedBase64 = false;
						String imageLink;
						if (!cursor.isNull(3)) {
							String base64 = cursor.getString(3); // image_bytes
							// Turns the literal two-character sequence backslash-n stored in the
							// text into real line breaks before decoding.
							base64 = base64.replaceAll("\\\\n", "\\\n");
							imageBytes = decodeBase64(base64);
							if (imageBytes != null) {
								hasDecodedBase64 = true;
							}
						} else {
							imageBytes = null;
						}

						// The download runs when there were no bytes or decoding failed, and only
						// when the link is non-empty.
						if (!hasDecodedBase64) {
							if (!cursor.isNull(1)) {
								imageLink = cursor.getString(1);
								if (imageLink.length() > 0) { // image_link
									//	image_link if base64 is empty then download
									//	image_link if base64 is incorrect then download
									imageBytes = downloadBytes(imageLink);
								}
							}
						}

						boolean success = false;

						if (imageBytes != null) {
							// The id text is used as the file name: id 42 is saved as file "42"
							// with image_location "<imageDir>/42".
							success = saveImage(cursor.getInt(0), imageBytes, cursor.getString(0), saveLocation);
						}
						if (success) {
							result++;
						} else if (!cursor.isNull(1) || !cursor.isNull(3)) {
							failed = true;
						}
						cursor.moveToNext();
					}// end of while loop
				}
				cursor.close();
			}// end of for loop

			// Links and bytes are cleared only when no row's image failed, so a failed image is
			// tried again by the next refresh.
			if (!failed) {
				Query = "update image_data set image_link=null";
				AppLog.debug("ImageUpdate", "QUERY3 = " + Query);
				database.execSQL(Query);
				Query = "update image_bytes set image_bytes=null";
				AppLog.debug("ImageUpdate", "QUERY4 = " + Query);
				database.execSQL(Query);
			}
			return result;
		} catch (Exception ex) {
			String msg = ex.getMessage();
			AppLog.error("ImageUpdate", msg);
		}
		return result;
	}

}
