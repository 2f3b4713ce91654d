package com.mimerex.jieyou.ui.main.media.pickmedia.listener;

/**
 * 读取照片文件时的状态回调反馈
 */
public abstract class PickPhotoCallback implements PickMediaCallBack{


}
