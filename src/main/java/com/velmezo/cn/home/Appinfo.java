/*
 * Plain data for a newer app build, as Gson reads it from the newapp object of the home update
 * reply: title, version number, force flag, change list and download url. CallbackUpdate posts it
 * in an event_newapp message.
 */
package com.velmezo.cn.home;

import java.util.Arrays;

public class Appinfo {
    private String title;
    private int version;
    private int force;
    private String[] changes;
    private String url;

    public void setChanges(String[] changes) {
        this.changes = changes;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    public int getForce() {
        return force;
    }

    public String[] getChanges() {
        return changes;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // changes is printed element by element through Arrays.toString, and a null array prints
        // as null.
        return "Appinfo{" +
                "title='" + title + '\'' +
                ", version=" + version +
                ", force=" + force +
                ", changes=" + Arrays.toString(changes) +
                ", url='" + url + '\'' +
                '}';
    }
}
