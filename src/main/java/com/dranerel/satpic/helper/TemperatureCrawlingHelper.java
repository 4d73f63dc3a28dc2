/*
 * Passes the map name unchanged as the ge parameter of /temp and returns the frames that page
 * lists.
 */
package com.dranerel.satpic.helper;

import com.dranerel.satpic.vo.SatPicVo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 기온 사진 목록
 */
public class TemperatureCrawlingHelper {
    /**
     * @param strTime 12자리 시간으로 시작하는 기온 지도 이름
     */
    public static ArrayList<SatPicVo> getPictureList(String strTime) throws IOException {
        return PageReader.getPictureList("/temp?ge=" + strTime);
    }
}
