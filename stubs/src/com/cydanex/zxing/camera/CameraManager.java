/*
 * Stand-in for the camera, a device this machine does not have. Written from what the scanner needs of
 * it: the picture the camera sees. It hands over the picture file that the system property
 * "cydanex.camera" names (e.g. a PNG of a QR code), or nothing when the property is not set.
 */
package com.cydanex.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraManager {
	public static final String PROPERTY = "cydanex.camera";

	/** The picture the camera sees, or null when it sees none. */
	public static Bitmap takePicture() {
		String file = System.getProperty(PROPERTY);
		return file == null ? null : BitmapFactory.decodeFile(file);
	}
}
