package com.alrarix.tools.ide.bugreport.util;

import com.alrarix.tools.ide.bugreport.Attachment;
import com.alrarix.tools.ide.bugreport.BugReportPackage;
import com.alrarix.tools.ide.bugreport.PropertyType;
import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.internal.BugReportModelPlugin;

import java.io.File;
import java.util.Map;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectValidator;
import org.eclipse.osgi.util.NLS;

/**
 * <!-- begin-user-doc --> The <b>Validator</b> for the model. It checks the constraints the
 * package declares: validSummary, validDescription, validSeverity and validIssueType on Report,
 * sourceExists, isUnique and notRepeated on Attachment. <!-- end-user-doc -->
 * @see com.alrarix.tools.ide.bugreport.BugReportPackage
 * @generated
 */
public class BugReportValidator extends EObjectValidator {
    public static final BugReportValidator INSTANCE = new BugReportValidator();

    public static final String DIAGNOSTIC_SOURCE = "com.alrarix.tools.ide.bugreport"; //$NON-NLS-1$

    public static final int REPORT__VALID_SUMMARY = 1;
    public static final int REPORT__VALID_DESCRIPTION = 2;
    public static final int REPORT__VALID_SEVERITY = 3;
    public static final int REPORT__VALID_ISSUE_TYPE = 4;
    public static final int ATTACHMENT__SOURCE_EXISTS = 5;
    public static final int ATTACHMENT__IS_UNIQUE = 6;
    public static final int ATTACHMENT__NOT_REPEATED = 7;

    public BugReportValidator() {
        super();
    }

    @Override
    protected EPackage getEPackage() {
        return BugReportPackage.eINSTANCE;
    }

    @Override
    protected boolean validate(int classifierID, Object value, DiagnosticChain diagnostics, Map<Object, Object> context) {
        switch (classifierID) {
        case BugReportPackage.REPORT:
            return validateReport((Report) value, diagnostics, context);
        case BugReportPackage.ATTACHMENT:
            return validateAttachment((Attachment) value, diagnostics, context);
        case BugReportPackage.REPORTER:
        case BugReportPackage.OS:
        case BugReportPackage.PRODUCT:
        case BugReportPackage.PROPERTY:
            return validate_EveryDefaultConstraint((EObject) value, diagnostics, context);
        case BugReportPackage.PROPERTY_TYPE:
            return validatePropertyType((PropertyType) value, diagnostics, context);
        default:
            return true;
        }
    }

    public boolean validateReport(Report report, DiagnosticChain diagnostics, Map<Object, Object> context) {
        boolean result = validate_EveryDefaultConstraint(report, diagnostics, context);
        // With a chain every constraint is checked and reported; without one the first failure
        // ends the validation.
        if (result || diagnostics != null)
            result &= validateReport_validSummary(report, diagnostics, context);
        if (result || diagnostics != null)
            result &= validateReport_validDescription(report, diagnostics, context);
        if (result || diagnostics != null)
            result &= validateReport_validSeverity(report, diagnostics, context);
        if (result || diagnostics != null)
            result &= validateReport_validIssueType(report, diagnostics, context);
        return result;
    }

    public boolean validateReport_validSummary(Report report, DiagnosticChain diagnostics, Map<Object, Object> context) {
        return notBlank(report, report.getSummary(), BugReportPackage.Literals.REPORT__SUMMARY, REPORT__VALID_SUMMARY,
                "A summary is required.", diagnostics);
    }

    public boolean validateReport_validDescription(Report report, DiagnosticChain diagnostics, Map<Object, Object> context) {
        return notBlank(report, report.getDescription(), BugReportPackage.Literals.REPORT__DESCRIPTION,
                REPORT__VALID_DESCRIPTION, "A description is required.", diagnostics);
    }

    public boolean validateReport_validSeverity(Report report, DiagnosticChain diagnostics, Map<Object, Object> context) {
        return notBlank(report, report.getSeverity(), BugReportPackage.Literals.REPORT__SEVERITY, REPORT__VALID_SEVERITY,
                "A severity is required.", diagnostics);
    }

    public boolean validateReport_validIssueType(Report report, DiagnosticChain diagnostics, Map<Object, Object> context) {
        return notBlank(report, report.getIssueType(), BugReportPackage.Literals.REPORT__ISSUE_TYPE,
                REPORT__VALID_ISSUE_TYPE, "An issue type is required.", diagnostics);
    }

    public boolean validateAttachment(Attachment attachment, DiagnosticChain diagnostics, Map<Object, Object> context) {
        boolean result = validate_EveryDefaultConstraint(attachment, diagnostics, context);
        if (result || diagnostics != null)
            result &= validateAttachment_sourceExists(attachment, diagnostics, context);
        if (result || diagnostics != null)
            result &= validateAttachment_isUnique(attachment, diagnostics, context);
        if (result || diagnostics != null)
            result &= validateAttachment_notRepeated(attachment, diagnostics, context);
        return result;
    }

    /**
     * The source file or folder must exist. A relative path is resolved against the report file
     * when the report lies in the workspace.
     */
    public boolean validateAttachment_sourceExists(Attachment attachment, DiagnosticChain diagnostics, Map<Object, Object> context) {
        String sourcePath = attachment.getSourcePath();
        if (BugReportModelPlugin.isBlank(sourcePath)) {
            return true; // left to the multiplicity check
        }
        File file = new File(sourcePath);
        if (!file.isAbsolute() && attachment.eResource() != null && attachment.eResource().getURI().isPlatformResource()) {
            file = new File(attachment.getAbsoluteSourcePath());
        }
        return check(file.exists(), attachment, BugReportPackage.Literals.ATTACHMENT__SOURCE_PATH, ATTACHMENT__SOURCE_EXISTS,
                NLS.bind("The attached file {0} does not exist.", sourcePath), diagnostics);
    }

    /**
     * No other attachment of the report may go to the same place in the report archive.
     */
    public boolean validateAttachment_isUnique(Attachment attachment, DiagnosticChain diagnostics, Map<Object, Object> context) {
        String target = attachment.getEffectiveTargetPath();
        return check(!hasOther(attachment, target, true), attachment, BugReportPackage.Literals.ATTACHMENT__TARGET_PATH,
                ATTACHMENT__IS_UNIQUE, NLS.bind("Another attachment is also named {0}.", target), diagnostics);
    }

    /**
     * No other attachment of the report may attach the same source.
     */
    public boolean validateAttachment_notRepeated(Attachment attachment, DiagnosticChain diagnostics, Map<Object, Object> context) {
        String source = attachment.getSourcePath();
        return check(!hasOther(attachment, source, false), attachment, BugReportPackage.Literals.ATTACHMENT__SOURCE_PATH,
                ATTACHMENT__NOT_REPEATED, NLS.bind("{0} is attached more than once.", source), diagnostics);
    }

    public boolean validatePropertyType(PropertyType propertyType, DiagnosticChain diagnostics, Map<Object, Object> context) {
        return true;
    }

    private boolean hasOther(Attachment attachment, String path, boolean target) {
        if (path == null || !(attachment.eContainer() instanceof Report)) {
            return false;
        }
        for (Attachment other : ((Report) attachment.eContainer()).getAttachments()) {
            if (other != attachment && path.equals(target ? other.getEffectiveTargetPath() : other.getSourcePath())) {
                return true;
            }
        }
        return false;
    }

    private boolean notBlank(EObject object, String value, EStructuralFeature feature, int code, String message,
            DiagnosticChain diagnostics) {
        return check(!BugReportModelPlugin.isBlank(value), object, feature, code, message, diagnostics);
    }

    private boolean check(boolean valid, EObject object, EStructuralFeature feature, int code, String message,
            DiagnosticChain diagnostics) {
        if (!valid && diagnostics != null) {
            diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR, DIAGNOSTIC_SOURCE, code, message, new Object[] { object,
                    feature }));
        }
        return valid;
    }

} // BugReportValidator
