package com.models.vod.datas;

/**
 * A source (Chinese) text and its translation, kept in oth.db; the source text is the key.
 */
public class SrcName2Oth {
    private String srcName;
    private String enName;

    /**
     * Both texts start null. Nothing in this class requires srcName, the key, to be set.
     */
    public SrcName2Oth() {
    }

    public SrcName2Oth(String srcName, String enName) {
        this.srcName = srcName;
        this.enName = enName;
    }

    public String getSrcName() { return srcName; }
    public void setSrcName(String srcName) { this.srcName = srcName; }
    public String getEnName() { return enName; }
    public void setEnName(String enName) { this.enName = enName; }
}
