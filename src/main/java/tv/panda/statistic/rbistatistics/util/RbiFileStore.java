/*
 * Stores a flat key/value map as one JSON object in a file in the app's private files directory.
 * Both methods are synchronized on the class, so a read never sees a half-written file from this
 * process. readData returns an empty map when the file is missing, empty or unparsable. writeData
 * replaces the whole file.
 */
package tv.panda.statistic.rbistatistics.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 本地缓存的打点数据（JSON 文本）
 */
public class RbiFileStore {

    public static synchronized LinkedHashMap readData(Context context, String fileName) {
        LinkedHashMap data = new LinkedHashMap();
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                // Only the first line is read. writeData emits no newline, so the whole object
                // sits on that line. An empty file gives a null line, which throws and leaves the
                // map empty.
                JSONObject json = new JSONObject(reader.readLine());
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, json.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static synchronized void writeData(Context context, LinkedHashMap data, String fileName) {
        // Opening the stream truncates the file, so a failed write can leave it empty and the next
        // read returns an empty map.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(new JSONObject(data).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
