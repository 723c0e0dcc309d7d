package com.vallarex.playback;

/**
 * One catch-up channel: display number, name, channel id (the key of its EPG path) and stream url
 * (relative to the data host, or absolute when it starts with "http").
 */
public class Chal {
    /**
     * id is the display number. channelId, a string, is the key used for the EPG.
     */
    public int id;
    public String name;
    public String channelId;
    public String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints the url too, so the stream path shows up wherever this is logged.
        return "Chal:[id=" + id + ", channelId=" + channelId + ", name=" + name + ", url=" + url + "]";
    }
}
