package com.mimerex.jieyou.ui.main.media.pickmedia.listener;

/**
 * 读取音频文件时的状态回调反馈
 */
public abstract class PickAudioCallback implements PickMediaCallBack{

}
