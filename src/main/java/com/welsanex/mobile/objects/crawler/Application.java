/*
 * Serializable value object that carries one application's id, title, package name, keywords and
 * publisher id through plain getters and setters.
 */
package com.welsanex.mobile.objects.crawler;

import java.io.Serializable;

public class Application implements Serializable {
    private int id;
    private String title;
    private String packageName;
    private String keywords;
    private String admobPublisherId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getAdmobPublisherId() {
        return admobPublisherId;
    }

    public void setAdmobPublisherId(String admobPublisherId) {
        this.admobPublisherId = admobPublisherId;
    }

    /**
     * Equality and hash rest on id alone. Two instances with the same id but different titles or
     * packages compare equal and collide in sets and maps, and every instance left at the default
     * id of 0 matches every other one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Application that = (Application) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
