/*
 * Holds one picture offered for typed text: its url, the text it goes with, and whether it comes
 * from the user's album.
 */
package com.lanlera.input.softkeyboard.bean;

/**
 * A picture offered for the typed text: a server picture (url is a web address) or, when local, a
 * picture of the user's album (url is a file path).
 */
public class PictureTextBean {
    private String url;
    private String text;
    /**
     * False by default, so a bean counts as a server picture until setLocal(true) is called.
     */
    private boolean local;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
