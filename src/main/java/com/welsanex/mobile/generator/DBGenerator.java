/*
 * Standalone build-time program that describes the database schema and writes the greenDAO entity
 * and DAO sources into src-gen. main fills one Schema, using the version and package from
 * SystemConstants, through the two table builders and then generates everything at once.
 */
package com.welsanex.mobile.generator;

import com.welsanex.mobile.conf.SystemConstants;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

public class DBGenerator {

    public static void main(String[] args) throws Exception{
        Schema schema = new Schema(SystemConstants.DB_SCHEMA_VERSION, SystemConstants.DB_PACKAGE);

        createPageTable(schema);
        createMediaTable(schema);

        new DaoGenerator().generateAll(schema, "src-gen");
    }

    private static void createPageTable(Schema schema) {
        Entity page = schema.addEntity("Page");
        page.addIdProperty();
        page.addIntProperty("pageNumber");
        // The category column is indexed, so queries that filter pages by category can use the
        // index.
        page.addStringProperty("category").index();
        page.addBooleanProperty("visited");
    }

    private static void createMediaTable(Schema schema) {
        Entity media = schema.addEntity("Media");
        media.addIdProperty();

        // title is the only column declared notNull, so a Media without a title cannot be
        // inserted.
        media.addStringProperty("title").notNull();
        media.addStringProperty("fileLocation");
        media.addStringProperty("mediaUrl");
        media.addDateProperty("creationDate");
        media.addBooleanProperty("favorite");
        media.addStringProperty("mediaType");
    }

}
