/*
 * Plain public-field holder; every array should match steps in length, since one index pairs the
 * entries across all arrays.
 */
package com.dorrevik.widget.signprogress;

/**
 * Data for PZProgress: index i of each array describes the gift at steps[i].
 */
public class ProgressData {
    public int[] steps;//礼物所在的进度节点, 升序, 最后一个为最大进度
    public boolean[] opened;//礼物是否已打开
    public boolean[] enabled;//礼物是否可领取
    public String[] imageUrls;//奖品图片url
    public String[] idleTexts;//未打开时的字样
    public String[] openedTexts;//打开后的字样
    public int progress;//当前进度
}
