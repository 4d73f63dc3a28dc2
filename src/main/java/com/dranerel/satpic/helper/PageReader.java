/*
 * Does all of the app's server reads: readPage fetches a path as text, and the two parsers turn
 * that text into frames or CCTV items. The public helpers only choose the path, so every failure
 * reaches them as IOException or JSONException.
 */
package com.dranerel.satpic.helper;

import com.dranerel.satpic.Utils;
import com.dranerel.satpic.vo.CctvItemVo;
import com.dranerel.satpic.vo.SatPicVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The page reader that the crawling helpers share. The server's address is read from the system
 * property satpic.server at each call.
 */
class PageReader {

    // 페이지 전체를 문자열로 읽기. A failed connection or an error status throws.
    static String readPage(String path) throws IOException {
        // With no property set, the base is localhost port 8080; the path must begin with a slash.
        URL url = new URL(System.getProperty("satpic.server", "http://localhost:8080") + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // getInputStream throws for a refused connection and for a status of 400 or more, so an
        // error page is never returned as text.
        try (InputStream is = conn.getInputStream()) {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] tmpByte = new byte[20000];
            for (int read; (read = is.read(tmpByte)) > 0; ) {
                page.write(tmpByte, 0, read);
            }
            // Decoding once, after the whole body is in, keeps UTF-8 characters that are split
            // across two reads intact.
            return page.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * A frame page names each image URL in single quotes, one a line. The local file name is the
     * URL's last part, which carries the layer and the time.
     */
    static ArrayList<SatPicVo> getPictureList(String path) throws IOException {
        ArrayList<SatPicVo> picList = new ArrayList<>();
        // An empty page, or one with no quoted line, gives an empty list.
        for (String line : readPage(path).split("\n")) {
            if (!line.contains("'")) continue;

            String picUrl = Utils.removeSpaces(Utils.getStringInSingleQuotation(line));
            SatPicVo vo = new SatPicVo();
            vo.setPicname(picUrl);
            // For example, ".../img/radar_X.png" is stored as "radar_X.png"; a URL with no slash
            // keeps its whole text, because lastIndexOf gives -1.
            vo.setPicname_storage(picUrl.substring(picUrl.lastIndexOf('/') + 1));
            picList.add(vo);
        }
        return picList;
    }

    // CCTV 목록 JSON: name, url, longitude, latitude (제주는 roadSectionId도)
    static ArrayList<CctvItemVo> getCctvList(String path, String roadType) throws IOException, JSONException {
        ArrayList<CctvItemVo> cctvList = new ArrayList<>();
        JSONArray items = new JSONArray(readPage(path));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            CctvItemVo vo = new CctvItemVo();
            vo.setRoadType(roadType);
            // A missing or non-numeric key throws JSONException, which fails the whole list.
            vo.setCctvName(item.getString("name"));
            vo.setCctvUrl(item.getString("url"));
            vo.setCoordX(item.getDouble("longitude"));
            vo.setCoordY(item.getDouble("latitude"));
            // Items without roadSectionId, such as highway ones, keep null.
            vo.setRoadSectionId(item.optString("roadSectionId", null));
            cctvList.add(vo);
        }
        return cctvList;
    }
}
