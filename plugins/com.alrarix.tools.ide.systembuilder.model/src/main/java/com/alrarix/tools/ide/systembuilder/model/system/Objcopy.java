/*
 * Process step with one input file, separate input and output RecordFormatKind values, a list of
 * section names to remove, a symbol strip mode and a TargetCPU architecture.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.utils.target.TargetCPU;

import org.eclipse.emf.common.util.EList;

public interface Objcopy extends ProcessStep {
	SourceFile getInputFile();

	void setInputFile(SourceFile value);

	RecordFormatKind getInputFormat();

	void setInputFormat(RecordFormatKind value);

	RecordFormatKind getOutputFormat();

	void setOutputFormat(RecordFormatKind value);

	EList<String> getRemoveSection();

	SymbolStripKind getStripSymbols();

	void setStripSymbols(SymbolStripKind value);

	TargetCPU getCpuArch();

	void setCpuArch(TargetCPU value);
}
