/*
 * Holds one record for a local evidence file, its upload or a downloaded file as a plain value.
 * Many getters and setters are aliases: different names read or write the same field, so a value
 * stored under one name is read back under another. Each field keeps its default (0, null) until
 * one of its setters runs.
 */
package app.model;

/**
 * One record for a local evidence file, its upload and a downloaded file. Callers write and read
 * the same value under several names; each group of names below is one field.
 */
public class DownloadInfo {
    /** local row id (RecordDao, download log) or upload-log key */
    private int id;
    /** server record id (pkValue); 0 = not yet saved on the server */
    private int recordId;
    private String fileName;
    private String filePath;
    /** evidence: bytes as text; download: formatted size */
    private String fileSize;
    /**
     * Kept apart from fileSize: setRawFileSize and setFileSizeRaw write it, while setFileSize
     * writes only fileSize.
     */
    private String rawFileSize;
    /** evidence type: 50001 photo, 50002 audio, 50003 video, 50005 screen, 50006 identity check */
    private int type;
    /**
     * setFlag and setSourceType write this field as well.
     */
    private int productCode;
    private int category;
    private String fileHash;
    private String key;
    /**
     * An Integer, so unlike the int fields it can be null rather than 0 when unset.
     */
    private Integer rsaId;
    private String createTime;
    private String fileTime;
    private int minutes;
    private String location;
    private String longLat;
    private String signature;
    private String content;
    /** object key or remote URL; the upload log keeps an upload's key as its dirPath */
    private String fileUrl;
    private String bucketName;
    private int status;
    private String statusDesc;
    private long progress;
    private String displayName;
    private int retryCount;
    private int failureCount;
    private String owner;
    private String remark;
    private String certificatePath;
    private String fileFormat;
    private String time;
    private String remoteName;
    private String remarkText;
    private String authName;
    private String certName;
    private String extra;

    public int getId() { return id; }
    /**
     * Same value as getId.
     */
    public int getResourceId() { return id; }
    public void setId(int id) { this.id = id; }

    /**
     * getRecordId, getServerId and getPkValue return this one field, which only setPkValue writes.
     */
    public int getRecordId() { return recordId; }
    public int getServerId() { return recordId; }
    public int getPkValue() { return recordId; }
    public int getPkType() { return recordId; }
    public void setPkValue(int pkValue) { this.recordId = pkValue; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getFilePath() { return filePath; }
    /**
     * Returns the local filePath, not fileUrl; setFilePath and setLocalPath write the same field.
     */
    public String getUrl() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public void setLocalPath(String localPath) { this.filePath = localPath; }

    public String getFileSize() { return fileSize; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }

    public String getRawFileSize() { return rawFileSize; }
    public void setRawFileSize(String rawFileSize) { this.rawFileSize = rawFileSize; }
    public void setFileSizeRaw(String rawFileSize) { this.rawFileSize = rawFileSize; }

    /**
     * Every int-typed setter in this group writes type, which getType, getDataType and getFileType
     * all return.
     */
    public int getType() { return type; }
    public int getDataType() { return type; }
    public int getFileType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setBusinessType(int type) { this.type = type; }
    public void setEvidenceType(int type) { this.type = type; }
    public void setDataType(int type) { this.type = type; }
    public void setFileType(int type) { this.type = type; }

    /**
     * setProductCode, setFlag and setSourceType overwrite one another.
     */
    public int getProductCode() { return productCode; }
    public void setProductCode(int productCode) { this.productCode = productCode; }
    public void setFlag(int productCode) { this.productCode = productCode; }
    public void setSourceType(int productCode) { this.productCode = productCode; }

    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }

    public String getFileHash() { return fileHash; }
    /**
     * Returns whatever setFileHash or setHashCode stored last.
     */
    public String getMd5() { return fileHash; }
    public void setFileHash(String fileHash) { this.fileHash = fileHash; }
    public void setHashCode(String fileHash) { this.fileHash = fileHash; }

    /**
     * getKey and getPrivateKey share one field with setPriKey and setPrivateKey.
     */
    public String getKey() { return key; }
    public String getPrivateKey() { return key; }
    public void setPriKey(String key) { this.key = key; }
    public void setPrivateKey(String key) { this.key = key; }

    public Integer getRsaId() { return rsaId; }
    public void setRsaId(Integer rsaId) { this.rsaId = rsaId; }

    /**
     * setCreateTime, setDate, setRecordTime and setFileDate all overwrite the one createTime
     * value.
     */
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public void setDate(String createTime) { this.createTime = createTime; }
    public void setRecordTime(String createTime) { this.createTime = createTime; }
    public void setFileDate(String createTime) { this.createTime = createTime; }

    /**
     * getDuration and setDuration share fileTime; minutes is a separate int and isn't derived from
     * it.
     */
    public String getFileTime() { return fileTime; }
    public String getDuration() { return fileTime; }
    public void setFileTime(String fileTime) { this.fileTime = fileTime; }
    public void setDuration(String fileTime) { this.fileTime = fileTime; }

    public void setMinutes(int minutes) { this.minutes = minutes; }
    public void setMinTime(int minutes) { this.minutes = minutes; }
    public void setDurationMinutes(int minutes) { this.minutes = minutes; }
    public int getMinutes() { return minutes; }

    /**
     * getLocation, getAddress and getFileLocation return one value.
     */
    public String getLocation() { return location; }
    public String getAddress() { return location; }
    public String getFileLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public void setFileLocation(String location) { this.location = location; }

    public String getLongLat() { return longLat; }
    public void setLongLat(String longLat) { this.longLat = longLat; }

    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public void setSign(String signature) { this.signature = signature; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    /**
     * getObjectKey and getDirPath both read fileUrl, so setFileUrl, setResourceUrl and setDirPath
     * overwrite each other.
     */
    public String getObjectKey() { return fileUrl; }
    public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
    public void setResourceUrl(String fileUrl) { this.fileUrl = fileUrl; }

    public void setBucketName(String bucketName) { this.bucketName = bucketName; }

    /**
     * getStatus and getStatusValue return the same int.
     */
    public int getStatus() { return status; }
    public int getStatusValue() { return status; }
    public void setStatus(int status) { this.status = status; }

    public String getStatusDesc() { return statusDesc; }
    public long getProgress() { return progress; }

    /**
     * Same storage as getObjectKey; an upload-log key set here is what getObjectKey returns.
     */
    public String getDirPath() { return fileUrl; }
    public void setDirPath(String dirPath) { this.fileUrl = dirPath; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public int getRetryCount() { return retryCount; }
    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }

    public int getFailureCount() { return failureCount; }
    public void setFailureCount(int failureCount) { this.failureCount = failureCount; }

    public String getOwner() { return owner; }
    public String getRemark() { return remark; }

    /**
     * getCertificatePath, getPdfPath, getCertPathValue and getCertUrl return one field, written by
     * setCertificatePath or setCertPath.
     */
    public String getCertificatePath() { return certificatePath; }
    public String getPdfPath() { return certificatePath; }
    public String getCertPathValue() { return certificatePath; }
    public String getCertUrl() { return certificatePath; }
    public void setCertificatePath(String certificatePath) { this.certificatePath = certificatePath; }
    public void setCertPath(String certificatePath) { this.certificatePath = certificatePath; }

    /**
     * getFileFormat and getFileTypeValue read the same string.
     */
    public String getFileFormat() { return fileFormat; }
    public String getFileTypeValue() { return fileFormat; }
    public void setFileFormat(String fileFormat) { this.fileFormat = fileFormat; }
    /**
     * Overloads pick the field by argument type: setFileType("mp4") writes fileFormat, while
     * setFileType(1) writes type.
     */
    public void setFileType(String fileFormat) { this.fileFormat = fileFormat; }

    public String getTime() { return time; }
    /**
     * Same value as getTime.
     */
    public String getDownloadTime() { return time; }
    public void setTime(String time) { this.time = time; }

    /**
     * setRemoteName and setSafeName write the same field.
     */
    public void setRemoteName(String remoteName) { this.remoteName = remoteName; }
    public void setSafeName(String remoteName) { this.remoteName = remoteName; }

    public void setRemarkText(String remarkText) { this.remarkText = remarkText; }

    public String getAuthName() { return authName; }
    public void setAuthName(String authName) { this.authName = authName; }

    public String getCertName() { return certName; }
    public String getExtra() { return extra; }
}
