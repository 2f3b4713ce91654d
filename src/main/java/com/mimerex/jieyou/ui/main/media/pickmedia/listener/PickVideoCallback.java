package com.mimerex.jieyou.ui.main.media.pickmedia.listener;

/**
 * 读取视频文件时的状态回调反馈
 */
public abstract class PickVideoCallback implements PickMediaCallBack{

}
