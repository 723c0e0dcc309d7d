// Stand-in for the maker's account/link library (com.linklib, not served by any registry):
// the "params" part of an API request, serialised by Gson. LinkManager.toJsonRequest picks a Gson
// version per method, so the @Since marks choose the fields each method sends; null fields are left out.
package com.linklib.data;

import com.google.gson.annotations.Since;

public class Params {

    private String device_id;
    private String sn;
    @Since(1.2)
    private String client_id;
    @Since(1.2)
    private String password;
    private String version;
    private String hardware;
    private String token;
    @Since(1.4)
    private String card_sn;
    @Since(1.4)
    private String card_pwd;
    @Since(1.5)
    private String get;
    @Since(1.5)
    private String order;
    @Since(1.5)
    private String letter;
    @Since(1.5)
    private String title;
    @Since(1.5)
    private Integer category;
    @Since(1.5)
    private String area;
    @Since(1.5)
    private String language;
    @Since(1.5)
    private String year;
    @Since(1.5)
    private Integer page;
    @Since(1.5)
    private Integer number;
    @Since(1.5)
    private String id;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCard_sn(String card_sn) {
        this.card_sn = card_sn;
    }

    public void setCard_pwd(String card_pwd) {
        this.card_pwd = card_pwd;
    }

    public void setGet(String get) {
        this.get = get;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Params{device_id=" + device_id + ", sn=" + sn + ", client_id=" + client_id + ", version=" + version
                + ", hardware=" + hardware + ", get=" + get + ", category=" + category + ", page=" + page + ", id=" + id + "}";
    }
}
