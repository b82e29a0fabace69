/*
 * Holds the share arguments as six independent strings with plain accessors. shareType is kept as
 * text, and nothing here ties the other fields to it, so a web share without webpageUrl or an
 * image share without an image is accepted unchanged.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * 分享的参数 {shareType "web"/"text"/"image", webpageUrl, title, description, thumbImage, hdImage}
 */
public class ArgsShareView {
    private String shareType;
    private String webpageUrl;
    private String title;
    private String description;
    /**
     * Both image fields are held as strings; nothing here loads or checks them.
     */
    private String thumbImage;
    private String hdImage;

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getHdImage() {
        return hdImage;
    }

    public void setHdImage(String hdImage) {
        this.hdImage = hdImage;
    }
}
