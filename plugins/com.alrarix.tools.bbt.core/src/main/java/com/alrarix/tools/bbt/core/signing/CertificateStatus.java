package com.alrarix.tools.bbt.core.signing;

import java.security.cert.X509Certificate;

import org.eclipse.core.runtime.Status;

/**
 * Status that also carries the certificate it describes. The severity is stored, but isOK still
 * reports true for every severity.
 */
public class CertificateStatus extends Status {
	/**
	 * Lower-case common-name attribute prefix of an X.500 distinguished name.
	 */
	public static final String DEVELOPER_NAME_PREFIX = "cn="; //$NON-NLS-1$

	private X509Certificate certificate;

	/**
	 * Construct an instance of {@link CertificateStatus}.
	 * @param severity The severity of the status. Valid values: {@link IStatus#OK}, {@link IStatus#INFO}, {@link IStatus#WARNING}, {@link IStatus#ERROR},
	 * {@link IStatus#CANCEL}
	 * @param pluginId The plugin status originates from
	 * @param message The status message
	 * @param certificate The certificate this status refers to
	 * @see {@link Status#Status(int, String, String)}
	 */
	public CertificateStatus(int severity, String pluginId, String message, X509Certificate certificate) {
		super(severity, pluginId, message);
		this.certificate = certificate;
	}

	public X509Certificate getCertificate() {
		return this.certificate;
	}

	/**
	 * Status of certificate is always OK.
	 *
	 * @see org.eclipse.core.runtime.Status#isOK()
	 */
	@Override
	public boolean isOK() {
		return true;
	}

}
