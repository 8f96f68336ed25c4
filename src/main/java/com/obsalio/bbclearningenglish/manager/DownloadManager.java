/*
 * Checks whether a song's files are present in the download folder, deletes them, and builds their
 * local paths, all from the link strings a Song carries. Each file name is the last "/" segment of
 * its link. The folder is read from AppPrefs on every call, so a changed download location applies
 * at once. Deletion takes plain File calls when no document-tree URI is stored, and DocumentFile
 * lookups under that tree when one is.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.utils.StringUtils;

import java.io.File;

/**
 * Maps each link to a local file named after its last path segment, inside the folder from
 * prefs.getDownloadLocation(). For example, "a/b/lesson1.mp3" maps to "lesson1.mp3" there.
 */
public final class DownloadManager {
    private static final String[] EMPTY = new String[0];
    private Context context;
    public AppPrefs prefs;

    private DownloadManager(Context c) {
        this.context = c;
        this.prefs = AppPrefs.getInstance(c);
    }

    public static DownloadManager getInstance(Context c) {
        return new DownloadManager(c);
    }

    /**
     * Both the html and the audio link must be non-null, or the answer is false even if files
     * exist.
     */
    public final boolean isDownloaded(Song song) {
        if (song == null || song.getHtml_link() == null || song.getAudio_link() == null) {
            return false;
        }
        return isDownloaded(song.getHtml_link(), song.getAudio_link());
    }

    /**
     * A null or empty link is skipped rather than failing the check. For example, textLink
     * "x/t.html" with audioLink "" gives true as soon as t.html exists. Every non-empty link needs
     * its file present.
     */
    public final boolean isDownloaded(String textLink, String audioLink) {
        if (textLink != null && textLink.length() != 0) {
            // String.split drops trailing empty pieces, so "a/b/" yields "b". A link without "/"
            // is used whole as the file name.
            String[] segs = textLink.split("/");
            String textFileName = segs[segs.length - 1];
            File mFile = new File(this.prefs.getDownloadLocation(), textFileName);
            if (!mFile.exists()) {
                return false;
            }
        }
        if (audioLink != null && audioLink.length() != 0) {
            String[] segs2 = audioLink.split("/");
            String audioFileName = segs2[segs2.length - 1];
            File mFile2 = new File(this.prefs.getDownloadLocation(), audioFileName);
            if (!mFile2.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs both the html and the audio link. The lyric link may be null or blank, and then only
     * two files are deleted.
     */
    public final boolean deleteSong(Song song) {
        if (song == null || song.getHtml_link() == null || song.getAudio_link() == null) {
            return false;
        }
        return deleteFiles(song.getHtml_link(), song.getAudio_link(), song.getLyric_link());
    }

    private boolean deleteFiles(String textLink, String audioLink, String lyricLink) {
        try {
            String[] segs = textLink.split("/");
            String textFileName = segs[segs.length - 1];
            String[] segs2 = audioLink.split("/");
            String audioFileName = segs2[segs2.length - 1];
            String lyricFileName = null;
            File lyricFile = null;
            if (!StringUtils.isBlank(lyricLink)) {
                String[] segs3 = lyricLink.split("/");
                lyricFileName = segs3[segs3.length - 1];
                lyricFile = new File(this.prefs.getDownloadLocation(), lyricFileName);
            }
            // A blank URI means the download location is an ordinary folder path.
            String downPref = this.prefs.getDownloadLocationUri();
            if (StringUtils.isBlank(downPref)) {
                File textFile = new File(this.prefs.getDownloadLocation(), textFileName);
                File audioFile = new File(this.prefs.getDownloadLocation(), audioFileName);
                if (lyricFile == null || !lyricFile.exists()) {
                    // && short-circuits: if the text file fails to delete, the audio delete is not
                    // attempted and the result is false.
                    return textFile.delete() && audioFile.delete();
                }
                // The lyric file is deleted only when it was downloaded, so a missing lyric file
                // never makes the result false.
                return textFile.delete() && audioFile.delete() && lyricFile.delete();
            }
            // A custom download location is stored as a document tree URI
            DocumentFile pickedDir = DocumentFile.fromTreeUri(this.context, Uri.parse(downPref));
            // As above, a lyric file that was never downloaded leaves the result to text and audio.
            if (StringUtils.isBlank(lyricFileName) || pickedDir.findFile(lyricFileName) == null) {
                // findFile gives null for a name not under the tree. The NullPointerException from
                // calling delete on it is caught below, and the result becomes false.
                return pickedDir.findFile(textFileName).delete() && pickedDir.findFile(audioFileName).delete();
            }
            return pickedDir.findFile(textFileName).delete() && pickedDir.findFile(audioFileName).delete() && pickedDir.findFile(lyricFileName).delete();
        } catch (Exception err) {
            // Any exception in either route is logged, and the delete is then reported as failed.
            Analytics.logException(err);
            return false;
        }
    }

    /**
     * Builds the path of the text file only. Use the String overload with the audio or lyric link
     * for those files.
     */
    public final String getFilePath(Song song) {
        String[] segs = song.getHtml_link().split("/");
        return this.prefs.getDownloadLocation() + File.separator + segs[segs.length - 1];
    }

    public final String getFilePath(String link) {
        String[] segs = link.split("/");
        return this.prefs.getDownloadLocation() + File.separator + segs[segs.length - 1];
    }
}
