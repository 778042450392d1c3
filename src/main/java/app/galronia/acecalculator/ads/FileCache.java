/*
 * Caches one string in the app's private internal file katex.tmp: writeCache replaces its
 * contents, readCache returns them, and needsRefresh reports whether the file is missing or was
 * last modified on a different day. All three use the same file name, so the date check covers
 * whatever writeCache last stored. I/O failures are caught and ignored, so callers get no error
 * signal.
 */
package app.galronia.acecalculator.ads;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class FileCache {
    /////////////////////////////////
    // File Storage Cache ///////////////////////////////////////////
    ///////////////////////////////////////////////////////

    public static void writeCache(String out, Context context) {
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE truncates any earlier contents, so each call replaces the whole cache
            // rather than appending to it.
            outputStream = context.openFileOutput("katex.tmp", Context.MODE_PRIVATE);
            // getBytes encodes with the platform default charset, the same one the
            // InputStreamReader in readCache decodes with.
            outputStream.write(out.getBytes());
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String readCache(Context context) {
        String result = null;
        StringBuffer sb = new StringBuffer();
        FileInputStream fi = null;
        try {
            fi = context.openFileInput("katex.tmp");
            // Decoded as one stream, so a character split across two reads stays whole.
            InputStreamReader reader = new InputStreamReader(fi);
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                }
            }
        }

        // sb is never null here, so a missing file yields an empty string rather than null, and a
        // read that fails partway returns what was read up to that point.
        if (sb != null) {
            result = sb.toString();
        }
        return result;
    }

    /**
     * Returns the absolute path of the app's internal files directory.
     */
    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean needsRefresh(Context context) {
        boolean bNeedsRefresh = false;
        try {

            // Fetch file date
            String dir = getFilesDirPath(context);
            File tmpFile = new File(dir+"/katex.tmp");

            if(tmpFile != null && tmpFile.exists()) {
                long modified = tmpFile.lastModified();

                // Stale when AppSettings.isSameDay reports the current date and the file's
                // last-modified date as different days.
                bNeedsRefresh = (AppSettings.isSameDay(new Date(), new Date(modified)) == false);
            } else {
                bNeedsRefresh = true;
            }
        } catch (Exception e) {
            // Any exception here reports that no refresh is needed, the opposite of the
            // missing-file case above.
            bNeedsRefresh = false;
        }
        return bNeedsRefresh;
    }
}
