/*
 * Checks two things about the report model: that copying a report duplicates its contained parts
 * and reads enumeration defaults correctly, and that validation reports one diagnostic code for
 * each broken constraint. The static helpers newReport and attachment build fixtures that
 * BugReportUtilTest also uses.
 */
package com.alrarix.tools.ide.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bugreport.util.BugReportValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BugReportModelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sets summary, description, severity and issue type to non-blank text, so the report passes
	 * validation as asserted at 248; tests then break one field at a time.
	 */
	public static Report newReport() {
		BugReportFactory f = BugReportFactory.eINSTANCE;
		Report report = f.createReport();
		report.setDate(new Date());
		report.setReporter(f.createReporter());
		report.setOs(f.createOS());
		report.setProduct(f.createProduct());
		report.getOs().setName("Linux");
		report.getOs().setArchitecture("x86_64");
		report.getOs().setVersion("6.1");
		report.getProduct().setName("IDE");
		report.getProduct().setVersion("7.0.0");
		report.getProduct().setBuildId("123");
		report.setSummary("Crash");
		report.setDescription("It crashed");
		report.setSeverity("TBD");
		report.setIssueType("Bug");
		return report;
	}

	@Test
	public void copyTakesContainedPartsAndPropertyTypeDefaultsToUser() {
		Report report = newReport();
		Property p = BugReportFactory.eINSTANCE.createProperty();
		report.getProperties().add(p);

		Report copy = EcoreUtil.copy(report);
		// OS is contained by the report, so the copy gets its own OS object rather than a shared
		// reference.
		assertNotSame(report.getOs(), copy.getOs());
		assertEquals("x86_64", copy.getOs().getArchitecture());
		assertEquals("123", copy.getProduct().getBuildId());
		assertEquals(copy, copy.getProperties().get(0).eContainer());
		// The property was added without setType, so this reads the package default.
		assertEquals(PropertyType.USER, p.getType());
		// the package's default literal "2" must read back as the same value
		assertEquals(PropertyType.USER, BugReportPackage.Literals.PROPERTY__TYPE.getDefaultValue());
		assertEquals(PropertyType.ENVIRONMENT, BugReportFactory.eINSTANCE.createFromString(BugReportPackage.Literals.PROPERTY_TYPE, "1"));
	}

	@Test
	public void validatorReportsEachBrokenConstraint() throws Exception {
		Report report = newReport();
		assertEquals(Diagnostic.OK, Diagnostician.INSTANCE.validate(report).getSeverity());

		// A lone space still counts as blank, so summary fails just as the empty severity does.
		report.setSummary(" ");
		report.setSeverity("");
		File log = tmp.newFile("ide.log");
		// These two attachments share both source and target, so each reports isUnique and
		// notRepeated against the other.
		report.getAttachments().add(attachment(log.getPath(), "log.txt"));
		report.getAttachments().add(attachment(log.getPath(), "log.txt"));
		// The path is absolute and the file is never created, so sourceExists checks it directly
		// and fails.
		report.getAttachments().add(attachment(new File(tmp.getRoot(), "missing").getPath(), null));

		List<Integer> codes = new ArrayList<Integer>();
		// Diagnostician passes a diagnostic chain, so the validator keeps checking after the first
		// failure and every broken constraint appears among the children.
		for (Diagnostic d : Diagnostician.INSTANCE.validate(report).getChildren()) {
			codes.add(d.getCode());
		}
		assertTrue(codes.toString(), codes.contains(BugReportValidator.REPORT__VALID_SUMMARY));
		assertTrue(codes.toString(), codes.contains(BugReportValidator.REPORT__VALID_SEVERITY));
		assertTrue(codes.toString(), codes.contains(BugReportValidator.ATTACHMENT__IS_UNIQUE));
		assertTrue(codes.toString(), codes.contains(BugReportValidator.ATTACHMENT__NOT_REPEATED));
		assertTrue(codes.toString(), codes.contains(BugReportValidator.ATTACHMENT__SOURCE_EXISTS));
		// Description was left valid, so its code must not appear.
		assertTrue(codes.toString(), !codes.contains(BugReportValidator.REPORT__VALID_DESCRIPTION));
	}

	/**
	 * Target may be null, as in the missing-file attachment above.
	 */
	public static Attachment attachment(String source, String target) {
		Attachment a = BugReportFactory.eINSTANCE.createAttachment();
		a.setSourcePath(source);
		a.setTargetPath(target);
		return a;
	}
}
