// Stand-in for the vendor OS's com.oplus.media.MediaFile: the media kind of a file, worked out from
// its mime type with android.media.MediaFile. File types: 1 audio, 2 video, 3 image, 4 document,
// 0 anything else.
package com.oplus.media;

public class MediaFile {
    public static final int FILE_TYPE_OTHER = 0;
    public static final int FILE_TYPE_AUDIO = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_IMAGE = 3;
    public static final int FILE_TYPE_DOC = 4;

    private MediaFile() {
    }

    /** A file's type and mime type. */
    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    /** The file's type by its name, or null when its mime type is unknown. */
    public static MediaFileType getFileType(String path) {
        String mimeType = android.media.MediaFile.getMimeTypeForFile(path);
        if (mimeType == null || mimeType.isEmpty()) {
            return null;
        }
        int fileType = FILE_TYPE_OTHER;
        if (isAudioMimeType(mimeType)) {
            fileType = FILE_TYPE_AUDIO;
        } else if (isVideoMimeType(mimeType)) {
            fileType = FILE_TYPE_VIDEO;
        } else if (isImageMimeType(mimeType)) {
            fileType = FILE_TYPE_IMAGE;
        } else if (android.media.MediaFile.isDocumentMimeType(mimeType)) {
            fileType = FILE_TYPE_DOC;
        }
        return new MediaFileType(fileType, mimeType);
    }

    public static boolean isAudioFileType(int fileType) {
        return fileType == FILE_TYPE_AUDIO;
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType == FILE_TYPE_VIDEO;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType == FILE_TYPE_IMAGE;
    }

    public static boolean isDocFileType(int fileType) {
        return fileType == FILE_TYPE_DOC;
    }

    public static boolean isAudioMimeType(String mimeType) {
        return android.media.MediaFile.isAudioMimeType(mimeType);
    }

    public static boolean isVideoMimeType(String mimeType) {
        return android.media.MediaFile.isVideoMimeType(mimeType);
    }

    public static boolean isImageMimeType(String mimeType) {
        return android.media.MediaFile.isImageMimeType(mimeType);
    }

    /** The mime type of [fileName] for the MTP format code [formatCode]. */
    public static String getMimeType(String fileName, int formatCode) {
        return android.media.MediaFile.getMimeType(fileName, formatCode);
    }
}
