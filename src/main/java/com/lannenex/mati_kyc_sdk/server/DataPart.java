/*
 * Holds one file for a multipart upload: the name sent as the part's filename, the local path the
 * bytes are read from, and an optional content type, which is written only when it is not blank.
 */
package com.lannenex.mati_kyc_sdk.server;

public class DataPart {
    private String fileName;
    private String filePath;
    private String type;

    public DataPart(String fileName, String filePath){
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public DataPart(String fileName, String filePath, String type){
        this.fileName = fileName;
        this.filePath = filePath;
        this.type = type;
    }

    String getFileName() {
        return fileName;
    }

    String getFilePath() {
        return filePath;
    }

    String getType() {
        return type;
    }

}
