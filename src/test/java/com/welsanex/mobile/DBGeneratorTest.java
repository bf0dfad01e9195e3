/*
 * Runs the DAO generator into src-gen and checks that each listed generated source has the same
 * text as the copy kept under src/main/java. A generator change that is not regenerated into the
 * kept sources fails here.
 */
package com.welsanex.mobile;

import static org.junit.Assert.assertEquals;

import com.welsanex.mobile.generator.DBGenerator;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DBGeneratorTest {

    @Test
    public void theGeneratorWritesTheCommittedDaoClasses() throws Exception {
        // mkdirs makes the output folder, including its parents, and does nothing if it already
        // exists.
        new File("src-gen").mkdirs();
        DBGenerator.main(new String[0]);

        for (String name : new String[] {"Page", "PageDao", "Media", "MediaDao", "DaoMaster"}) {
            String path = "com/welsanex/mobile/dao/" + name + ".java";
            assertEquals(name, new String(Files.readAllBytes(Paths.get("src/main/java", path)), "UTF-8"),
                    new String(Files.readAllBytes(Paths.get("src-gen", path)), "UTF-8"));
        }
    }
}
