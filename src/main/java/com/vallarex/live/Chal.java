package com.vallarex.live;

import android.text.TextUtils;

/**
 * A live channel. Two channels are equal when their names are, so a channel is found in a list
 * by a new Chal that holds only the name.
 */
public class Chal {
    public int id;
    public String name;
    public String url;
    public String icon;
    public String category;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object o) {
        // Only name counts: two channels with different id, url or icon are equal, and two with
        // null names are equal.
        return o instanceof Chal && TextUtils.equals(name, ((Chal) o).name);
    }

    @Override
    public int hashCode() {
        // Must stay on the same field as equals, or a channel found by name would miss in hash
        // collections.
        return name == null ? 0 : name.hashCode();
    }
}
