/*
 * Stores pending records in a plain text file under a path the caller chooses, one UTF-8 line per
 * record. Every method locks on the class, so within this process a read, an append and a delete
 * never interleave. readDataJson collects all lines into a JSON array string for upload, and
 * deleteData removes the file afterwards.
 */
package tv.panda.rbi.storage;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 待上传数据文件：每行一条
 */
public class FileUtil {

    public static synchronized long getSavedDataSize(String path) {
        // A missing file reports a size of 0.
        return new File(path).length();
    }

    public static synchronized List<String> getSavedDataList(String path) {
        List<String> list = new ArrayList<>();
        File file = new File(path);
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    list.add(line);
                }
            } catch (Exception e) {
                // A read error is printed, and the lines read up to that point are returned.
                e.printStackTrace();
            }
        }
        return list;
    }

    /** 追加一条，返回文件大小 */
    public static synchronized long saveData(String path, String data) {
        File file = new File(path);
        // Parent folders are created first; the path must name a parent directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            // A record that contains a newline comes back as several records when read.
            out.write((data + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The size is read even after a failed write, so it shows what is on disk.
        return file.length();
    }

    /** 所有数据的 JSON 数组，无数据时为 null */
    public static synchronized String readDataJson(String path) {
        List<String> list = getSavedDataList(path);
        // Each line becomes one JSON string element, so lines "a" and "b" give ["a","b"].
        return list.isEmpty() ? null : new JSONArray(list).toString();
    }

    public static synchronized void deleteData(String path) {
        new File(path).delete();
    }
}
