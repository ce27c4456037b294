/*
 * Builds jars in a temp directory to check two classes. JarManifestReader reads a jar's manifest
 * and writes a replaced one on extraction. CachingUrlClassLoader hands out one loader per jar path
 * and loads classes from it.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarLoadingTest {
    @TempDir
    Path dir;

    @Test
    void jarManifestIsReadAndReplacedOnExtraction() throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Main-Class", "p.Main");
        Path jar = dir.resolve("m.jar");
        // JarOutputStream writes the given manifest as the jar's first entry, so entry 0 below is
        // the manifest.
        new JarOutputStream(Files.newOutputStream(jar), mf).close();
        JarManifestReader r = new JarManifestReader(jar.toString(), dir.resolve("out").toString());
        r.readManifest();
        assertTrue(r.getManifestContent().contains("Main-Class: p.Main"), r.getManifestContent());
        r.setManifestContent("Manifest-Version: 1.0\r\n");
        // Extracting entry 0 writes the content set above, not the original, under the output
        // directory.
        r.processEntry(0);
        assertEquals("Manifest-Version: 1.0\r\n", Files.readString(dir.resolve("out/META-INF/MANIFEST.MF")));
    }

    @Test
    void onePathGivesOneLoaderThatLoadsFromTheJar() throws Exception {
        Path src = dir.resolve("p/Hello.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package p; public class Hello {}");
        // The system compiler needs a JDK; it returns 0 on success and puts Hello.class next to
        // its source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.toString()));
        // The directory name holds a space and a '#', both of which must be escaped when the path
        // becomes a URL.
        Path jar = dir.resolve("a #1/h.jar");
        Files.createDirectories(jar.getParent());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("p/Hello.class"));
            out.write(Files.readAllBytes(dir.resolve("p/Hello.class")));
        }
        CachingUrlClassLoader loader = CachingUrlClassLoader.forPath(jar.toString());
        // A second call with the same path returns the cached loader.
        assertSame(loader, CachingUrlClassLoader.forPath(jar.toString()));
        assertEquals(1, loader.getURLs().length);
        // The class's loader is this one, since p.Hello is not on the test class path.
        assertSame(loader, loader.loadClass("p.Hello").getClassLoader());
    }
}
