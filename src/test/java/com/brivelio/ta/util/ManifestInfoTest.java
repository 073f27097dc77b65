package com.brivelio.ta.util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ManifestInfoTest {

	@Test
	public void reads_the_manifest_of_the_jar_that_holds_a_class() {
		// commons-lang3 3.17.0, a jar on the test class path
		Assert.assertEquals(ManifestInfo.getImplementationVersion("org.apache.commons.lang3.StringUtils"), "3.17.0");
		// a class in a folder, and one that is not on the class path
		Assert.assertEquals(ManifestInfo.getImplementationVersion(ManifestInfoTest.class.getName()), "Unknown");
		// A class that cannot be found gives "Unknown" rather than an error.
		Assert.assertEquals(ManifestInfo.getImplementationVendor("no.such.Clazz"), "Unknown");
	}

	@Test
	public void reads_the_manifest_of_a_jar_in_a_folder_with_a_space() throws Exception {
		// The space becomes %20 in the jar's URL, which must still lead to the jar.
		File jar = new File(Files.createTempDirectory("manifest info").toFile(), "m.jar");
		jar.getParentFile().deleteOnExit(); // runs after the jar's, as deleteOnExit works in reverse order
		jar.deleteOnExit();
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "4.5");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
			// An empty p/Marker.class; only the manifest of its jar is read.
			out.putNextEntry(new ZipEntry("p/Marker.class"));
		}
		// ManifestInfo looks the class up through its own loader, so a copy of it is loaded
		// beside the jar.
		URL classes = ManifestInfo.class.getProtectionDomain().getCodeSource().getLocation();
		// Child-first only for ManifestInfo: this loader defines it, and everything else comes
		// from the parent.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {classes, jar.toURI().toURL()},
				ManifestInfo.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// findClass defines ManifestInfo here, so its lookup of p.Marker reaches the
				// temporary jar.
				return name.equals(ManifestInfo.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
			}
		}) {
			// Called by reflection, as this ManifestInfo is a different class from the one
			// compiled against.
			Object version = loader.loadClass(ManifestInfo.class.getName())
					.getMethod("getImplementationVersion", String.class).invoke(null, "p.Marker");
			// 4.5 can only come from the manifest written above.
			Assert.assertEquals(version, "4.5");
		}
	}
}
