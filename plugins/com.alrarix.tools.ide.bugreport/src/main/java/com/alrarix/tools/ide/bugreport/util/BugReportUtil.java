/*
 * Builds, renders and packages IDE bug reports, and decides whether reports are offered when
 * errors occur. createReport makes a Report with empty reporter, OS and product parts, then fills
 * them through the active adapter or through initReport, which gathers system data, log
 * attachments and filtered system and environment properties. reportToString renders a report as
 * sectioned text in a chosen feature order, using propertiesToString, which sorts the properties
 * in place and groups them by type. zipReport copies the report, writes each attachment into the
 * archive, points the copy's source paths at the archive entries, and then saves the copy as XML
 * inside the same archive. The report-on-error mode is kept in instance-scope preferences under
 * PREF_QNAME; getReportOnError combines the stored value, the active adapter's capabilities and a
 * one-time forced NEVER, and isGenReportEnabled also checks a runtime flag.
 */
package com.alrarix.tools.ide.bugreport.util;

import com.alrarix.tools.ide.bugreport.Attachment;
import com.alrarix.tools.ide.bugreport.BugReportFactory;
import com.alrarix.tools.ide.bugreport.BugReportPackage;
import com.alrarix.tools.ide.bugreport.OS;
import com.alrarix.tools.ide.bugreport.Product;
import com.alrarix.tools.ide.bugreport.Property;
import com.alrarix.tools.ide.bugreport.PropertyType;
import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter;
import com.alrarix.tools.ide.bugreport.converters.OSConverter;
import com.alrarix.tools.ide.bugreport.converters.ProductConverter;
import com.alrarix.tools.ide.bugreport.converters.ReporterConverter;
import com.alrarix.tools.ide.bugreport.internal.adapters.BugReportAdapterRegistry;
import com.alrarix.tools.ide.utils.EnvironmentReader;
import com.alrarix.tools.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;

public class BugReportUtil {

	/**
	 * Preference key holding the ReportOnError constant name; setReportOnError writes it,
	 * getReportOnError reads it, and forceReportOnError_NEVER removes it once.
	 */
	private static final String PREF_REPORT_STATE = "bugreport.state"; //$NON-NLS-1$
	public static final String PREF_QNAME = "com.alrarix.tools.ide.bugreport.ui"; //$NON-NLS-1$
	/**
	 * Shared formatter for report dates: year-month-day, 24-hour time and a numeric zone offset
	 * such as +0100.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z"); //$NON-NLS-1$
	public static final String ANONYMOUS_EMAIL = "ide-bug@vendor.example"; //$NON-NLS-1$
	
	public static final String BUGREPORT_PREFERENCE_PROPERTY = "bugreport.activeAdapterId";	//$NON-NLS-1$	
	static public final String BUGREPORT_BBT_JIRA_ADAPTER = "com.alrarix.tools.ide.bbt.ui.report.JiraAdapter";	//$NON-NLS-1$	
	static public final String BUGREPORT_BBT_PRIZILLA_ADAPTER = "com.alrarix.tools.ide.bbt.ui.report.PRZillaAdapter";	//$NON-NLS-1$	
	static public final String BUGREPORT_ZIP_ADAPTER = "com.alrarix.tools.ide.bugreport.adapter.zip";
	/**
	 * addProperties drops any property whose lower-cased key contains one of these substrings, so
	 * a key like DB_PASSWORD_FILE is never copied into a report.
	 */
	public static final String[] BUGREPORT_FILTER_STRINGS = {"password"};
	
	// can be toggled on/off during runtime
	private static boolean enabled = true;
	
	/**
	 * True only when the runtime flag is on and the resolved preference is not NEVER; because this
	 * calls getReportOnError, the first call can also set the one-time forced-disable flag.
	 */
	static public boolean isGenReportEnabled(){
		if (enabled && getReportOnError() != ReportOnError.NEVER) return true;
		return false;
	}
	
	static public void setGenReportEnabled(boolean on){
		enabled = on;
	}

	/**
	 * Prints all the properties, grouped by type, to a single string.
	 * @param properties property list
	 * @return string, or null if the list is empty
	 */
	public static final String propertiesToString(EList<Property> properties) {
		// Callers must handle null here; reportToString checks the size first and so never appends
		// null.
		if (properties.size() == 0) { return null; }

		// Sorting rewrites the caller's list, which puts each type's properties next to each
		// other, so exactly one header is written per type.
		sortProperties(properties);
		PropertyType currentType = null;
		StringBuilder sb = new StringBuilder();

		for (Property property : properties) {
			if (currentType != property.getType()) {
				currentType = property.getType();

				// A blank line separates one type's group from the previous group.
				if (sb.length() > 0) {
					sb.append("\n");
				}

				sb.append(NLS.bind("{0} Properties:\n", currentType.getName()));
			}

			sb.append(NLS.bind("{0} = {1}\n", property.getName(), property.getValue())); //$NON-NLS-1$
		}

		return sb.toString();
	}

	/**
	 * Converts the given report to a text format.
	 *
	 * @param report
	 * @return string converted report
	 */
	public static final String reportToString(Report report) {

		// date, summary, os, product, reporter, description, error,
		// attachments, properties, severity, issue type
		return reportToString(report,
				new int[] { 0, 1, 6, 7, 5, 2, 3, 4, 8, 9, 10 });

	}

	/**
	 * Converts the given report to a text format, writing the features in the given order.
	 *
	 * @param report
	 * @param order feature ids
	 * @return string converted report
	 */
	public static final String reportToString(Report report, int[] order) {
		StringBuilder sb = new StringBuilder();

		// Ids outside 0 to 10 add no text, but the line-ending step below still runs for them.
		for (int featureId : order) {
			switch (featureId) {
			case 0: // date
				sb.append("Date: ");
				sb.append(DATE_FORMAT.format(report.getDate()));
				break;
			case 1: // summary
				sb.append("Summary: ");
				sb.append(report.getSummary());
				break;
			case 2: // description
				if (StringUtil.isBlank(report.getDescription()) == false) {
					sb.append("Description:\n");
					
					// strip a leading "Description" header if present
					Matcher matcher = Pattern.compile("^(?:description\\:?\\s*)?(.*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL).matcher(report.getDescription().trim()); //$NON-NLS-1$
					// The prefix group is optional and DOTALL lets the rest match everything, so
					// find always succeeds; for example "Description: Crash on save" yields "Crash
					// on save", and text with no header is kept whole.
					if (matcher.find()) {
						sb.append(matcher.group(1));
					}
				}
				break;
			case 3: // error
				if (StringUtil.isBlank(report.getError()) == false) {
					sb.append("Error:\n");
					sb.append(report.getError());
				}
				break;
			case 4: // attachments
				sb.append("Attachments: ");
				// The count line is followed by one line per attachment in the form "source
				// (target) - description"; the description part is left out when it is null or
				// empty.
				sb.append(report.getAttachments().size());
				sb.append("\n");

				for (Attachment attachment : report.getAttachments()) {
					sb.append(attachment.getSourcePath());
					sb.append(" (");
					sb.append(attachment.getEffectiveTargetPath());
					sb.append(")");
					if (attachment.getDescription() != null && attachment.getDescription().length() > 0) {
						sb.append(" - ");
						sb.append(attachment.getDescription());
					}
					sb.append("\n");
				}
				break;
			case 5: // reporter
				sb.append("Reporter: ");
				ReporterConverter reporterConverter = new ReporterConverter();
				// Reporter, OS and product are objects, so each is turned into text by its
				// converter rather than by toString.
				sb.append(reporterConverter.convert(report.getReporter()));
				break;
			case 6: // os
				sb.append("Operating System: ");
				OSConverter osConverter = new OSConverter();
				sb.append(osConverter.convert(report.getOs()));
				break;
			case 7: // product
				sb.append("Product: ");
				ProductConverter prodConverter = new ProductConverter();
				sb.append(prodConverter.convert(report.getProduct()));
				break;
			case 8: // properties
				if (report.getProperties().size() > 0) {
					sb.append(propertiesToString(report.getProperties()));
				}
				break;
			case 9: // severity
				sb.append("Severity: ");
				sb.append(report.getSeverity());
				break;
			case 10: // issue type
				sb.append("Issue Type: ");
				sb.append(report.getIssueType());
				break;
			}

			// Each section must end in exactly one blank line: no trailing newline gets two, a
			// single newline gets one more, and two newlines get nothing. This also means a
			// skipped section (blank description or error) adds no extra space, because the
			// previous section already ends in two newlines.
			if (sb.charAt(sb.length() - 1) != '\n') {
				sb.append("\n\n");
			} else if (sb.charAt(sb.length() - 2) != '\n') {
				sb.append("\n");
			}
		}

		return sb.toString();
	}

	public static final void setReportOnError(ReportOnError reportOnError) {
		// Stores the enum constant name, which getReportOnError parses back with valueOf.
		IEclipsePreferences prefs = InstanceScope.INSTANCE
				.getNode(PREF_QNAME);

		prefs.put(PREF_REPORT_STATE, reportOnError.toString());

		// A failed flush is ignored, so the value may live only in memory until a later flush
		// succeeds.
		try {
			prefs.flush();
		} catch (BackingStoreException exception) {
		}
	}

	// forces NEVER once and records that it has done so
	private static final ReportOnError forceReportOnError_NEVER(ReportOnError reportOnError) {
		IEclipsePreferences prefs = InstanceScope.INSTANCE
				.getNode(PREF_QNAME);

		// The flag is set once in the instance scope. The first call returns NEVER and clears any
		// stored mode; after that the input passes through unchanged, so a mode saved later with
		// setReportOnError is honoured.
		if (!prefs.getBoolean("bugreport.forceDisabled",false)) {
			reportOnError = ReportOnError.NEVER;
			
			prefs.remove(PREF_REPORT_STATE);	// in case user had prior value

			prefs.putBoolean("bugreport.forceDisabled", true);			

			try {
				prefs.flush();
			} catch (BackingStoreException exception) {
			}
		}
		
		return reportOnError;
	}

	public static final ReportOnError getReportOnError() {
		// PROMPT survives only when a stored value exists but is not a valid constant name,
		// because valueOf then throws and the default stays.
		ReportOnError reportOnError = ReportOnError.PROMPT;

		IEclipsePreferences prefs = InstanceScope.INSTANCE
				.getNode(PREF_QNAME);

		String value = prefs.get(PREF_REPORT_STATE, null);

		if (value != null && value.length() != 0) {
			try {
				reportOnError = ReportOnError.valueOf(value);
			} catch (Exception e) {			
			}
		} else {
			// A missing or empty stored value means NEVER, so reporting is off until a mode is
			// saved.
			reportOnError = ReportOnError.NEVER;
		}
		
		
		IBugReportAdapter.Descriptor activeAdapter = BugReportAdapterRegistry
		.getInstance().getActiveAdapterDescriptor();

		if (activeAdapter != null) {
			IBugReportAdapter adapter = activeAdapter.getAdapter();
			// If the active adapter cannot provide the stored mode, the result drops to NEVER; for
			// example, a stored PROMPT becomes NEVER for an adapter that does not provide PROMPT.
			if (!adapter.provides(reportOnError)) {
				reportOnError = ReportOnError.NEVER;	
			}
		}

		// This runs last, so on the very first resolution it overrides both the stored value and
		// the adapter check.
		reportOnError = forceReportOnError_NEVER(reportOnError);

		return reportOnError;
	}

	/**
	 * Sorts the property list
	 * @param properties property list
	 */
	public static void sortProperties(final EList<Property> properties) {
		// The list is sorted as a copy and then written back with clear and addAll, so the
		// caller's EList ends up in the new order.
		ArrayList<Property> sortedList = new ArrayList<Property>(properties);

		Collections.sort(sortedList, new Comparator<Property>() {
			@Override
			public int compare(Property p1, Property p2) {
				// Properties of different types are ordered by the type's numeric value,
				// ascending; properties of the same type are ordered by name, case-sensitively.
				if (p1.getType() != p2.getType()) {
					return p1.getType().getValue() > p2.getType().getValue() ? 1
							: -1;
				} else {
					return p1.getName().compareTo(p2.getName());
				}
			}
		});

		properties.clear();
		properties.addAll(sortedList);
	}

	/**
	 * Creates the initial model for the report form with basic info about the
	 * system, product, attachment...
	 * @return default report
	 */
	public static Report createReport() {
		BugReportFactory bugReportFactory = BugReportPackage.eINSTANCE
		.getBugReportFactory();

		Report report = bugReportFactory.createReport();

		report.setDate(new Date());
		// Reporter, OS and product must exist before initialisation, because initReport writes
		// into getOs and getProduct without checking for null.
		report.setReporter(bugReportFactory.createReporter());
		report.setOs(bugReportFactory.createOS());
		report.setProduct(bugReportFactory.createProduct());

    	IBugReportAdapter.Descriptor activeAdapter = BugReportAdapterRegistry
		.getInstance().getActiveAdapterDescriptor();

    	// An active adapter takes over all default filling; initReport is used only when no
    	// adapter is active.
    	if (activeAdapter != null) {
	    	IBugReportAdapter adapter = activeAdapter.getAdapter();
	    	adapter.initReport(report);
    	} else {
    		initReport(report);
    	}

		return report;
	}

	/**
	 * Initialize default values for pre-filled fields.
	 *
	 * @param report
	 *            internal model
	 */
	public static void initReport(Report report) {
		BugReportFactory bugReportFactory = BugReportPackage.eINSTANCE
		.getBugReportFactory();

		report.setDate(new Date());
		// Resets the date and empties the description, so calling this on an existing report
		// discards its description.
		report.setDescription("");

		// OS information
		OS os = report.getOs();
		os.setName(System.getProperty("os.name"));
		os.setVersion(System.getProperty("os.version"));
		os.setArchitecture(System.getProperty("os.arch"));

		// Product information
		Product product = report.getProduct();
		// The product name comes from the running platform product, and the version comes from the
		// bundle that defines that product.
		product.setName(Platform.getProduct().getName());

		String buildId = System.getProperty("eclipse.buildId");
		// When the eclipse.buildId system property is missing, an empty string is stored instead
		// of null.
		product.setBuildId(buildId != null ? buildId : "");

		product.setVersion(Platform.getProduct().getDefiningBundle()
				.getVersion().toString());

		// add attachments
		Attachment attachment = bugReportFactory.createAttachment();
		attachment.setDescription("Workspace log file");
		// Points at the .log file under the workspace's .metadata folder; its existence is not
		// checked here, unlike the buildid file below.
		attachment.setSourcePath(ResourcesPlugin.getWorkspace().getRoot()
				.getLocation().append("/.metadata/.log").toOSString());
		attachment.setTargetPath("workspace.log");
		report.getAttachments().add(attachment);

		// Add the buildid file if present
		File buildidFile = new File(Platform.getInstallLocation().getURL()
				.getPath(), ".buildid"); //$NON-NLS-1$
		if (buildidFile.exists()) {
			Attachment buildidAtt = bugReportFactory.createAttachment();
			buildidAtt.setDescription("buildid file"); //$NON-NLS-1$
			buildidAtt.setSourcePath(buildidFile.getAbsolutePath());
			buildidAtt.setTargetPath("buildid.txt"); //$NON-NLS-1$

			report.getAttachments().add(buildidAtt);
		}

		// Add system and environment properties
		addProperties(report, System.getProperties(), PropertyType.SYSTEM);
		addProperties(report, EnvironmentReader.getEnvironment(),
				PropertyType.ENVIRONMENT);

		// Both property sources are added first and then sorted together, so SYSTEM and
		// ENVIRONMENT groups come out ordered by type value and then by name.
		sortProperties(report.getProperties());
	}

	private static void addProperties(Report report, Properties properties,
			PropertyType type) {
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			Property prop = BugReportFactory.eINSTANCE.createProperty();
			
			String keyName = entry.getKey().toString();
			// The key is lower-cased before matching, so a filter entry only works when it is
			// written in lower case.
			if (keyName == null || containStrings(BUGREPORT_FILTER_STRINGS, keyName.toLowerCase())) {
				// filter secure content
				continue;
			}
			
			prop.setName(entry.getKey().toString());
			prop.setValue(entry.getValue().toString());
			prop.setType(type);
			report.getProperties().add(prop);
		}
	}

	/**
	 * Zip report
	 *
	 * @param report
	 * @param zipFile
	 * @param reportFileName
	 *            may be null
	 * @param monitor
	 * @throws IOException
	 */
	public static void zipReport(Report report, File zipFile,
			String reportFileName, IProgressMonitor monitor) throws IOException {
		// The total work is one unit per attachment plus one for the saved report file.
		monitor.beginTask("Zipping Bug Report", report.getAttachments().size() + 1);
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(
				zipFile));
		File tempReportFile = null;

		try {
			ResourceSet resourceSet = new ResourceSetImpl();

			tempReportFile = File.createTempFile("report_", ".bugreport");
			tempReportFile.deleteOnExit();
			URI fileURI = URI.createFileURI(tempReportFile.getAbsolutePath());
			// Working on a copy lets the loop rewrite source paths and the date without changing
			// the caller's report.
			Report reportCopy = EcoreUtil.copy(report);
			reportCopy.setDate(new Date());

			// create the resource
			Resource resource = resourceSet.createResource(fileURI);
			resource.getContents().add(reportCopy);

			for (Attachment attachment : reportCopy.getAttachments()) {
				monitor.subTask(NLS.bind("Zip attachment {0}", attachment.getSourcePath()));

				File toZip = new File(attachment.getSourcePath());

				// A directory is walked recursively with its parent as the base, so its own name
				// stays in every entry path.
				if (toZip.isDirectory()) {
					zipDirectory(zipOut, toZip,
							attachment.getEffectiveTargetPath(),
							toZip.getParentFile());
				} else {
					zipFile(zipOut, toZip, attachment
							.getEffectiveTargetPath());
				}

				monitor.worked(1);
				// After an attachment is zipped, its source path in the copy is set to its
				// in-archive path, so the saved report refers to entries inside the zip.
				attachment.setSourcePath(attachment.getEffectiveTargetPath());
			}

			monitor.subTask("Zip report");

			// save the contents of the resource to the file system
			Map<Object, Object> options = new HashMap<Object, Object>();

			// Forces encoding to UTF-8 when saving XML
			options.put("ENCODING", "UTF-8");

			// The copy is saved only after the loop, so it records the rewritten paths; the
			// ENCODING option makes the XML output UTF-8.
			resource.save(options);

			// Without a given name, the entry is named from the copy's date, in the form
			// report_yyyyMMdd-HHmmss.bugreport.
			String reportName = reportFileName != null ? reportFileName
					: "report_"
							+ new SimpleDateFormat("yyyyMMdd-HHmmss")
									.format(reportCopy.getDate())
							+ ".bugreport";

			zipFile(zipOut, tempReportFile, reportName);

			monitor.worked(1);
		} finally {
			monitor.done();
			zipOut.close();

			if (tempReportFile != null) {
				tempReportFile.delete();
			}
		}
	}

	private static void zipDirectory(ZipOutputStream zipOut, File toZip,
			String basePath, File directory) throws IOException {
		// The recursion passes the same basePath and directory down, so each entry path is built
		// from the top directory; for example, with directory /w, basePath dump and file
		// /w/logs/x.txt, the entry is dump/logs/x.txt.
		for (File file : toZip.listFiles()) {
			if (file.isDirectory()) {
				zipDirectory(zipOut, file, basePath, directory);
			} else {
				zipFile(zipOut, file, new Path(basePath).append(
					file.getAbsolutePath().replaceFirst(
					Pattern.quote(directory.getAbsolutePath()), "")).toString());
			}
		}
	}

	private static void zipFile(ZipOutputStream zipOut, File toZip,
			String path) throws IOException {
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(toZip);
			// The entry is opened only after the input stream opens, so a missing file throws
			// before any entry is added.
			zipOut.putNextEntry(new ZipEntry(path));

			byte[] buffer = new byte[4096];
			int bytesRead = fis.read(buffer);

			// Copies in 4096-byte chunks until read returns -1 at end of file.
			while (bytesRead > 0) {
				zipOut.write(buffer, 0, bytesRead);
				bytesRead = fis.read(buffer);
			}

			zipOut.closeEntry();
			fis.close();
		} finally {
			if (fis != null) {
				fis.close();			
			}
		}
	}
	
	/**
	 * Renames the fatal error logs the virtual machine writes to the working directory
	 * (hs_err_pid&lt;pid&gt;.log) once a report has been sent, so they are not reported again.
	 */
	public static void renameFatalErrorLogs() {
		// listFiles returns null when user.dir is not a readable directory, and the method then
		// does nothing.
		File[] files = new File(System.getProperty("user.dir")).listFiles(); //$NON-NLS-1$
		if (files == null) return;
		for (File file : files) {
			// Matches names such as hs_err_pid1234.log; the renamed file ends in .reported, so it
			// no longer matches and is not renamed again. The result of renameTo is not checked.
			if (file.isFile() && file.getName().matches("hs_err_pid\\d+\\.log")) { //$NON-NLS-1$
				file.renameTo(new File(file.getParentFile(), file.getName() + ".reported")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Matches substrings case-sensitively and skips null filter entries; a null input counts as no
	 * match.
	 */
	private static boolean containStrings(String strings[], String substr) {
		if (substr == null) return false;
		for (String str: strings) {
			if (str != null && substr.contains(str)) {
				return true;
			}
		}
		return false;
	}
}
