/*
 * Maps a Song's remote links to files in the download folder taken from SettingPrefs, and answers
 * whether those files exist, where they are, and how to delete them. The local file name is always
 * the text after the last "/" of a link. getInstance builds a new object on every call instead of
 * caching one. Deletion uses java.io.File when no download tree URI is stored, and a DocumentFile
 * tree otherwise.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.obsalio.bbclearningenglish.AnalyticsSender;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.prefs.SettingPrefs;
import com.obsalio.bbclearningenglish.utils.L;
import com.obsalio.bbclearningenglish.utils.StringUtil;

import java.io.File;

public class SongManager {
    private static final String TAG = "SongManager";
    /**
     * Names that isInAssets matches against song URLs without regard to case.
     */
    private static final String[] listAssets = {};
    private Context context;
    private SettingPrefs settingPrefs;

    private SongManager(Context context) {
        this.context = context;
        settingPrefs = SettingPrefs.getInstance(context);
    }

    public static SongManager getInstance(Context context) {
        return new SongManager(context);
    }

    /**
     * False when the song or either link is null; otherwise both files are checked.
     */
    public boolean isDownloaded(Song song) {
        if (song == null || song.getHtml_link() == null || song.getAudio_link() == null) {
            return false;
        }

        return isDownloaded(song.getHtml_link(), song.getAudio_link());
    }

    /**
     * Each non-empty link must have its file present under the download location; a null or empty
     * link is skipped, so two empty links give true. Example: a link ending in "/a/ep1.mp3" is
     * looked up as "ep1.mp3".
     */
    public boolean isDownloaded(String htmlLink, String audioLink) {
        String[] temp;
        String name;

        if(htmlLink != null && htmlLink.length() != 0){
            temp = htmlLink.split("/");
            name = temp[temp.length - 1];
            File file = new File(settingPrefs.getDownloadLocation(), name);
            if(!file.exists()){
                return false;
            }
        }

        if(audioLink != null && audioLink.length() != 0){
            temp = audioLink.split("/");
            name = temp[temp.length - 1];
            File file = new File(settingPrefs.getDownloadLocation(), name);
            if(!file.exists()){
                return false;
            }
        }

        return true;
    }

    public boolean deleteDownloadedSong(Song song) {
        if (song == null || song.getHtml_link() == null || song.getAudio_link() == null) {
            return false;
        }

        return deleteDownloadedSong(song.getHtml_link(), song.getAudio_link(), song.getLyric_link());
    }

    /**
     * The html and audio files must both be deleted. The lyric file is included only when
     * lyricLink is non-empty, and in the File branch only if it exists. The || chain stops at the
     * first failed delete, leaving the later files in place and returning false.
     */
    public boolean deleteDownloadedSong(String htmIink, String audioLink, String lyricLink) {
        boolean result = true;
        try {
            String[] temp = htmIink.split("/");
            String htmlName = temp[temp.length - 1];
            temp = audioLink.split("/");
            String audioName = temp[temp.length - 1];
            String lyricName = null;
            File fileLyric = null;
            if (!StringUtil.isEmpty(lyricLink)) {
                temp = lyricLink.split("/");
                lyricName = temp[temp.length - 1];
                // Built from the plain download path and used only in the File branch. The URI
                // branch looks up lyricName in the tree instead.
                fileLyric = new File(settingPrefs.getDownloadLocation(), lyricName);
            }
            String downloadLocationUri = settingPrefs.getDownloadLocationUri();
            // An empty stored URI means the download location is an ordinary file path.
            if (StringUtil.isEmpty(downloadLocationUri)) {

                File fileHtml = new File(settingPrefs.getDownloadLocation(), htmlName);
                File fileAudio = new File(settingPrefs.getDownloadLocation(), audioName);


                if (fileLyric != null && fileLyric.exists()) {
                    if (!fileHtml.delete() || !fileAudio.delete() || !fileLyric.delete()) {
                        result = false;
                    }
                } else if (!fileHtml.delete() || !fileAudio.delete()) {
                    result = false;
                }
            } else {
                L.i(TAG, "Delete using uri");
                // findFile returns null for a missing name. The resulting NullPointerException is
                // caught below and turns into false.
                DocumentFile fileDocumentTree = DocumentFile.fromTreeUri(context, Uri.parse(downloadLocationUri));
                if (StringUtil.isEmpty(lyricName)) {
                    if (!fileDocumentTree.findFile(htmlName).delete() || !fileDocumentTree.findFile(audioName).delete()) {
                        result = false;
                    }
                } else if (!fileDocumentTree.findFile(htmlName).delete() || !fileDocumentTree.findFile(audioName).delete()
                        || !fileDocumentTree.findFile(lyricName).delete()) {
                    result = false;
                }
            }
        } catch (Exception e) {
            // Any failure is reported to analytics, and the method returns false without further
            // deletes.
            AnalyticsSender.onException(e);
            return false;
        }

        return result;
    }

    /**
     * Returns a plain path with no scheme, unlike getAudioUrlDownloaded.
     */
    public String getHtmlUrlDownloaded(Song song) {
        String[] temp = song.getHtml_link().split("/");
        String htmlName = temp[temp.length - 1];
        return settingPrefs.getDownloadLocation() + File.separator + htmlName;
    }

    public String getFilePathDownloaded(String url) {
        String[] temp = url.split("/");
        String htmlName = temp[temp.length - 1];
        return settingPrefs.getDownloadLocation() + File.separator + htmlName;
    }

    public String getAudioUrlDownloaded(Song song) {
        String[] temp = song.getAudio_link().split("/");
        String audioName = temp[temp.length - 1];

        return "file:///" + settingPrefs.getDownloadLocation() + File.separator + audioName;
    }

    /**
     * Compares the song's full URL, not a file name, against listAssets.
     */
    public boolean isInAssets(Song song) {
        boolean isInAssets = false;
        String url = song.getUrl();
        for (String audioName : listAssets) {
            if (url.equalsIgnoreCase(audioName)) {
                isInAssets = true;
                break;
            }
        }
        return isInAssets;
    }

    /**
     * Points to a file of the same name bundled in the app's assets, through an android_asset URL.
     */
    public String getHtmlUrlAssets(Song song) {
        String[] temp = song.getHtml_link().split("/");
        String htmlName = temp[temp.length - 1];
        return "file:///android_asset/" + htmlName;
    }

    /**
     * Returns just the file name, with no directory or scheme.
     */
    public String getAudioNameAssets(Song song) {
        String[] temp = song.getAudio_link().split("/");
        String audioName = temp[temp.length - 1];
        return audioName;
    }
}
