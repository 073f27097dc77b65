/*
 * Exercises both forms of ReflectionsHelper.getClassTypesWithAnnotation. With one annotation it
 * returns a set of classes; with a list of annotations it returns a map from each annotation to
 * its classes. The first test passes a package statement with '.*'. The second passes two plain
 * packages and expects entities from both, so one package's results must not replace the other's.
 */
package com.brivelio.ta.reflections;

import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.enums.bo.ODomainSubset;
import com.brivelio.ta.security.bo.OSUser;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Finds the entity classes of package statements, with and without the '.*' wildcard.
 */
public class ReflectionsHelperTest {

	@Test
	public void a_wildcard_statement_scans_its_package() {
		Set<Class<?>> found = ReflectionsHelper.getClassTypesWithAnnotation(
				Collections.singleton("com.brivelio.ta.security.bo.*"), null, null, Entity.class);
		// The found set is the assertion message, so a failure shows what was found instead.
		Assert.assertTrue(found.contains(OSUser.class), found.toString());
	}

	@Test
	public void the_classes_of_every_package_are_kept() {
		// LinkedHashSet fixes the order in which the two packages are given, so a failure repeats
		// the same way.
		Set<String> packages = new LinkedHashSet<String>(Arrays.asList("com.brivelio.ta.security.bo", "com.brivelio.ta.enums.bo"));
		Set<Class<?>> found = ReflectionsHelper.getClassTypesWithAnnotation(packages, null, null,
				Collections.<Class<? extends Annotation>>singletonList(Entity.class)).get(Entity.class);
		Assert.assertTrue(found.contains(OSUser.class), found.toString());
		Assert.assertTrue(found.contains(ODomainSubset.class), found.toString());
	}
}
