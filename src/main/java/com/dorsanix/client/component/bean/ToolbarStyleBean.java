/*
 * Style settings for a toolbar shown over a webview: product identifiers; main, font, background
 * and inverse colors as strings; an optional ColorStateList for the font; an alpha; the webview's
 * y coordinate; a hidden flag; and sid and timestamp. equals and hashCode cover all twelve fields,
 * so two beans with identical settings count as the same style. toString gives a JSON-shaped dump.
 */
package com.dorsanix.client.component.bean;

import android.content.res.ColorStateList;

import java.util.Objects;

public class ToolbarStyleBean{
    /**
     * Only this value of hidden counts as hidden, so isHidden returns false for 0 and for any
     * other value such as 2.
     */
    private static final int HIDE_STATUS = 1;
    private String productId;
    private String color;
    private String manageProductId;
    /**
     * alpha is stored as given, and nothing in this class limits it to a range.
     */
    private double alpha;
    private String sid;
    private String timestamp;
    private String fontColor;
    /**
     * fontColorStateList is set separately from the fontColor string, and this class does not
     * derive one from the other.
     */
    private ColorStateList fontColorStateList;
    private String bgColor;
    private String inverseColor;
    private int webviewY;//webview的y坐标
    private int hidden;//hidden 0显示 1隐藏

    public int getWebviewY() {
        return webviewY;
    }

    public void setWebviewY(int webviewY) {
        this.webviewY = webviewY;
    }

    public String getInverseColor() {
        return inverseColor;
    }

    public void setInverseColor(String inverseColor) {
        this.inverseColor = inverseColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public ColorStateList getFontColorStateList() {
        return fontColorStateList;
    }

    public void setFontColorStateList(ColorStateList fontColorStateList) {
        this.fontColorStateList = fontColorStateList;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getManageProductId() {
        return manageProductId;
    }

    public void setManageProductId(String manageProductId) {
        this.manageProductId = manageProductId;
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }
    public boolean isHidden(){
        return hidden == HIDE_STATUS;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ToolbarStyleBean bean = (ToolbarStyleBean) o;
        // Double.compare is used for alpha, so NaN equals NaN while 0.0 and -0.0 are unequal,
        // which keeps equals in step with the doubleToLongBits step in hashCode. The object fields
        // go through Objects.equals, so two nulls match.
        return Double.compare(bean.alpha, alpha) == 0 && webviewY == bean.webviewY && hidden == bean.hidden && Objects.equals(productId, bean.productId) && Objects.equals(color, bean.color) && Objects.equals(manageProductId, bean.manageProductId) && Objects.equals(sid, bean.sid) && Objects.equals(timestamp, bean.timestamp) && Objects.equals(fontColor, bean.fontColor) && Objects.equals(fontColorStateList, bean.fontColorStateList) && Objects.equals(bgColor, bean.bgColor) && Objects.equals(inverseColor, bean.inverseColor);
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the usual multiply-by-31 step, with null contributing 0.
        // With every field null or 0 except hidden = 1, the result is 31 * 0 + 1 = 1.
        int result = productId != null ? productId.hashCode() : 0;
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (manageProductId != null ? manageProductId.hashCode() : 0);
        // The 64 bits of alpha are folded into an int by XOR of the high and low halves, as
        // Double.hashCode does.
        long temp = Double.doubleToLongBits(alpha);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (sid != null ? sid.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (fontColor != null ? fontColor.hashCode() : 0);
        result = 31 * result + (fontColorStateList != null ? fontColorStateList.hashCode() : 0);
        result = 31 * result + (bgColor != null ? bgColor.hashCode() : 0);
        result = 31 * result + (inverseColor != null ? inverseColor.hashCode() : 0);
        result = 31 * result + webviewY;
        result = 31 * result + hidden;
        return result;
    }

    @Override
    public String toString() {
        // fontColorStateList is inserted without quotes using its own toString, and a null one as
        // null. alpha, webviewY and hidden are also bare numbers, while the string fields are
        // quoted even when null.
        return "{" +
                "\"productId\":\"" + productId + '\"' +
                ",\"color\":\"" + color + '\"' +
                ",\"manageProductId\":\"" + manageProductId + '\"' +
                ",\"alpha\":" + alpha +
                ",\"sid\":\"" + sid + '\"' +
                ",\"timestamp\":\"" + timestamp + '\"' +
                ",\"fontColor\":\"" + fontColor + '\"' +
                ",\"fontColorStateList\":" + fontColorStateList +
                ",\"bgColor\":\"" + bgColor + '\"' +
                ",\"inverseColor\":\"" + inverseColor + '\"' +
                ",\"webviewY\":" + webviewY +
                ",\"hidden\":" + hidden +
                '}';
    }
}
