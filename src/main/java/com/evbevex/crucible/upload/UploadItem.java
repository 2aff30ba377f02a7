package com.evbevex.crucible.upload;

import com.evbevex.crucible.model.CrucibleUser;

import java.io.File;
import java.util.Date;

/**
 * A file a user uploaded (e.g. a patch). The content is kept in a file under the upload directory
 * named by the item's id.
 */
public class UploadItem {
    private Integer id;
    private CrucibleUser user;
    private String description;
    private String originalName;
    private String originalContentType;
    private Date createDate;

    /**
     * For building from stored data; every field stays null until set.
     */
    public UploadItem() {
    }

    public UploadItem(CrucibleUser user, String description) {
        this.user = user;
        this.description = description;
        // The create date is the moment of construction.
        this.createDate = new Date();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public CrucibleUser getUser() {
        return user;
    }

    public void setUser(CrucibleUser user) {
        this.user = user;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getOriginalContentType() {
        return originalContentType;
    }

    public void setOriginalContentType(String originalContentType) {
        this.originalContentType = originalContentType;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * UploadManager finds the content file, which is named by the id, so this depends on the id
     * being set.
     */
    public File getItemFile() {
        return UploadManager.getItemFile(this);
    }
}
