/*
 * Downloads an APK from a URL into a new timestamp-named folder under the app's cache directory,
 * using a background task, and reports through an optional DownloadListener set beforehand with
 * setListener. onStart, onNotFound and onError are called from inside doInBackground, while
 * onProgress and onSuccess go through the task's onProgressUpdate and onPostExecute. Static
 * helpers hash a file with MD5 and turn bytes into lowercase hex.
 */
package com.pridatra.videolivetv.update;

import android.content.Context;
import android.os.Environment;

import com.pridatra.videolivetv.net.CompatAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class ApkUpdater{
    /**
     * Callbacks for a download; onSuccess receives the full path of the written file.
     */
    interface DownloadListener {
        void onStart();

        void onProgress(int progress);

        void onSuccess(String apkPath);

        void onNotFound();

        void onError(Exception e);
    }

    /**
     * Read each time a callback would fire; while it is null, events are dropped but the download
     * still runs.
     */
    DownloadListener listener;
    /**
     * Time of the last published progress, used to throttle updates to about one per second; as an
     * instance field it carries over between downloads on the same ApkUpdater.
     */
    long lastProgressTime;

    /**
     * Returns at once and reports the result through the listener; for example, a newVersion of N
     * is saved as <cache>/update<millis>/vN.apk.
     */
    public void downloadApk(Context context, final String downloadUrl, String newVersion) {
        final String fileName = "v" + newVersion + ".apk";
        // The millisecond suffix gives each call its own folder; the trailing separator lets the
        // file name be appended directly.
        final String cacheDir = getCacheFile(context, "update" + System.currentTimeMillis()).getAbsolutePath() + File.separator;

        new CompatAsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // onStart fires before the folder is created or any connection is opened.
                if (listener != null) {
                    listener.onStart();
                }

                File cacheDirFile = new File(cacheDir);
                // Only the last path segment is created, so the cache directory chosen by
                // getCacheFile must already exist.
                if (!cacheDirFile.exists()) {
                    cacheDirFile.mkdir();
                }

                File file = new File(cacheDir + fileName);

                // The outer try catches IOExceptions from the URL constructor and from the close
                // calls in the inner finally.
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection httpUrlConnection = null;
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;

                    try {
                        httpUrlConnection = (HttpURLConnection) url.openConnection();
                        inputStream = httpUrlConnection.getInputStream();
                        fileOutputStream = new FileOutputStream(file);

                        // The loop reads at most 256 bytes per pass.
                        byte[] bytes = new byte[256];
                        // The connection is already open after getInputStream, so this connect
                        // call has no further effect.
                        httpUrlConnection.connect();
                        long total = 0;
                        // This is -1 when the server sends no length, and then every progress
                        // value is 0.
                        int contentLength = httpUrlConnection.getContentLength();

                        // Any status of 400 or above is reported as not found, and nothing is
                        // written to the file that was already opened.
                        if (httpUrlConnection.getResponseCode() >= 400) {
                            if (listener != null) {
                                listener.onNotFound();
                            }
                        } else {
                            // inputStream is never reassigned, so the loop ends only through the
                            // break when a read yields no bytes.
                            while (inputStream != null) {
                                int length = inputStream.read(bytes);
                                total += length;
                                // For example, a total of 512 out of 2048 gives 512/2048*100 = 25;
                                // the float division keeps the fraction until the cast truncates
                                // it.
                                int progress = contentLength > 0 ? (int) ((float) total / contentLength * 100f) : 0;

                                if (length > 0) {
                                    fileOutputStream.write(bytes, 0, length);

                                    long now = System.currentTimeMillis();
                                    // Publishes at most once a second while a listener is set, and
                                    // also when total reaches contentLength, so the final 100 is
                                    // not throttled away.
                                    if ((listener != null && now - lastProgressTime > 1000) || total == contentLength) {
                                        lastProgressTime = now;
                                        publishProgress(progress);
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A failure while connecting, reading or writing calls onError and returns
                        // null, so onPostExecute skips onSuccess; any partial file stays on disk.
                        if (listener != null) {
                            listener.onError(e);
                        }

                        return null;
                    } finally {
                        // Cleanup runs on every path, and an IOException from close goes to the
                        // outer catch.
                        if (httpUrlConnection != null) {
                            httpUrlConnection.disconnect();
                        }

                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }

                        if(inputStream != null){
                            inputStream.close();
                        }
                    }
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onError(e);
                    }

                    return null;
                }

                // onPostExecute hands this path to onSuccess.
                return cacheDir + fileName;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                if (listener != null) {
                    // values[0] is the single percentage passed to publishProgress.
                    listener.onProgress(values[0]);
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // A null result means an error was already reported, so onSuccess is skipped.
                if (listener != null && s != null) {
                    listener.onSuccess(s);
                }
            }
        }.executeCompat(new String[0]);
    }

    /**
     * Returns the lowercase hex MD5 of a regular file, or null when the path is not a regular file
     * or hashing throws, in which case the stack trace is printed. The file is read in 1024-byte
     * chunks, so it is never held in memory whole.
     */
    public static String fileMd5(File file) {
        String md5 = null;

        if (file.isFile()) {
            MessageDigest digest = null;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            int len;

            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }

                in.close();

            } catch (Exception e) {
                e.printStackTrace();
                // md5 is still null at this point.
                return md5;
            }

            // An MD5 digest is 16 bytes, so the result is 32 hex characters.
            md5 = bytesToHex(digest.digest());
        }

        return md5;
    }

    /**
     * Returns null for a null or empty array; otherwise each byte becomes two lowercase hex
     * digits.
     */
    public static String bytesToHex(byte[] bytes) {
        String result = null;

        if (bytes != null && bytes.length > 0) {
            StringBuilder sb = new StringBuilder("");

            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF maps the signed byte to 0–255; for example, byte -1 becomes
                // 255 and gives "ff" instead of "ffffffff".
                String str = Integer.toHexString(0xFF & bytes[i]);

                // Values below 16 give one digit, for example 10 gives "a", so a leading 0 keeps
                // each byte at two characters: "0a".
                if (str.length() < 2) {
                    sb.append(0);
                }

                sb.append(str);
            }

            result = sb.toString();
        }

        return result;
    }

    /**
     * Uses the external cache directory when external storage is mounted or not removable and
     * getExternalCacheDir is non-null, and the internal cache directory otherwise; the returned
     * File is not created here.
     */
    public File getCacheFile(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() == null) {
                cachePath = context.getCacheDir().getPath();
            } else {
                cachePath = context.getExternalCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Callbacks read the field at the moment they fire, so a listener set after downloadApk
     * receives only later events.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
