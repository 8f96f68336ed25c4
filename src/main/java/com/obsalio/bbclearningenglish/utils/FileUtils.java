/*
 * Static helpers that read and write local text files, fetch a URL as a string through Volley, and
 * turn a storage-access tree URI into a file system path. Both readers rebuild the text with a
 * "\n" after every line, and readPageWithAssets then appends stylesheet and script tags that point
 * into the bundled assets. getTreePath splits the tree document id into a volume id and a relative
 * path. It then gets the volume's mount point from getVolumePath, which walks the StorageManager
 * volume list through reflection.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.network.ApiRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

public final class FileUtils {
    public static String readPageWithAssets(String path) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
            String content = "";
            // Every line, the last one included, gets a trailing "\n", so a file holding "a\nb"
            // comes back as "a\nb\n".
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                content = content + line + "\n";
            }
            bufferedReader.close();
            // The tags go after the file body, so the loaded page pulls in the bundled stylesheet
            // and selection scripts from the asset folder.
            return content + "<link rel=\"stylesheet\" href=\"file:///android_asset/data/css/sample.css\"/>\n<script src='file:///android_asset/data/jquery-1.8.3.js'></script>\n<script src='file:///android_asset/data/jpntext.js'></script>\n<script src='file:///android_asset/data/rangy-core.js'></script>\n<script src='file:///android_asset/data/rangy-serializer.js'></script>\n<script src='file:///android_asset/data/android.selection.js'></script>";
        } catch (IOException e) {
            // A failed read yields an empty string with no asset tags, so callers cannot tell a
            // missing file from an empty one.
            Analytics.logException(e);
            return "";
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static String readFile(String path) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
            String content = "";
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                content = content + line + "\n";
            }
            bufferedReader.close();
            return content;
        } catch (IOException e) {
            // As in readPageWithAssets, any IOException is logged and becomes an empty string.
            Analytics.logException(e);
            return "";
        }
    }

    /**
     * An existing file is left untouched even if its content differs; only a missing path is
     * created and written. An IOException from opening or writing reaches the caller.
     */
    public static void writeFileIfAbsent(String content, String path) throws IOException {
        if (!fileExists(path)) {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(path));
            bufferedWriter.append(content);
            bufferedWriter.close();
        }
    }

    public interface StringCallback {
        void onResult(String body);
    }

    /**
     * On success the callback gets the response body. On any Volley error it gets null, so callers
     * must treat null as failure. The request goes to the app's one request queue.
     */
    public static void fetchString(Context context, String url, final StringCallback stringCallback) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                stringCallback.onResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                stringCallback.onResult(null);
            }
        });
        ApiRequest.getQueue(context).add(request);
    }

    /** Resolves a document tree URI to a file system path. */
    @Nullable
    public static String getTreePath(@Nullable Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String volumeId;
        // A tree document id has the form "volume:relative/path". The text before the first colon
        // is the volume id, for example "primary" for "primary:Music/Album".
        String[] volumeSplit = DocumentsContract.getTreeDocumentId(uri).split(":");
        if (volumeSplit.length <= 0) {
            volumeId = null;
        } else {
            volumeId = volumeSplit[0];
        }
        String volumePath = getVolumePath(volumeId, context);
        // A volume that cannot be resolved, including on any device below API 21, yields the root
        // separator instead of null.
        if (volumePath == null) {
            return File.separator;
        }
        // Trailing separators are trimmed from both parts, so the join below never produces a
        // double slash.
        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }
        String[] pathSplit = DocumentsContract.getTreeDocumentId(uri).split(":");
        String documentPath;
        // For the id "primary:", split drops the trailing empty string and leaves one element. The
        // path therefore falls back to the separator, which is then trimmed to empty.
        if (pathSplit.length >= 2 && pathSplit[1] != null) {
            documentPath = pathSplit[1];
        } else {
            documentPath = File.separator;
        }
        if (documentPath.endsWith(File.separator)) {
            documentPath = documentPath.substring(0, documentPath.length() - 1);
        }
        // Worked example: volume path "/mnt/vol/" and id "primary:Music/" become "/mnt/vol" and
        // "Music", joined as "/mnt/vol/Music". An empty relative path returns the volume path
        // alone.
        if (documentPath.length() > 0) {
            if (documentPath.startsWith(File.separator)) {
                return volumePath + documentPath;
            }
            return volumePath + File.separator + documentPath;
        }
        return volumePath;
    }

    /** Looks up the mount path of a storage volume by its id through reflection. */
    private static String getVolumePath(String volumeId, Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // The volume class and its methods are looked up by name. Any missing method, failed
            // call or bad cast is caught below and becomes null.
            Class storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList", new Class[0]);
            Method getUuid = storageVolumeClass.getMethod("getUuid", new Class[0]);
            Method getPath = storageVolumeClass.getMethod("getPath", new Class[0]);
            Method isPrimary = storageVolumeClass.getMethod("isPrimary", new Class[0]);
            Object volumes = getVolumeList.invoke(storageManager, new Object[0]);
            int length = Array.getLength(volumes);
            for (int i = 0; i < length; i++) {
                Object volume = Array.get(volumes, i);
                String uuid = (String) getUuid.invoke(volume);
                // The literal id "primary" matches whichever volume reports isPrimary, and any
                // other id must equal a volume's uuid. The first match in list order wins.
                if (((Boolean) isPrimary.invoke(volume, new Object[0])).booleanValue() && "primary".equals(volumeId)) {
                    return (String) getPath.invoke(volume, new Object[0]);
                }
                if (uuid != null && uuid.equals(volumeId)) {
                    return (String) getPath.invoke(volume, new Object[0]);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
