/*
 * Reads the Jeju CCTV list from /cctv/jeju and marks each item with road type "jeju".
 */
package com.dranerel.satpic.helper;

import com.dranerel.satpic.vo.CctvItemVo;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 제주 CCTV 목록
 */
public class JejuCctvOpenApiHelper {
    public static ArrayList<CctvItemVo> getJejuCctvList() throws IOException, JSONException {
        return PageReader.getCctvList("/cctv/jeju", "jeju");
    }
}
