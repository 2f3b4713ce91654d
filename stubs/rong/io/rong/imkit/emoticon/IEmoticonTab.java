/*
 * Stand-in for RongCloud IMKit's IEmoticonTab: one tab of the emoticon board (none are shown by
 * the stand-in input bar).
 */
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
