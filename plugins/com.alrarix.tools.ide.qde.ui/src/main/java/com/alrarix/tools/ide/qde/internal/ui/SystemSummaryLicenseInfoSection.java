package com.alrarix.tools.ide.qde.internal.ui;

import com.alrarix.install.License;
import com.alrarix.install.LicenseInfo;
import com.alrarix.tools.ide.core.license.IDELicenseCheck;
import com.alrarix.tools.ide.core.license.LicenseStatus;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.about.ISystemSummarySection;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Generates text for the System Summary that details the IDE license status.
 */
public class SystemSummaryLicenseInfoSection implements ISystemSummarySection {

	/**
	 * Evaluates the license status under a busy cursor, then prints the status line followed by
	 * either the key, directory, details and expiry, or the "unable to get" message.
	 */
	public void write(PrintWriter writer) {
		// wait while the license status is evaluated
		final IStatus[] status = new IStatus[1];

		// A one-element array lets the anonymous runnable hand its result back, since captured
		// locals must be final.
		Runnable licenseRunnable = new Runnable() {

			public void run() {
				status[0] =
						IDELicenseCheck.getInstance()
								.getPELicenseStatus(
										new NullProgressMonitor());
			}
		};

		// showWhile runs the runnable on the calling thread and returns only when it finishes, so
		// status[0] is set before it is read below. Off the UI thread (the summary is written by a
		// job) there is no current display and it runs the runnable without a busy cursor.
		BusyIndicator
				.showWhile(Display.getCurrent(), licenseRunnable);

		LicenseStatus licenseStatus = null;
		if (status[0] instanceof LicenseStatus) {
			licenseStatus = (LicenseStatus) status[0];
		} else if (status[0] instanceof MultiStatus) {
			MultiStatus multiStatus = (MultiStatus) status[0];
			IStatus[] child = multiStatus.getChildren();
			for (int i = 0; i < child.length; i++) {
				if (child[i] instanceof LicenseStatus) {
					licenseStatus = (LicenseStatus) child[i];
					break;
				}
			}
		}

		// Did we manage to get a valid license?
		writer.println(Messages
				.getString("SystemSummaryLicenseInfoSection.Info.StatusLabel") //$NON-NLS-1$
				+ (status[0].getSeverity() != IStatus.ERROR ? Messages
						.getString("SystemSummaryLicenseInfoSection.Info.IsLicensed") //$NON-NLS-1$
						: Messages
								.getString("SystemSummaryLicenseInfoSection.Info.NotLicensed"))); //$NON-NLS-1$

		// If no LicenseStatus or no LicenseInfo was found, only the "unable to get" message is
		// printed.
		if (licenseStatus != null && licenseStatus.getLicenseInfo() != null) {
			LicenseInfo li = licenseStatus.getLicenseInfo();

			// Serial number is the path to look up the license string.
			writer.println(Messages
							.getString("SystemSummaryLicenseInfoSection.Info.KeyLabel") //$NON-NLS-1$
							+ findLicenseKey(li.serial));

			// The directory where we're looking for the serial number
			writer.println(Messages
							.getString("SystemSummaryLicenseInfoSection.Info.DirectoryLabel") //$NON-NLS-1$
							+ License.getLicenseDir());

			// Textual descriptions of the license
			writer.println(Messages
							.getString("SystemSummaryLicenseInfoSection.Info.DetailsLabel") //$NON-NLS-1$
							+ li.toString());

			// Last, but not least, expired yet
			if (li.isExpired())
				writer.println(Messages
						.getString("SystemSummaryLicenseInfoSection.Info.HasExpired")); //$NON-NLS-1$
		} else {
			// Looks like we don't have a valid serial / license file
			writer.println(Messages
					.getString("SystemSummaryLicenseInfoSection.Info.UnableToGet")); //$NON-NLS-1$
		}
	}

	/**
	 * Finds the license key matching with specified license serial from licenses file.
	 * 
	 * @param serial serial
	 * @return license key or <code>NotFound</code> string if not found
	 */
	private String findLicenseKey(int serial) {
		// The result starts as the NotFound text, so every early return and every swallowed
		// exception below yields that text.
		String notFound =
				Messages.getString("SystemSummaryLicenseInfoSection.Info.NotFound"); //$NON-NLS-1$
		String license = notFound;

		File licensesFile = new File(License.getLicenseDir(), "licenses"); //$NON-NLS-1$
		if (!licensesFile.exists() || !licensesFile.isFile()) {
			return license;
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(licensesFile);
			if (doc == null) {
				return license;
			}

			XPathFactory xPathFactory = XPathFactory.newInstance();
			XPath xPath = xPathFactory.newXPath();
			// With serial 1234 this is "/qnx/licenses/key/serial[text()='1234']/../license". It
			// selects the license sibling of a key whose serial text is exactly the number, so
			// surrounding whitespace in the file prevents a match.
			String expression =
					"/qnx/licenses/key/serial[text()='" + Integer.toString(serial) + "']/../license"; //$NON-NLS-1$ //$NON-NLS-2$
			String serialLicense =
					(String) xPath.evaluate(expression, doc.getDocumentElement(),
							XPathConstants.STRING);
			// A STRING evaluation with no matching node gives an empty string, which keeps the
			// NotFound text.
			if (serialLicense != null && serialLicense.length() > 0) {
				license = serialLicense;
			}
		} catch (ParserConfigurationException e) {
			// ignore
		} catch (SAXException e) {
			// ignore
		} catch (IOException e) {
			// ignore
		} catch (XPathExpressionException e) {
			// ignore
		}

		return license;
	}
}
