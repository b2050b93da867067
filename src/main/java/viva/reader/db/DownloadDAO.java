/*
 * Contract for storing and querying download records keyed by string id, covering adding, status
 * and progress updates, deletion, lookup, listing, and copying lists from another database path or
 * from an anonymous user id.
 */
package viva.reader.db;

import java.util.List;

import viva.reader.download.Download;

public interface DownloadDAO {
    /**
     * Integer codes named for success, an entry already present in a downloading, finished,
     * stopped or failed state, and failure.
     */
    static int DAO_SUCCEED = 0x0000;
    static int DAO_ALREADY_EXIST_DOWNLOADING = 0x0001;
    static int DAO_ALREADY_EXIST_FINISH = 0x0002;
    static int DAO_ALREADY_EXIST_STOP = 0x0003;
    static int DAO_ALREADY_EXIST_FAILED = 0x0004;
    static int DAO_FAILED = 0x0005;

    int addDownload(Download item);

    void postAddDownload(final Download item);
    void updateDownload(String id, int status);
    void postUpdateDownload(String id, int status);
    void updateDownload(String id, int status, int progress);
    void postUpdateDownload(String id, int status, int progress);
    void updateDownload(Download item);
    void postUpdateDownload(final Download item);
    boolean deleteDownload(String id);
    boolean deleteDownload2(String id);

    boolean isExist(String id);

    Download getDownload(String id);

    List<Download> getAllDownload();
    List<Download> getAllDownload3();

    List<Download> getAllDownload2();
    List<Download> getOrderDownload();
    boolean copyDownloadListFrom4X(String path);

    boolean copyDownloadListFromAnonymity(String userIdAnonymity);

    boolean deleteAllDownload();

    boolean deleteDownload3();

    boolean deleteDownload4();
}
