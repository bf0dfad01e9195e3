/*
 * Serializable pairing of a category name with the Crawler that pages through its results; it
 * prints as its name.
 */
package com.welsanex.mobile.objects.crawler;

import com.welsanex.mobile.crawler.Crawler;

import java.io.Serializable;

public class Category implements Serializable {

    private final String name;
    private final Crawler crawler;

    public Category(String name, Crawler crawler) {
        this.name = name;
        this.crawler = crawler;
    }

    public String getName() {
        return name;
    }

    public Crawler getCrawler() {
        return crawler;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Equality and hash use only the name, so two categories with the same name but different
     * crawlers are equal. A null name equals only another null name and hashes to 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category category = (Category) o;

        if (name != null ? !name.equals(category.name) : category.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
