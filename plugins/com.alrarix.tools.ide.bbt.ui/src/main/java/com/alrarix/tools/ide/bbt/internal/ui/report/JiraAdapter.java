/*
 * Submits bug reports to an issue tracker as one multipart HTTP POST. The reporter email is kept
 * in the plugin preference store and mirrored in the static prefEmail, which initReport, send and
 * the Configuration page all share: initReport seeds the report from it, send saves whatever email
 * the report carries, and Configuration edits it directly. send zips the report into a temporary
 * file, posts it with fixed form fields and treats only status 200 as success; once the client is
 * set up, it removes the zip and shuts the client down however the post ends.
 */
package com.alrarix.tools.ide.bbt.internal.ui.report;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.adapters.AbstractBugReportAdapter;
import com.alrarix.tools.ide.bugreport.ui.adapters.AbstractAdapterConfiguration;
import com.alrarix.tools.ide.bugreport.util.BugReportUtil;
import com.alrarix.tools.ide.bugreport.util.ReportOnError;
import com.alrarix.tools.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class JiraAdapter extends AbstractBugReportAdapter {

	private static final String PREF_EMAIL = "bugreport.jira.email"; // $NON-NLS-1$

	private static final String JIRA_PROPERTY = "bugreport.jira"; // $NON-NLS-1$

	private static final String EMPTY_STRING = "";
	private static final String JIRA_BASE_URL = "https://tracker.example/jira";
	private static final String JIRA_SUBMIT_URL = "https://tracker.example/jira/secure/SubmitRimIssue.jspa";
	private static final String JIRA_BROWSE_URL = "https://tracker.example/jira/browse/";
	/**
	 * Cache of the stored email; setPrefEmail compares against it to skip writing an unchanged
	 * value.
	 */
	private static String prefEmail;

	public JiraAdapter() {
	}

	@Override
	public boolean provides(ReportOnError onError) {
		return true;
	}

	@Override
	public void initReport(Report report) {
		super.initReport(report);
		prefEmail = getPrefEmail();
		// A missing preference becomes an empty string so the reporter email starts non-null.
		if (prefEmail == null) {
			prefEmail = EMPTY_STRING;
		}
		report.getReporter().setEmail(prefEmail);
		report.setIssueType("none");
		report.setSeverity("TBD");
	}

	private String getJiraServerUrl() {
		String jiraUrl = System.getProperty(JIRA_PROPERTY);
		// The system property overrides the built-in submit address when set to non-blank text.
		if (StringUtil.isBlank(jiraUrl)) {
			jiraUrl = JIRA_SUBMIT_URL;
		}
		return jiraUrl;
	}

	private void initHttpClient(HttpClient httpClient) throws NoSuchAlgorithmException, KeyManagementException {
		// Connect timeout of 10 * 1000 milliseconds, that is ten seconds.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10 * 1000);

		// Default trust managers and hostname checking
		SSLContext sc = SSLContext.getInstance("SSL");
		// Null key and trust managers make the JSSE context use its default ones; the factory is
		// then registered for https on port 443 of this client only.
		sc.init(null, null, new SecureRandom());
		SSLSocketFactory sslSocketFactory = new SSLSocketFactory(sc, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		Scheme sch = new Scheme("https", 443, sslSocketFactory);
		httpClient.getConnectionManager().getSchemeRegistry().register(sch);
	}

	public void send(Report report, IProgressMonitor monitor) throws IOException {
		monitor.beginTask("Sending report to Research In Motion", IProgressMonitor.UNKNOWN);			
		DefaultHttpClient httpClient = new DefaultHttpClient();		
		try {
			// Setup failures are wrapped so callers only deal with IOException.
			initHttpClient(httpClient);
		} catch (Exception e) {
			throw new IOException(e);
		}
		BasicHttpContext context = new BasicHttpContext();
		File reportZip = null;
		try {
			HttpPost httpPost = new HttpPost(getJiraServerUrl());
			// With Expect: 100-continue off, the body is sent without first waiting for the
			// server's interim response.
			httpPost.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			MultipartEntity entity = new MultipartEntity();
			httpPost.setEntity(entity);
			String email = report.getReporter().getEmail();
			// The email is saved before the fallback below, so an empty entry is stored as empty
			// rather than as the fallback address.
			setPrefEmail(email);
			if(email.isEmpty()){
				email = "reports@tracker.example";
			}
			entity.addPart("summary", new StringBody(report.getSummary()));
			entity.addPart("projectKey", new StringBody("BBTEN"));
			entity.addPart("description", new StringBody(createDescription(report)));
			entity.addPart("email", new StringBody(email));
			entity.addPart("issueType", new StringBody("Bug"));
			entity.addPart("category", new StringBody("BlackBerry Native SDK"));
			entity.addPart("version", new StringBody("0"));

			// The zip lives only for this call; the finally block deletes it whether or not the
			// post succeeds.
			reportZip = File.createTempFile("report", ".bugreport.zip");
			BugReportUtil.zipReport(report, reportZip, null, new NullProgressMonitor());
			entity.addPart("attachment", new FileBody(reportZip, "report.bugreport.zip", "application/zip", null));

			HttpResponse httpResponse = httpClient.execute(httpPost, context);
			// Any other status, including other 2xx codes, fails with the reason phrase, and fatal
			// error logs are renamed only after a 200.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new IOException(httpResponse.getStatusLine().getReasonPhrase());
			} else {
				BugReportUtil.renameFatalErrorLogs();

				HttpEntity respEntity = httpResponse.getEntity();

				BufferedReader br = new BufferedReader(new InputStreamReader(respEntity.getContent()));
				// The first response line is taken as the issue key and appended to the browse
				// URL, which is logged.
				String issueKey = br.readLine();
				BBTUIPlugin.log(IStatus.INFO, JIRA_BROWSE_URL+issueKey, null);
			}
		} finally {
			if (reportZip != null) {
				reportZip.delete();
			}
			// Each call builds its own client, so shutting its connection manager releases every
			// connection it opened.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	private static String getPrefEmail() {
		return BBTUIPlugin.getDefault().getPreferenceStore().getString(PREF_EMAIL);
	}

	private static void setPrefEmail(String email) {
		// Null is ignored and an unchanged value causes no preference write.
		if (email != null && !email.equals(prefEmail)) {
			IPreferenceStore preferenceStore = BBTUIPlugin.getDefault().getPreferenceStore();
			prefEmail = email;
			preferenceStore.setValue(PREF_EMAIL, email);
		}
	}

	/**
	 * Preference page for the stored email. Its constructor refreshes the shared cache so the
	 * field opens with the current value; performOk saves the trimmed text, and performDefaults
	 * only clears the field, which reaches the store only once OK is pressed.
	 */
	public static class Configuration extends AbstractAdapterConfiguration {

		private Text emailText;
		
		public Configuration() {
			prefEmail = getPrefEmail();
		}
		
		@Override
		protected Control createContents(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));

			final Label lbl1 = new Label(composite, SWT.NONE);
			lbl1.setText("Email:");
			new DefaultToolTip(lbl1).setText("Provide your e-mail if you want to be contacted about the issue.");
			
			emailText = new Text(composite, SWT.BORDER | SWT.SINGLE);
			emailText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			emailText.setText(prefEmail);
			new DefaultToolTip(emailText).setText("Provide your e-mail if you want to be contacted about the issue.");			
			return composite;
		}
		
		@Override
		public boolean performOk() {
			setPrefEmail(emailText.getText().trim());
			return true;
		}

		@Override
		public void performDefaults() {
			emailText.setText(EMPTY_STRING);			
		}
		
	}
}
