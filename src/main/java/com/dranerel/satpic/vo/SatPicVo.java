/*
 * Pairs a frame's download URL with its storage file name; PageReader sets both from one URL, and
 * the name is that URL's last path segment.
 */
package com.dranerel.satpic.vo;

/**
 * 지도에 겹쳐 보여주는 사진 한 장: 내려받을 주소와 저장할 파일 이름
 */
public class SatPicVo {
    private String picname;             // 이미지 URL
    private String picname_storage;     // files 폴더에 저장되는 파일 이름

    public String getPicname() {
        return picname;
    }

    public void setPicname(String picname) {
        this.picname = picname;
    }

    public String getPicname_storage() {
        return picname_storage;
    }

    public void setPicname_storage(String picname_storage) {
        this.picname_storage = picname_storage;
    }
}
