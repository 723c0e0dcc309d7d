package com.vallarex.live;

import android.text.TextUtils;

/**
 * A channel category: name is the key of its channel list, trueName the name shown. Two kinds
 * are equal when their names are.
 */
public class Kind {
    public String name;
    public String trueName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    @Override
    public boolean equals(Object o) {
        // trueName is not compared, so the same key with another display name is the same kind.
        return o instanceof Kind && TextUtils.equals(name, ((Kind) o).name);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }
}
