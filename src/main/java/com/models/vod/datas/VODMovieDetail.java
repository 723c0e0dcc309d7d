/*
 * A plain bean of detail fields with getters and setters and, unlike the other entity classes
 * beside it, no Parcelable support. Year and duration are Strings like the other texts, so they
 * keep whatever text was set rather than numbers. pageTitles is stored by reference: setPageTitles
 * keeps the caller's list and getPageTitles returns that same list.
 */
package com.models.vod.datas;

import java.util.List;

/**
 * The detail of the movie last opened (data.db keeps one row): texts, poster, duration text, URL count and
 * the episode group titles ("1-40", "41-80", ...).
 */
public class VODMovieDetail {
    /**
     * Left null by the default constructor until set.
     */
    private Long id;
    private String title;
    private String area;
    private String language;
    private String year;
    private String director;
    private String actor;
    private String content;
    private String imgUrl;
    private String duration;
    /**
     * An int that stays 0 until set, so a detail with no URL count set reads as having none.
     */
    private int playUrlNum;
    /**
     * Null until set; callers reading the titles of a fresh instance get null, not an empty list.
     */
    private List<String> pageTitles;

    public VODMovieDetail() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
    public String getDirector() { return director; }
    public void setDirector(String director) { this.director = director; }
    public String getActor() { return actor; }
    public void setActor(String actor) { this.actor = actor; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public int getPlayUrlNum() { return playUrlNum; }
    public void setPlayUrlNum(int playUrlNum) { this.playUrlNum = playUrlNum; }
    public List<String> getPageTitles() { return pageTitles; }
    public void setPageTitles(List<String> pageTitles) { this.pageTitles = pageTitles; }
}
