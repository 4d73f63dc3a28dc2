/*
 * Builds the forecast page path from both arguments unchanged, so minutes "60" becomes ef=60, and
 * returns the frames that page lists.
 */
package com.dranerel.satpic.helper;

import com.dranerel.satpic.vo.SatPicVo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 강수 예측 사진
 */
public class ForecastVideoCrawlingHelper {
    /**
     * @param time12 예측 기준 12자리 시간
     * @param minutes 기준 시간 뒤 몇 분의 예측인지
     * @return 그 예측 사진 한 장이 든 목록
     */
    public static ArrayList<SatPicVo> getPicture(String time12, String minutes) throws IOException {
        return PageReader.getPictureList("/forecast?tm=" + time12 + "&ef=" + minutes);
    }
}
