/*
 * Asks /snowrain for its frame list with tm set to ten minutes before now, and gives one SatPicVo
 * per quoted image URL.
 */
package com.dranerel.satpic.helper;

import com.dranerel.satpic.Utils;
import com.dranerel.satpic.vo.SatPicVo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 눈/비 영상 사진 목록
 */
public class SnowrainVideoCrawlingHelper {
    // Frames up to ten minutes ago, oldest first.
    public static ArrayList<SatPicVo> getPictureList() throws IOException {
        return PageReader.getPictureList("/snowrain?tm=" + Utils.getTmStringFromNow(-10));
    }
}
