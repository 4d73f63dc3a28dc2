/*
 * Reads the highway CCTV list from /cctv/ex and marks each item with road type "ex".
 */
package com.dranerel.satpic.helper;

import com.dranerel.satpic.vo.CctvItemVo;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 고속도로 CCTV 목록
 */
public class RealtimecctvCrawlingHelper {
    public static ArrayList<CctvItemVo> getCctvListFromWeb() throws IOException, JSONException {
        return PageReader.getCctvList("/cctv/ex", "ex");
    }
}
