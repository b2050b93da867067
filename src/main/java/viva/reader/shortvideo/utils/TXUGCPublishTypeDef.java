package viva.reader.shortvideo.utils;

/**
 * Types of a short-video upload: what is sent, what comes back, and the listener of its progress.
 */
public class TXUGCPublishTypeDef {

    public static class TXPublishParam {
        /** upload signature given by the app's server */
        public String signature;
        public String videoPath;
        /**
         * When null or not an existing file, no cover is sent.
         */
        public String coverPath;
    }

    public static class TXPublishResult {
        /** 0: uploaded */
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;
        /** filled by the caller before reporting the video to the app's server */
        public String title;
        public String desc;
        public long time;
        public int videoType;
        public long lessonId;
    }

    public interface ITXVideoPublishListener {
        /**
         * Counts the whole request body, including part headers, not only the video. totalBytes is
         * the same on every call.
         */
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }
}
