/*
 * Sends bug reports to a bug-tracker server over XML-RPC, and provides the preference page that
 * sets the server, login and browser option. send builds a client for the stored URL prefix and
 * logs in first. The login uses the reporter email, stored secure credentials or a session cache,
 * and prompts when those fail. It then creates a bug, zips the report, attaches the zip and may
 * open the bug in a browser. Every call after login gets the last successful login merged in by
 * createStructParam. A custom client, transport factory and transport record each
 * HttpURLConnection so an HTTP status can be read after a failed call. The static credential cache
 * and the Preferences holder, backed by the plugin store and Eclipse secure storage, are shared by
 * the adapter and its Configuration page.
 */
package com.alrarix.tools.ide.bbt.internal.ui.report;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.adapters.AbstractBugReportAdapter;
import com.alrarix.tools.ide.bugreport.ui.adapters.AbstractAdapterConfiguration;
import com.alrarix.tools.ide.bugreport.util.BugReportUtil;
import com.alrarix.tools.ide.bugreport.util.ReportOnError;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.ui.dialogs.CredentialsDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;
import org.apache.xmlrpc.client.XmlRpcTransport;
import org.apache.xmlrpc.client.XmlRpcTransportFactoryImpl;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * <code>PRZillaAdapter</code> allows Bug reports to be sent to PRZilla
 * 
 */
public class PRZillaAdapter extends AbstractBugReportAdapter {

    // Error message for when an attempt is made to log in using bad
    // credentials.
    private static final String UNAUTHORIZED_MSG = "The username or password you entered is not valid.";

    // XMLRPC based urls
    private static final String PRZILLA_PREFIX = "https://przilla.example/bugzilla/"; //$NON-NLS-1$
    private static final String BUGZILLA_PREFIX = "https://bugzilla.example/bugzilla/"; //$NON-NLS-1$
    /**
     * The XML-RPC endpoint is the prefix followed by RCP_SUFFIX, and a bug's page is a prefix,
     * then BUG_SUFFIX, then the numeric id; prefixes keep their trailing slash because they are
     * concatenated directly.
     */
    private static final String RCP_SUFFIX = "xmlrpc.cgi"; //$NON-NLS-1$
    private static final String BUG_SUFFIX = "show_bug.cgi?id="; //$NON-NLS-1$

    /**
     * Counts prompted tries: with stored credentials the silent try runs at attempt 0, so a user
     * gets prompts at attempts 1, 2 and 3, and a failure at 3 rethrows; with no stored pair the
     * loop starts at 1, giving the same three prompts.
     */
    private static final int LOGIN_ATTEMPTS = 3;

    /**
     * Session cache from username to the password that last logged in, shared by every adapter
     * instance; an entry is dropped when that same password is rejected.
     */
    private static final Map<String, String> credentials = new HashMap<String, String>();
    /**
     * Created at class load, so its constructor opens secure storage and reads the plugin
     * preference store before any adapter or Configuration is used.
     */
    private static final Preferences preferences = new Preferences();
    /**
     * The login that last succeeded; the calls after it carry it, whether or not it was saved.
     */
    private String loginUsername;
    /**
     * Both stay null until login succeeds, so any struct built before then carries null login
     * values.
     */
    private String loginPassword;

    @Override
    public boolean provides(ReportOnError reportOnError) {
        // The adapter accepts every ReportOnError mode.
        return true;
    }

    @Override
    public void initReport(final Report report) {
        super.initReport(report);
        // Pre-fills the reporter email with the username stored for the current URL prefix; login
        // later takes a non-empty email as the username.
        report.getReporter().setEmail(preferences.getUsername());
    }

    @Override
    public void send(final Report report, final IProgressMonitor monitor) throws IOException {
        // The task length is unknown because the number of login prompts and server round trips
        // isn't fixed.
        monitor.beginTask("Sending bug report", IProgressMonitor.UNKNOWN);
        File reportZip = null;
        try {
            // A new client is built for each send from the current prefix, so a prefix changed on
            // the preference page applies to the next report.
            final CustomXmlRpcClient client = createClient(preferences.getUrlPrefix());
            // Must run before Bug.create, since createStructParam reads the login fields it sets;
            // a cancelled prompt throws OperationCanceledException, which passes out of send
            // unchanged.
            login(client, report, monitor);

            // The OS name is lowercased and matched by substring in order mac, win, linux; for
            // example "Windows 10" becomes "windows 10" and maps to "Windows", while a name
            // matching none maps to "Unknown".
            String osName = report.getOs().getName().toLowerCase();
            final Map<?, ?> result = (Map<?, ?>) client.execute("Bug.create", //$NON-NLS-1$
                    createStructParam("product", "Deckard NDK", "component", "IDE", "summary", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                      report.getSummary(), "version", "unknown", "description", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                      createDescription(report),
                                      "op_sys", //$NON-NLS-1$
                                      (osName.contains("mac") ? "Mac OS" : (osName.contains("win") ? "Windows" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                              : (osName.contains("linux") ? "Linux" : "Unknown"))), "platform", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                      "R-Unknown", "priority", "TBD", "severity", "TBD")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

            // The attachment and browser steps run only when the response map holds an id;
            // otherwise send returns without attaching anything.
            if (result != null && result.containsKey("id")) {
                final int id = (Integer) result.get("id");
                // For id 1234 the report entry is named report_PR1234.bugreport, and the
                // attachment file name adds .zip to that.
                final String reportName = new StringBuilder("report_PR").append(id).append(".bugreport") //$NON-NLS-1$ //$NON-NLS-2$
                        .toString();
                // Save the report to a zip file
                reportZip = File.createTempFile("report", ".bugreport.zip"); //$NON-NLS-1$ //$NON-NLS-2$
                // A NullProgressMonitor keeps zipping progress out of the caller's monitor.
                BugReportUtil.zipReport(report, reportZip, reportName, new NullProgressMonitor());

                // Attach the zip to the bug report
                final FileInputStream input = new FileInputStream(reportZip);
                // The whole zip is read into memory because the attachment is sent as a byte array
                // in the data field, which Apache XML-RPC encodes as base64.
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int read = -1;
                // Copies in 4096-byte chunks until read signals end of stream with -1.
                while ((read = input.read(buf)) > 0) {
                    out.write(buf, 0, read);
                }
                input.close();

                // The ids field is an array holding only the newly created bug id.
                client.execute(
                        "Bug.add_attachment", //$NON-NLS-1$
                        createStructParam("ids", new Integer[] { id }, "file_name", //$NON-NLS-1$ //$NON-NLS-2$
                                          new StringBuilder(reportName).append(".zip").toString(), "summary", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                          "Report including attachments.", "content_type", "application/zip", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                          "data", out.toByteArray())); //$NON-NLS-1$

                // Open the bug in a browser
                if (BugReportUtil.getReportOnError() != ReportOnError.BACKGROUND
                        && preferences.getOpenBrowserOnSubmit()) {
                    // asyncExec hands the browser work to the display thread without making send
                    // wait for it.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                final IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench()
                                        .getBrowserSupport();
                                // The browser id includes the bug id, so each bug gets its own
                                // workbench browser instance.
                                final IWebBrowser browser = browserSupport.createBrowser(new StringBuilder(
                                        "bugreport_przilla:").append(id).toString()); //$NON-NLS-1$
                                browser.openURL(new URL(new StringBuilder(PRZILLA_PREFIX).append(BUG_SUFFIX)
                                        .append(id).toString()));
                            } catch (Exception e) {
                                // Failures are only logged, since the async runnable has no caller
                                // to report to and the bug is already filed.
                                BBTUIPlugin.error("Failed to open browser to PRZilla.", e);
                            }
                        }
                    });
                }
            }
        } catch (XmlRpcException e) {
            // Wrapped so XML-RPC failures fit the IOException that send declares.
            throw new IOException(e);
        } finally {
            // Runs on every exit after the temp file exists, including failures during attachment,
            // so the zip doesn't outlive the call.
            if (reportZip != null) {
                reportZip.delete();
            }
        }
    }

    /**
     * Attempts to create a session with the PR server.
     * 
     * @param client
     *            The CustomXmlRpcClient used to communicate with the PR server
     * @param report
     *            The bug report containing the user's submitted data
     * @param monitor
     *            A progress monitor
     * @throws XmlRpcException
     *             if the login fails the allotted number of times or the
     *             server cannot be reached
     * 
     */
    private void login(final CustomXmlRpcClient client, final Report report, IProgressMonitor monitor)
            throws XmlRpcException {
        String username = null;
        String password = null;
        // Starts true so the dialog's save check box is ticked on the first prompt.
        boolean saveCredentials = true;

        // request user credentials
        String email = report.getReporter().getEmail();
        // A non-empty reporter email takes precedence over the stored username.
        if (email != null && !email.isEmpty()) {
            username = email;
        } else {
            username = preferences.getUsername();
        }

        if (username != null && !username.isEmpty()) {
            // The stored password belongs to the stored username, so it is used only when the
            // names match; otherwise the session cache is tried.
            if (username.equals(preferences.getUsername())) {
                password = preferences.getPassword();
            }
            if (password == null) {
                password = credentials.get(username);
            }
        }

        // Attempt to login. As long as we fail, prompt for crendentials.
        int attempt = username != null && password != null ? 0 : 1;
        // Each pass either prompts, then tries the pair; on success it caches and breaks, on bad
        // credentials it retries with a cleared password, and on any other failure it throws.
        while (true) {
            // After a rejected try the password is nulled, so the next pass prompts with the last
            // username pre-filled.
            if (username == null || password == null) {
                CredentialsDialog dialog = new CredentialsDialog(null, "PRZilla Login Required", "PRZilla Login",
                        "Enter your PRZilla login information to submit the bug report.");
                dialog.setUsername(username);
                dialog.setSaveCredentials(saveCredentials);
                dialog.setShowSaveCredentials(true);

                // A one-element array lets the UI runnable report back; it starts true so any
                // close other than OK counts as a cancel.
                final boolean[] cancelled = { true };
                // syncExec opens the dialog on the display thread and blocks the sending thread
                // until the user closes it.
                PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.open() == Window.OK) {
                            cancelled[0] = false;
                        }
                    }
                });
                if (cancelled[0]) {
                    throw new OperationCanceledException();
                } else {
                    username = dialog.getUsername();
                    password = dialog.getPassword();
                    saveCredentials = dialog.isSaveCredentials();
                }
            }

            try {
                // Attempt to log in. An exception will be thrown if there is a "bad username or password"
                client.execute("User.login", //$NON-NLS-1$
                        new Object[] { createStruct("login", username, "password", password) }); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (XmlRpcException e) {
                // A failure counts as bad credentials when the server message matches
                // UNAUTHORIZED_MSG or the last HTTP status was 401; anything else is rethrown at
                // once without a retry.
                if (UNAUTHORIZED_MSG.equals(e.getMessage()) || client.getLastStatusCode() == 401) {
                    // Forget the cached credentials if they are the ones that failed
                    String savedPassword = credentials.get(username);
                    // The cached entry is removed only if it holds the very password that just
                    // failed, so a newer password for that user is kept.
                    if (savedPassword != null && savedPassword.equals(password)) {
                        credentials.remove(username);
                    }
                    if (attempt == LOGIN_ATTEMPTS) {
                        throw e;
                    }
                    attempt++;
                    password = null;
                } else {
                    // For whatever reason, PR server login isn't working.
                    throw e;
                }
                // Restarts the loop, skipping the success steps below.
                continue;
            }

            // Login was a success!
            credentials.put(username, password);
            // These fields are what createStructParam adds to every later call.
            loginUsername = username;
            loginPassword = password;
            // Successful credentials are cached for this session and, if the user chose to save
            // them, written to secure storage.
            if (saveCredentials) {
                // Written under the URL prefix current at this moment, with the password
                // encrypted.
                preferences.set(username, password);
            }
            break;
        }
    }

    /**
     * Returns an array of objects to be passed to an XML-RPC method. This array
     * contains only one object: A <code>Map</code> containing the server
     * credentials used to access the PR server, in order to authenticate the
     * user.
     * 
     * @param args
     *            Key-value pairs, where key is a <code>String</code> and the
     *            value is any <code>Object</code>
     * @return An <code>Object[]</code> with a single element: a
     *         <code>Map</code> of key-value pairs representing the arguments
     *         given to this method.
     * @see createStruct()
     */
    private Object[] createStructParam(Object... args) {
        // Authentication info - required by PRZilla
        Object[] loginParams = new Object[] { "Bugzilla_login", loginUsername, "Bugzilla_password",
                loginPassword };

        // With no arguments the struct holds only the two login entries.
        if (args.length == 0) {
            return new Object[] { createStruct(loginParams) };
        }

        // For args ("ids", x) the combined array is login key, user, password key, password,
        // "ids", x, giving one map of three entries; the login pairs come first, so a repeated key
        // in args replaces them.
        Object[] params = new Object[args.length + loginParams.length];
        System.arraycopy(loginParams, 0, params, 0, loginParams.length);
        System.arraycopy(args, 0, params, loginParams.length, args.length);

        return new Object[] { createStruct(params) };
    }

    /**
     * Converts key-value pairs into a Map.
     * 
     * @param args
     *            An <code>Object[]</code> of arguments, where odd elements are
     *            <code>String</code> and even elements are the objects
     *            associated with the previous key.
     * @return A <code>Map</code> representing the arguments passed in
     */
    private static Map<String, Object> createStruct(Object... args) {
        // An odd count would leave a key with no value.
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("Uneven number of arguments.");
        }

        // Sized for the number of pairs.
        Map<String, Object> result = new HashMap<String, Object>(args.length / 2);
        for (int i = 0; i < args.length; ++i) {
            // Only keys are checked, at indexes 0, 2, 4 and so on, since each pass consumes two
            // elements.
            if (!(args[i] instanceof String)) {
                throw new IllegalArgumentException(NLS.bind("Expected argument {0} to be a String.", i));
            }
            // i++ reads the key and moves to its value, and the loop's ++i moves to the next key;
            // for ("a", 1, "b", 2) this puts a=1, then b=2, and a repeated key keeps its last
            // value.
            result.put(args[i++].toString(), args[i]);
        }

        return result;
    }

    private static CustomXmlRpcClient createClient(String urlPrefix) throws MalformedURLException {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        // The endpoint is the prefix concatenated with RCP_SUFFIX.
        config.setServerURL(new URL(new StringBuilder(urlPrefix).append(RCP_SUFFIX).toString()));

        CustomXmlRpcClient client = new CustomXmlRpcClient();
        client.setConfig(config);
        // The factory ties each new transport to this client so every connection it opens is
        // recorded for getLastStatusCode.
        client.setTransportFactory(new CustomXmlRpcSunHttpTransportFactory(client));
        return client;
    }

    /**
     * Returns the response status code when attempting to log in the given user
     * credentials.
     * 
     * @param urlPrefix
     * @param username
     * @param password
     * @return Success or error status code.
     */
    static int testLogin(String urlPrefix, String username, String password) {
        CustomXmlRpcClient client = null;

        try {
            // A fresh client each time, so the status read below comes from this login request
            // only.
            client = createClient(urlPrefix);
            client.execute("User.login", //$NON-NLS-1$
                    new Object[] { createStruct("login", username, "password", password) }); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Exception e) {
            // The unauthorized message maps straight to 401; any other exception falls through to
            // the recorded connection status.
            if (UNAUTHORIZED_MSG.equals(e.getMessage())) {
                return HttpURLConnection.HTTP_UNAUTHORIZED;
            }
        }

        // Returns the status of the last connection the client recorded, such as 200 on success,
        // or -1 when none was recorded or it couldn't be read.
        return client != null ? client.getLastStatusCode() : null;
    }

    /**
     * Custom <code>XmlRpcClient</code> that provides access to the underlying
     * <code>HttpURLConnection</code> used during XML-RPC communication. This
     * allows access to the connections status code.
     */
    private static class CustomXmlRpcClient extends XmlRpcClient {
        /**
         * Replaced by each request the transport makes, so it always refers to the most recent
         * one.
         */
        private HttpURLConnection con;

        public void setConnection(HttpURLConnection con) {
            this.con = con;
        }

        public int getLastStatusCode() {
            if (con != null) {
                try {
                    return con.getResponseCode();
                } catch (IOException e) {
                }
            }
            // -1 means no connection was recorded or reading its status failed.
            return -1;
        }
    }

    /**
     * Custom <code>XmlRpcTransportFactory</code> used to create a customized
     * <code>XmlRpcTransport</code>.
     * 
     * @see CustomXmlRpcSunHttpTransport
     */
    private static class CustomXmlRpcSunHttpTransportFactory extends XmlRpcTransportFactoryImpl {
        public CustomXmlRpcSunHttpTransportFactory(CustomXmlRpcClient client) {
            super(client);
        }

        @Override
        public XmlRpcTransport getTransport() {
            // The cast holds because the constructor accepts only a CustomXmlRpcClient.
            return new CustomXmlRpcSunHttpTransport((CustomXmlRpcClient) getClient());
        }
    }

    /**
     * Custom version of <code>XmlRpcSunHttpTransport</code> that allows easy
     * access to the underlying SUN <code>URLConnection</code>.
     */
    private static class CustomXmlRpcSunHttpTransport extends XmlRpcSunHttpTransport {
        public CustomXmlRpcSunHttpTransport(CustomXmlRpcClient client) {
            super(client);
        }

        @Override
        protected URLConnection newURLConnection(URL url) throws IOException {
            // The cast holds for the http and https prefixes used here; the connection is recorded
            // before it is returned so its status stays readable even when the XML-RPC call later
            // fails.
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            ((CustomXmlRpcClient) getClient()).setConnection(con);
            return con;
        }
    }

    private static class Preferences {
        private static final String PREF_URL = "bugreport.przilla.url"; //$NON-NLS-1$
        private static final String PREF_OPEN_BROWSER = "bugreport.przilla.openBrowser"; //$NON-NLS-1$

        private static final String USERNAME = "username"; //$NON-NLS-1$
        private static final String PASSWORD = "password"; //$NON-NLS-1$

        /**
         * Secure-storage node under which each URL prefix gets its own child node.
         */
        private static final String PREFERENCE_NODE = "/bugreport/przilla"; //$NON-NLS-1$

        private IPreferenceStore preferences;
        private ISecurePreferences securePreferences;

        private String username;
        /**
         * Hold the last value read or set, and are returned unchanged when secure storage isn't
         * available or a read fails.
         */
        private String password;

        public Preferences() {
            try {
                // Opens the default secure storage; on failure securePreferences stays null and
                // only the in-memory values are used.
                securePreferences = SecurePreferencesFactory.open(null, null).node(PREFERENCE_NODE);
            } catch (Exception e) {
                BBTUIPlugin.error("Failed to open secure preferences.", e);
            }

            // Non-secret settings such as the URL and browser option go to the plugin's preference
            // store.
            preferences = BBTUIPlugin.getDefault().getPreferenceStore();
        }
        
        public boolean getOpenBrowserOnSubmit() {
            return preferences.getBoolean(PREF_OPEN_BROWSER);
        }
        
        public void setOpenBrowserOnSubmit(boolean open) {
            preferences.setValue(PREF_OPEN_BROWSER, open);
        }
        
        /**
         * @return the stored URL prefix, or the Bugzilla URL if none has been set
         */
        public String getUrlPrefix() {
            // The store returns an empty string for an unset key, so the empty check supplies the
            // default prefix.
            String urlPrefix = preferences.getString(PREF_URL);
            if(urlPrefix == null || urlPrefix.isEmpty()) {
                urlPrefix = BUGZILLA_PREFIX;
            }
            return urlPrefix;
        }
        
        public void setUrlPrefix(String urlPrefix) {
            preferences.setValue(PREF_URL, urlPrefix);
        }
        
        public String getUsername() {
            if (securePreferences != null) {
                try {
                    // The username lives in the node for the encoded prefix; a missing entry sets
                    // the cached field to null.
                    ISecurePreferences node = securePreferences.node(toPath(getUrlPrefix()));
                    username = node.get(USERNAME, null);
                } catch (Exception e) {
                    BBTUIPlugin.error("Could not read PRZilla username.", e);
                }
            }
            return username;
        }
        
        public String getPassword() {
            if (securePreferences != null) {
                try {
                    // The password node is keyed by prefix plus stored username, so each account
                    // on each server keeps its own password.
                    ISecurePreferences node = securePreferences.node(toPath(getUrlPrefix(), getUsername()));
                    password = node.get(PASSWORD, null);
                } catch (Exception e) {
                    BBTUIPlugin.error("Could not read PRZilla password.", e);
                }
            }
            return password;
        }
        
        public void set(String username, String password) {
            this.username = username;
            this.password = password;
            
            if (securePreferences != null) {
                try {
                    // The username is stored unencrypted and the password encrypted; flush writes
                    // both to disk.
                    securePreferences.node(toPath(getUrlPrefix())).put(USERNAME, username, false);
                    securePreferences.node(toPath(getUrlPrefix(),username)).put(PASSWORD, password, true);
                    securePreferences.flush();
                } catch (Exception e) {
                    BBTUIPlugin.error("Could not store PRZilla username and password.", e);
                }
            }
        }
        
        public void set(String urlPrefix, String username, String password) {
            // The prefix is set first so set(username, password) writes under the new server's
            // nodes.
            setUrlPrefix(urlPrefix);
            set(username, password);
        }
        
        /**
         * Returns a valid node path given the target strings.
         * 
         * @param keys
         *            The strings to be joined and converted to a valid path
         * @return A valid node path based on the given strings.
         */
        private static String toPath(String... keys) {
            StringBuilder sb = new StringBuilder();
            // Keys are joined with no separator, so a prefix ending in "/b/" followed by "user"
            // gives one string ending in "/b/user".
            for (String key : keys) {
                sb.append(key);
            }

            try {
                // URL-encoding turns each slash into %2F, so the result is a single node name
                // rather than a nested path.
                return URLEncoder.encode(sb.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch only escapes
                // slashes as a fallback.
                return sb.toString().replaceAll("/", "%2f");
            }
        }
    }

    public static class Configuration extends AbstractAdapterConfiguration {
        private static final String ERR_USERNAME = "A username is required.";
        private static final String ERR_PASSWORD = "A password is required.";
        
        Combo urlCombo;
        
        Text usernameText;
        Text passwordText;
        
        /**
         * Read once when the page object is created; the widget listeners keep these fields in
         * step with later edits.
         */
        String urlPrefix = preferences.getUrlPrefix();
        String username = preferences.getUsername();
        String password = preferences.getPassword();
        
        private Button openCb;

        @Override
        protected Control createContents(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            composite.setLayoutData(new GridData(GridData.FILL_BOTH));
            
            new Label(composite, SWT.NONE).setText("URL:");
            // READ_ONLY limits the choice to the two listed prefixes.
            urlCombo = new Combo(composite, SWT.DROP_DOWN | SWT.BORDER | SWT.READ_ONLY);
            urlCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            urlCombo.setItems(new String[] { BUGZILLA_PREFIX, PRZILLA_PREFIX });
            // Any stored prefix other than the second item selects the first.
            urlCombo.select(PRZILLA_PREFIX.equals(urlPrefix) ? 1 : 0);
            urlCombo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    urlPrefix = urlCombo.getItem(urlCombo.getSelectionIndex());
                    validate();
                }
            });
            
            new Label(composite, SWT.NONE).setText("Login:");
            usernameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
            usernameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            if (username != null) {
                usernameText.setText(username);
            }
            usernameText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					username = usernameText.getText();
					validate();
				}
            });
            
            new Label(composite, SWT.NONE).setText("Password:");
            passwordText = new Text(composite, SWT.SINGLE | SWT.BORDER);
            passwordText.setEchoChar('*');
            passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            if (password != null) {
                passwordText.setText(password);
            }
            passwordText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					password = passwordText.getText();
					validate();
				}
            });
            
            openCb = new Button(composite, SWT.CHECK);
            openCb.setText("Open PR in web browser on submit");
            final GridData gd = new GridData();
            gd.horizontalSpan = 2;
            openCb.setLayoutData(gd);
            openCb.setSelection(preferences.getOpenBrowserOnSubmit());
            // Runs once so the first error state reflects the pre-filled values.
            validate();
            
            return composite;
        }
        
        final void validate() {
            final String oldError = getErrorMessage();
            String errorMessage = null;
            // Only in BACKGROUND mode are a username and password required; the username is
            // checked first, so its message wins when both are blank.
            if (getReportOnError() == ReportOnError.BACKGROUND) {
                if (StringUtil.isBlank(username)) {
                    errorMessage = ERR_USERNAME;
                } else if (StringUtil.isBlank(password)) {
                    errorMessage = ERR_PASSWORD;
                }
            }
            setErrorMessage(errorMessage);
            setValid(errorMessage == null);
            
            // Messages are either null or one of the two constants, so comparing references
            // detects every change, such as null to ERR_PASSWORD, and notifies listeners only
            // then.
            if (oldError != errorMessage) {
                notifyListeners();
            }
        }
        
    	@Override
    	public void setReportOnError(ReportOnError reportOnError) {
    		super.setReportOnError(reportOnError);
    		// Revalidates because whether credentials are required depends on the mode.
    		validate();
    	}
     
        @Override
        public void performDefaults() {
        	// Resets the server and the browser option; the username and password fields are left
        	// as they are.
        	urlCombo.select(0);
        	urlPrefix = urlCombo.getItem(0);
            openCb.setSelection(false);
        }
        
        @Override
        public boolean performOk() {
            setErrorMessage(null);
            notifyListeners();
            preferences.setOpenBrowserOnSubmit(openCb.getSelection());
            // Values are stored before the login test, so they are kept even if the test below
            // fails.
            preferences.set(urlPrefix, username, password);
            
            // The server is contacted only when both a username and a password are present.
            if (!StringUtil.isBlank(username) && !StringUtil.isBlank(password)) {
                final int[] statusCode = { -1 };
                ProgressMonitorDialog dlg = new ProgressMonitorDialog(urlCombo.getShell());
                try {
                    // run(true, false, ...) runs testLogin on a worker thread with no cancel
                    // button while the dialog shows progress; an exception leaves the status at
                    // -1.
                    dlg.run(true, false, new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            monitor.beginTask(NLS.bind("Attempting to log into {0}", urlPrefix), IProgressMonitor.UNKNOWN);
                            statusCode[0] = testLogin(urlPrefix, username, password);
                            monitor.done();
                        }
                    });
                } catch (Exception e) { }
                // Any status other than 200 fails: 401 reports invalid credentials, while -1 or
                // another code such as 500 reports a connection failure, and the method returns
                // false.
                if (statusCode[0] != HttpURLConnection.HTTP_OK) {
                    final String errorMessage;
                    switch (statusCode[0]) {
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            errorMessage = "Login failed. The username or password is invalid.";
                            break;
                        default:
                            errorMessage = "Login failed. Unable to connect to server.";
                    }
                    setErrorMessage(errorMessage);
                    notifyListeners();
                    return false;
                }
            }

            return true;
        }
    }
}
