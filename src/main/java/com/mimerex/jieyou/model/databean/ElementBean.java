/*
 * Serializable description of one media or text element, with nearly every value, numeric ones
 * included, held as a String. Most accessors are plain, but three setters normalise their input.
 * setFileSize and setTimeLength rescale oversized numbers, and setTxt strips backspace characters.
 * cloneBean builds a copy by calling those setters, so the normalisation runs again on copied
 * values. Two transient flags carry UI-side state that Java serialization does not keep.
 */
package com.mimerex.jieyou.model.databean;

import java.util.List;

public class ElementBean extends BaseBean {

    private String eid;
    private String enameId;
    private String userId;
    private String type;
    private String suffix;
    private String fileSize;
    private String md5;
    private String ewidth;
    private String eheight;
    private String timeLength;
    private String cropStartTime;
    private String cropEndTime;
    private String fadeIn;
    private String fadeOut;
    private String bgm;
    private String playSpeed;
    private String originalSound;
    private String blur;
    private String greenScreen;
    private String motion;
    private String txtType;
    private String txt;
    private String adUrl;
    private String ename;
    /**
     * Transient, so this flag and isSelected are skipped by Java serialization and read false
     * after deserialization.
     */
    private transient boolean exceedLimit;
    private transient boolean isSelected;
    private String originalFilePath;
    private String volume = "0";//配乐的音量
    private String musicAlign;//音乐对齐方式
    private String musicLength;//音乐展示的长度
    private String musicSinger;//音乐歌手


    /**
     * A list of adjustment sets; cloneBean hands the same list reference to the copy rather than
     * duplicating it.
     */
    private List<AdjustParam> adjust;
    private String state;
    private String isTextHidden;
    private String mainContent;

    public String getMainContent() {
        return mainContent;
    }

    public void setMainContent(String mainContent) {
        this.mainContent = mainContent;
    }

    public String getMusicAlign() {
        return musicAlign;
    }

    public void setMusicAlign(String musicAlign) {
        this.musicAlign = musicAlign;
    }

    public String getMusicSinger() {
        return musicSinger;
    }

    public void setMusicSinger(String musicSinger) {
        this.musicSinger = musicSinger;
    }

    public String getMusicLength() {
        return musicLength;
    }

    public void setMusicLength(String musicLength) {
        this.musicLength = musicLength;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public boolean isExceedLimit() {
        return exceedLimit;
    }

    public void setExceedLimit(boolean exceedLimit) {
        this.exceedLimit = exceedLimit;
    }

    public String getIsTextHidden() {
        return isTextHidden;
    }

    public void setIsTextHidden(String isTextHidden) {
        this.isTextHidden = isTextHidden;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public void setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getEnameId() {
        return enameId;
    }

    public void setEnameId(String enameId) {
        this.enameId = enameId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFileSize() {
        return fileSize;
    }

    /**
     * Parses the text as a long. Values above Integer.MAX_VALUE (2147483647) are divided by 1000
     * with integer division, so "3000000000" is stored as "3000000". Values at or below the limit
     * are stored unchanged. Null or non-numeric text makes Long.valueOf throw
     * NumberFormatException, which is swallowed, and the text is stored as given.
     */
    public void setFileSize(String fileSize) {
        try {
            if (Long.valueOf(fileSize) > Integer.MAX_VALUE) {
                fileSize = Long.valueOf(fileSize) / 1000 + "";
            }
        } catch (Exception e) {
        }
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getEwidth() {
        return ewidth;
    }

    public void setEwidth(String ewidth) {
        this.ewidth = ewidth;
    }

    public String getEheight() {
        return eheight;
    }

    public void setEheight(String eheight) {
        this.eheight = eheight;
    }

    public String getTimeLength() {
        return timeLength;
    }

    /**
     * Values above 1800 are divided by 1000 with integer division: "90000" becomes "90", "1801"
     * becomes "1", and "1800" stays "1800". Null or non-numeric text fails parsing inside the try
     * and is stored unchanged.
     */
    public void setTimeLength(String timeLength) {
        try {
            if (Long.valueOf(timeLength) > 1800) {
                timeLength = Long.valueOf(timeLength) / 1000 + "";
            }
        } catch (Exception e) {
        }
        this.timeLength = timeLength;
    }

    public String getCropStartTime() {
        return cropStartTime;
    }

    public void setCropStartTime(String cropStartTime) {
        this.cropStartTime = cropStartTime;
    }

    public String getCropEndTime() {
        return cropEndTime;
    }

    public void setCropEndTime(String cropEndTime) {
        this.cropEndTime = cropEndTime;
    }

    public String getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(String fadeIn) {
        this.fadeIn = fadeIn;
    }

    public String getFadeOut() {
        return fadeOut;
    }

    public void setFadeOut(String fadeOut) {
        this.fadeOut = fadeOut;
    }

    public String getBgm() {
        return bgm;
    }

    public void setBgm(String bgm) {
        this.bgm = bgm;
    }

    public String getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(String playSpeed) {
        this.playSpeed = playSpeed;
    }

    public String getOriginalSound() {
        return originalSound;
    }

    public void setOriginalSound(String originalSound) {
        this.originalSound = originalSound;
    }

    public String getBlur() {
        return blur;
    }

    public void setBlur(String blur) {
        this.blur = blur;
    }

    public String getGreenScreen() {
        return greenScreen;
    }

    public void setGreenScreen(String greenScreen) {
        this.greenScreen = greenScreen;
    }

    public String getMotion() {
        return motion;
    }

    public void setMotion(String motion) {
        this.motion = motion;
    }

    public List<AdjustParam> getAdjust() {
        return adjust;
    }

    public void setAdjust(List<AdjustParam> adjust) {
        this.adjust = adjust;
    }

    public String getTxtType() {
        return txtType;
    }

    public void setTxtType(String txtType) {
        this.txtType = txtType;
    }

    public String getTxt() {
        return txt;
    }

    /**
     * Removes every backspace character (U+0008) before storing; null is kept as null instead of
     * being passed to replace.
     */
    public void setTxt(String txt) {
        if (txt != null) {
            this.txt = txt.replace("\b", "");
        } else {
            this.txt = txt;
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Builds a new bean and copies fields through the setters, so fileSize and timeLength are
     * checked against their thresholds again and txt is stripped again. The adjust list is shared
     * by reference, so edits to it or its AdjustParam items show in both beans. ename, state,
     * isTextHidden, exceedLimit and isSelected are not copied; the copy keeps their defaults (null
     * or false). A null argument throws NullPointerException.
     */
    public static ElementBean cloneBean(ElementBean from) {
        ElementBean to = new ElementBean();
        to.setEid(from.eid);
        to.setEnameId(from.enameId);
        to.setUserId(from.userId);
        to.setType(from.type);
        to.setSuffix(from.suffix);
        to.setFileSize(from.fileSize);
        to.setMd5(from.md5);
        to.setEwidth(from.ewidth);
        to.setEheight(from.eheight);
        to.setTimeLength(from.timeLength);
        to.setCropStartTime(from.cropStartTime);
        to.setCropEndTime(from.cropEndTime);
        to.setFadeIn(from.fadeIn);
        to.setFadeOut(from.fadeOut);
        to.setBgm(from.bgm);
        to.setPlaySpeed(from.playSpeed);
        to.setOriginalSound(from.originalSound);
        to.setBlur(from.blur);
        to.setGreenScreen(from.greenScreen);
        to.setMotion(from.motion);
        to.setAdjust(from.adjust);
        to.setTxtType(from.txtType);
        to.setTxt(from.txt);
        to.setAdUrl(from.adUrl);
        to.setVolume(from.volume);
        to.setOriginalFilePath(from.originalFilePath);
        to.setMusicAlign(from.musicAlign);
        to.setMusicLength(from.musicLength);
        to.setMusicSinger(from.musicSinger);
        to.setMainContent(from.mainContent);
        return to;
    }

    /**
     * Lists most fields but leaves out ename, volume, the music fields, state, isTextHidden,
     * mainContent and both transient flags; the adjust list prints through each AdjustParam's own
     * toString.
     */
    @Override
    public String toString() {
        return "ElementBean{" +
                "eid='" + eid + '\'' +
                ", enameId='" + enameId + '\'' +
                ", userId='" + userId + '\'' +
                ", type='" + type + '\'' +
                ", suffix='" + suffix + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", md5='" + md5 + '\'' +
                ", ewidth='" + ewidth + '\'' +
                ", eheight='" + eheight + '\'' +
                ", timeLength='" + timeLength + '\'' +
                ", cropStartTime='" + cropStartTime + '\'' +
                ", cropEndTime='" + cropEndTime + '\'' +
                ", fadeIn='" + fadeIn + '\'' +
                ", fadeOut='" + fadeOut + '\'' +
                ", bgm='" + bgm + '\'' +
                ", playSpeed='" + playSpeed + '\'' +
                ", originalSound='" + originalSound + '\'' +
                ", blur='" + blur + '\'' +
                ", greenScreen='" + greenScreen + '\'' +
                ", motion='" + motion + '\'' +
                ", adjust=" + adjust +
                ", txtType='" + txtType + '\'' +
                ", txt='" + txt + '\'' +
                ", adUrl='" + adUrl + '\'' +
                ", originalFilePath='" + originalFilePath + '\'' +
                '}';
    }
}
