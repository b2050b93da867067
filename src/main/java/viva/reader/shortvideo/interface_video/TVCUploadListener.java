/*
 * Upload callback: success with a file id plus video and cover URLs, uploaded versus total size
 * progress, or failure with code and message.
 */
package viva.reader.shortvideo.interface_video;

public interface TVCUploadListener {

    void onSucess(String fileId, String videoUrl, String coverUrl);

    void onProgress(long uploadedSize, long totalSize);

    void onFailed(int code, String msg);

}
