/*
 * Wraps one app-private SharedPreferences file, named by sh_data_name, in a lazily created
 * singleton that offers a typed getter and setter for each stored setting. getInstance fills the
 * static saveInfo and saveEditor fields, and every instance method then uses them, so the instance
 * returned there is the only way in. Each getter reads one key from saveInfo with a fixed default
 * that applies while the key is absent. Each setter puts one value on the shared editor, commits
 * it synchronously and returns commit's success flag. cleanAll wipes the whole file but keeps
 * isShowAgreement at false when it was false.
 */
package com.mimerex.jieyou.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    private static final String setupId = "";
    /**
     * Name of the preferences file; changing it points every getter at a new file, so all settings
     * would read back as their defaults.
     */
    private static final String sh_data_name = "avm_data";
    private static final String passWord = "PASSWORD_PLACEHOLDER";
    private static final String isFirstInApp = "isFirstInApp";
    private static final String hasCopySchoolDataBase = "hasCopySchoolDataBase";
    private static final String hasCopyRegionDataBase = "hasCopyRegionDataBase";
    private static final String selectTabFolderPath = "selectTabFolderPath";
    private static final String isFirstAddElement = "isFirstAddElement";
    private static final String newAttentionFilmCount = "newAttentionFilmCount";
    private static final String isTipEditDialog = "isTipEditDialog";
    private static final String isTipDubDialog = "isTipDubDialog";
    private static final String showEditDialogCount = "showEditDialogCount";
    private static final String isTipPreview = "isTipPreview";
    private static final String showPreviewCount = "showPreviewCount";
    private static final String showDubDialogCount = "showDubDialogCount";
    private static final String musicSearchHistory = "musicSearchHistory";
    private static final String squareSearchHistory = "squareSearchHistory";
    /**
     * One editor shared by every setter, so each commit writes everything put on it so far,
     * including any put from another setter that has not yet been committed.
     */
    private static SharedPreferences.Editor saveEditor;
    /**
     * Read side of the same file; a value put on saveEditor only becomes visible here after
     * commit.
     */
    private static SharedPreferences saveInfo;
    private static volatile SpUtil uniqueInstance;
    private static final String recommendFilmRequestTime = "recommendFilmRequestTime";
    private static final String appActionLog = "appActionLog";
    private static final String isShowMusicMove = "isShowMusicMove";
    private static final String isShowAgreement = "isShowAgreement";


    private SpUtil() {
    }

    /**
     * Double-checked locking. The volatile instance, read outside the lock, lets later callers
     * skip synchronization. Both static fields are set only on the first call, before the instance
     * is published, and the context of later calls is ignored.
     */
    public static SpUtil getInstance(Context context) {
        if (uniqueInstance == null) {//判断原始实例是否创建
            synchronized (SpUtil.class) {//线程锁
                if (uniqueInstance == null) {//在次判断原始实例是否创建（第一次检查实例不存在的时候进入同步区）
                    // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
                    saveInfo = context.getApplicationContext().getSharedPreferences(sh_data_name, 0);
                    // Created once here and reused by every setter for the life of the process.
                    saveEditor = saveInfo.edit();
                    uniqueInstance = new SpUtil();
                }
            }
        }
        return uniqueInstance;
    }


    public String getMusicSearchHistoryJson() {
        // Defaults to null rather than an empty string, so a caller parsing this JSON must handle
        // a missing history; getSquareSearchHistoryJson behaves the same way.
        return saveInfo.getString(musicSearchHistory, null);
    }

    public boolean putMusicSearchHistoryJson(String value) {
        saveEditor.putString(musicSearchHistory, value);
        // commit writes to disk synchronously on the calling thread and returns false if the write
        // failed; every setter below follows this put-then-commit pattern.
        return saveEditor.commit();
    }

    public String getSetupId() {
        return saveInfo.getString(setupId, "");
    }

    public boolean putSetupId(String value) {
        saveEditor.putString(setupId, value);
        return saveEditor.commit();
    }

    //程序是否第一次运行
    public boolean isFirstInApp() {
        // Defaults to true, so a fresh install, or a file wiped by cleanAll, reads as a first run
        // until putIsFirstInApp(false) is committed.
        return saveInfo.getBoolean(isFirstInApp, true);

    }

    public boolean putIsFirstInApp(boolean value) {
        saveEditor.putBoolean(isFirstInApp, value);
        return saveEditor.commit();
    }

    public boolean hasCopySchoolDataBase() {
        // Defaults to false, as does hasCopyRegionDataBase, so a fresh or wiped file reports that
        // neither database copy has happened.
        return saveInfo.getBoolean(hasCopySchoolDataBase, false);
    }

    public boolean putHasCopySchoolDataBase(boolean value) {
        saveEditor.putBoolean(hasCopySchoolDataBase, value);
        return saveEditor.commit();
    }

    public boolean hasCopyRegionDataBase() {
        return saveInfo.getBoolean(hasCopyRegionDataBase, false);
    }

    /**
     * Stored as plain text; getSelectTabFolderPath returns an empty string until a path has been
     * committed.
     */
    public boolean putSelectTabFolderPath(String value) {
        saveEditor.putString(selectTabFolderPath, value);
        return saveEditor.commit();
    }

    public String getSelectTabFolderPath() {
        return saveInfo.getString(selectTabFolderPath, "");
    }

    public boolean putIsFirstAddElement(boolean value) {
        saveEditor.putBoolean(isFirstAddElement, value);
        return saveEditor.commit();
    }

    public boolean getIsFirstAddElement() {
        // Defaults to true, like isFirstInApp, until false is committed.
        return saveInfo.getBoolean(isFirstAddElement, true);
    }

    public boolean putNewAttentionFilmCount(String value) {
        saveEditor.putString(newAttentionFilmCount, value);
        return saveEditor.commit();
    }

    public String getNewAttentionFilmCount() {
        // The count is stored as a String with default "0", so a caller turning it into a number
        // must handle whatever text was put.
        return saveInfo.getString(newAttentionFilmCount, "0");
    }

    /**
     * Setter paired with hasCopyRegionDataBase; the school flag has its own key, so setting one
     * leaves the other unchanged.
     */
    public boolean putHasCopyRegionDataBase(boolean value) {
        saveEditor.putBoolean(hasCopyRegionDataBase, value);
        return saveEditor.commit();
    }

    public boolean isTipEditDialog() {
        // isTipEditDialog, isTipPreview and isTipDubDialog all default to true, while their paired
        // show counts default to 0, so after a wipe every tip reads as not yet shown.
        return saveInfo.getBoolean(isTipEditDialog, true);
    }

    public boolean isTipPreview() {
        return saveInfo.getBoolean(isTipPreview, true);
    }

    public boolean putIsTipEditDialog(boolean value) {
        saveEditor.putBoolean(isTipEditDialog, value);
        return saveEditor.commit();
    }

    /**
     * Writes the same isTipPreview key that isTipPreview() reads.
     */
    public boolean putIsPreviewDialog(boolean value) {
        saveEditor.putBoolean(isTipPreview, value);
        return saveEditor.commit();
    }

    public int getShowEditDialogCount() {
        // Stored as an int with default 0; raising a count takes a get followed by a put with the
        // new value.
        return saveInfo.getInt(showEditDialogCount, 0);
    }

    public int getShowPreviewCount() {
        return saveInfo.getInt(showPreviewCount, 0);
    }

    public boolean putShowEditDialogCount(int value) {
        saveEditor.putInt(showEditDialogCount, value);
        return saveEditor.commit();
    }

    public boolean putShowPreviewCount(int value) {
        saveEditor.putInt(showPreviewCount, value);
        return saveEditor.commit();
    }

    public boolean isTipDubDialog() {
        return saveInfo.getBoolean(isTipDubDialog, true);
    }

    public boolean putIsTipDubDialog(boolean value) {
        saveEditor.putBoolean(isTipDubDialog, value);
        return saveEditor.commit();
    }

    public int getShowDubDialogCount() {
        return saveInfo.getInt(showDubDialogCount, 0);
    }

    public boolean putShowDubDialogCount(int value) {
        saveEditor.putInt(showDubDialogCount, value);
        return saveEditor.commit();
    }

    public boolean putSquareSearchHistoryJson(String value) {
        saveEditor.putString(squareSearchHistory, value);
        return saveEditor.commit();
    }

    public String getSquareSearchHistoryJson() {
        return saveInfo.getString(squareSearchHistory, null);
    }

    public boolean putRecommendFilmRequestTime(long value) {
        saveEditor.putLong(recommendFilmRequestTime, value);
        return saveEditor.commit();
    }

    public long getRecommendFilmRequestTime() {
        // Defaults to -1 when no request time was ever stored, which a caller can test for before
        // comparing the value with a clock.
        return saveInfo.getLong(recommendFilmRequestTime, -1);
    }

    // 用户操作log
    public String getAppActionLog() {
        // Returns an empty string when no log text is stored.
        return saveInfo.getString(appActionLog, "");
    }

    public boolean putIsShowMusicMove(boolean value) {
        saveEditor.putBoolean(isShowMusicMove, value);
        return saveEditor.commit();
    }

    public boolean getIsShowMusicMove() {
        // Defaults to true until false is committed.
        return saveInfo.getBoolean(isShowMusicMove, true);
    }

    public boolean getIsShowAgreement() {
        // Defaults to true, and cleanAll relies on this because a cleared file reads back as true
        // here.
        return saveInfo.getBoolean(isShowAgreement, true);
    }

    public boolean putIsShowAgreement(boolean value) {
        saveEditor.putBoolean(isShowAgreement, value);
        return saveEditor.commit();
    }


    private static final String notifyCationNoticeTime = "notifyCationNoticeTime";

    public long getNotifyCationNoticeTime() {
        // Defaults to 0 rather than the -1 used by getRecommendFilmRequestTime, so an unset notice
        // time reads as 0.
        return saveInfo.getLong(notifyCationNoticeTime,0);
    }
    public boolean putNotifyCationNoticeTime(long value) {
        saveEditor.putLong(notifyCationNoticeTime, value);
        return saveEditor.commit();
    }


    /**
     * The supply area keeps its display name and its code under separate keys, both defaulting to
     * an empty string; they are written by separate commits, so one can be saved without the
     * other.
     */
    private static final String supplyAreaName = "supplyAreaName";
    private static final String supplyAreaCode = "supplyAreaCode";

    public String getSupplyAreaName() {
        return saveInfo.getString(supplyAreaName, "");
    }

    public boolean putSupplyAreaName(String value) {
        saveEditor.putString(supplyAreaName, value);
        return saveEditor.commit();
    }

    public String getSupplyAreaCode() {
        return saveInfo.getString(supplyAreaCode, "");
    }

    public boolean putSupplyAreaCode(String value) {
        saveEditor.putString(supplyAreaCode, value);
        return saveEditor.commit();
    }


    /**
     * The demand area uses its own pair of keys, so setting it leaves the supply area untouched.
     */
    private static final String demandAreaName = "demandAreaName";
    private static final String demandAreaCode = "demandAreaCode";

    public String getDemandAreaName() {
        return saveInfo.getString(demandAreaName, "");
    }

    public boolean putDemandAreaName(String value) {
        saveEditor.putString(demandAreaName, value);
        return saveEditor.commit();
    }

    public String getDemandAreaCode() {
        return saveInfo.getString(demandAreaCode, "");
    }

    public boolean putDemandAreaCode(String value) {
        saveEditor.putString(demandAreaCode, value);
        return saveEditor.commit();
    }


    /**
     * The car-or-board type follows the same name and code pattern, with an empty string while
     * unset.
     */
    private static final String carOrBoardTypeName = "carOrBoardTypeName";
    private static final String carOrBoardTypeCode = "carOrBoardTypeCode";

    public String getCarOrBoardTypeName() {
        return saveInfo.getString(carOrBoardTypeName, "");
    }

    public boolean putCarOrBoardTypeName(String value) {
        saveEditor.putString(carOrBoardTypeName, value);
        return saveEditor.commit();
    }

    public String getCarOrBoardTypeCode() {
        return saveInfo.getString(carOrBoardTypeCode, "");
    }

    public boolean putCarOrBoardTypeCode(String value) {
        saveEditor.putString(carOrBoardTypeCode, value);
        return saveEditor.commit();
    }


    /**
     * Departure and destination for car and goods lookups form four separate name and code pairs
     * with no shared key, so each keeps its own last values.
     */
    private static final String lookingForCarPlaceOfDepartureName = "lookingForCarPlaceOfDepartureName";
    private static final String lookingForCarPlaceOfDepartureCode = "lookingForCarPlaceOfDepartureCode";

    public String getLookingForCarPlaceOfDepartureName() {
        return saveInfo.getString(lookingForCarPlaceOfDepartureName, "");
    }

    public boolean putLookingForCarPlaceOfDepartureName(String value) {
        saveEditor.putString(lookingForCarPlaceOfDepartureName, value);
        return saveEditor.commit();
    }

    public String getLookingForCarPlaceOfDepartureCode() {
        return saveInfo.getString(lookingForCarPlaceOfDepartureCode, "");
    }

    public boolean putLookingForCarPlaceOfDepartureCode(String value) {
        saveEditor.putString(lookingForCarPlaceOfDepartureCode, value);
        return saveEditor.commit();
    }


    private static final String lookingForCarDestinationName = "lookingForCarDestinationName";
    private static final String lookingForCarDestinationCode = "lookingForCarDestinationCode";

    public String getLookingForCarDestinationName() {
        return saveInfo.getString(lookingForCarDestinationName, "");
    }

    public boolean putLookingForCarDestinationName(String value) {
        saveEditor.putString(lookingForCarDestinationName, value);
        return saveEditor.commit();
    }

    public String getLookingForCarDestinationCode() {
        return saveInfo.getString(lookingForCarDestinationCode, "");
    }

    public boolean putLookingForCarDestinationCode(String value) {
        saveEditor.putString(lookingForCarDestinationCode, value);
        return saveEditor.commit();
    }


    private static final String lookingForGoodsPlaceOfDepartureName = "lookingForGoodsPlaceOfDepartureName";
    private static final String lookingForGoodsPlaceOfDepartureCode = "lookingForGoodsPlaceOfDepartureCode";

    public String getLookingForGoodsPlaceOfDepartureName() {
        return saveInfo.getString(lookingForGoodsPlaceOfDepartureName, "");
    }

    public boolean putLookingForGoodsPlaceOfDepartureName(String value) {
        saveEditor.putString(lookingForGoodsPlaceOfDepartureName, value);
        return saveEditor.commit();
    }

    public String getLookingForGoodsPlaceOfDepartureCode() {
        return saveInfo.getString(lookingForGoodsPlaceOfDepartureCode, "");
    }

    public boolean putLookingForGoodsPlaceOfDepartureCode(String value) {
        saveEditor.putString(lookingForGoodsPlaceOfDepartureCode, value);
        return saveEditor.commit();
    }


    private static final String lookingForGoodsDestinationName = "lookingForGoodsDestinationName";
    private static final String lookingForGoodsDestinationCode = "lookingForGoodsDestinationCode";

    public String getLookingForGoodsDestinationName() {
        return saveInfo.getString(lookingForGoodsDestinationName, "");
    }

    public boolean putLookingForGoodsDestinationName(String value) {
        saveEditor.putString(lookingForGoodsDestinationName, value);
        return saveEditor.commit();
    }

    public String getLookingForGoodsDestinationCode() {
        return saveInfo.getString(lookingForGoodsDestinationCode, "");
    }

    public boolean putLookingForGoodsDestinationCode(String value) {
        saveEditor.putString(lookingForGoodsDestinationCode, value);
        return saveEditor.commit();
    }

    private static final String needUploadHeadIcon = "needUploadHeadIcon";
     /**
      * Defaults to true, so an upload counts as needed until putNeedUploadHeadIcon(false) is
      * committed, including after cleanAll.
      */
     public boolean needUploadHeadIcon() {
        return saveInfo.getBoolean(needUploadHeadIcon, true);
    }
    public boolean putNeedUploadHeadIcon(boolean value) {
        saveEditor.putBoolean(needUploadHeadIcon, value);
        return saveEditor.commit();
    }

    public boolean cleanAll() {
        // The agreement flag is read before clearing because the clear wipes it along with
        // everything else.
        if (getIsShowAgreement()) {
            // When the flag is true or was never set, a plain clear is enough, because the missing
            // key reads back as the default true.
            saveEditor.clear();
            return saveEditor.commit();
        } else {
            // The editor applies clear before any put in the same commit, whatever the call order,
            // so the put below survives the wipe.
            saveEditor.clear();
            //保持同意协议为false
            saveEditor.putBoolean(isShowAgreement,false);
            // Returns commit's result, so false means the wipe was not written to disk.
            return saveEditor.commit();
        }

    }
}
