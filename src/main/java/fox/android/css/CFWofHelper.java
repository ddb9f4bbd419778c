/*
 * Passes one bitmap through the app cache directory: retain writes it as JPEG to one fixed file,
 * and release reads that file back as bytes and deletes it. Each retain overwrites the file and
 * each release consumes it, so calls must come in that order.
 */
package fox.android.css;

import android.content.Context;
import android.graphics.Bitmap;

import jargon.android.x.DBG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class CFWofHelper {

  static void retain(Context context,Bitmap bitmap) {
    FileOutputStream fos = null;
    try {
      File file = new File(context.getCacheDir(),RETAINEDBITMAP);
      fos = new FileOutputStream(file);
      // Quality 90 out of 100, so the stored bytes are lossy JPEG data.
      bitmap.compress(Bitmap.CompressFormat.JPEG,90,fos);
      fos.flush();
    } catch(Exception x) {
      DBG.msg(x);
    }
    // The stream is closed even after a failed write, and close errors are dropped.
    if(fos!=null)
      try {
        fos.close();
      } catch(IOException x) {
      }
  }

  static byte[] release(Context context) {
    // Stays empty if the file is missing or a read fails, so callers get a zero-length array, not
    // null.
    byte [] data = new byte[0];
    ByteArrayOutputStream baos = null;
    FileInputStream is = null;
    try {
      File file = new File(context.getCacheDir(),CFWofHelper.RETAINEDBITMAP);
      is = new FileInputStream(file);
      // Starts at 24576 bytes and grows as needed; each read takes up to 8192.
      baos = new ByteArrayOutputStream(BUFFERSIZE);
      int rcount;
      byte[] chunk = new byte[CHUNKSIZE];
      while((rcount=is.read(chunk))!=-1) {
        baos.write(chunk,0,rcount);
      }
      data = baos.toByteArray();
      // Deleted only after a full read, so a second release finds no file and returns empty.
      file.delete();
    } catch(Throwable t) {
      System.gc();
      DBG.msg(t);
    }
    if(is!=null)
      try {
        is.close();
      } catch(IOException x) {
        //ignore
      }
    if(baos!=null)
      try {
        baos.close();
      } catch(IOException x) {
        //ignore
      }
    return data;
  }

  private static final int BUFFERSIZE = 24*1024;
  private static final int CHUNKSIZE = 8*1024;
  private static final String RETAINEDBITMAP = "retained.bmp";
}
