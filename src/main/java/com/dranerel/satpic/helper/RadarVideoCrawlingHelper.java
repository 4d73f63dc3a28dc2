/*
 * Asks /radar for the frame list with tm set to the time ten minutes before now, as
 * Utils.getTmStringFromNow formats it.
 */
package com.dranerel.satpic.helper;

import com.dranerel.satpic.Utils;
import com.dranerel.satpic.vo.SatPicVo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 레이더 영상 사진 목록
 */
public class RadarVideoCrawlingHelper {
    // Frames up to ten minutes ago, oldest first.
    public static ArrayList<SatPicVo> getRadarPicList() throws IOException {
        return PageReader.getPictureList("/radar?tm=" + Utils.getTmStringFromNow(-10));
    }
}
