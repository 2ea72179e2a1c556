/*
 * Finds deployment descriptors under the installation and copies them into a workspace container.
 * Both base folders sit two levels above the target path: "product_deployment" holds
 * product/version folders, and "deployment" holds extra files. A product key "product/version"
 * resolves to "<product_deployment>/<key>/deployment", and an empty key falls back to the first
 * product found. Board templates are read from "infra/product/<imProduct>/boards/" inside that
 * folder; filtering by CPU variant checks whether a board's os.xml text contains a variant key.
 */
package com.alrarix.tools.ide.systembuilder2.ui.wizards;

import com.google.common.io.Files;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.systembuilder2.ui.Activator;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class DeploymentHelper {

	public static void copyDeployment(IContainer container, String deploymentDir, IProgressMonitor monitor) throws CoreException {
		File productDeployment = getProductDeployment();
		File root = getDeploymentDir(deploymentDir);
		
		if(root == null) {
			// Thrown only when no product key can be resolved, so nothing is copied.
			throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Deployment descriptors are not found in the installation: " + productDeployment));
		}
		// Copy deployment
		copyFiles(container, root, monitor);
		// Copy ad hoc deployment
		File extra = getExtraDeployment();
		if(extra.exists()) {
			copyFiles(container, extra, monitor);
		}
	}
	
	private static void copyFiles(IContainer container, File root, IProgressMonitor monitor) {
		// Collect the files to copy first so we can report the proper progress
		Collection<File> files = preOrderTraversal(root, new ArrayList<File>());
		int size = files.size();
		// Each entry is given 10 units; a folder that already exists uses none of them.
		monitor.beginTask("Copying deployment files", size * 10);
		// Cutting off the parent path and its separator keeps the root's own name; for example,
		// root "/opt/x/deployment" and file "/opt/x/deployment/a.txt" give "deployment/a.txt".
		int prefix = root.getParent().length();
		for (File file : files) {
			try {
				String relative = file.getPath().substring(prefix + 1);
				if(file.isDirectory()) {
					IFolder handle = container.getFolder(new Path(relative));
					if(!handle.exists()) {
						handle.create(true, true, new SubProgressMonitor(monitor, 10));
					}
				} else {
					IFile handle = container.getFile(new Path(relative));
					FileInputStream st = new FileInputStream(file);
					try {
						if(handle.exists()) {
							handle.setContents(st, true, true, new SubProgressMonitor(monitor, 10));
						} else {
							handle.create(st, true, new SubProgressMonitor(monitor, 10));
						}
					} finally {
						st.close();
					}
				}
			} catch (Exception e) {
				// Each failing entry is logged and skipped, so one bad file does not stop the
				// rest.
				Activator.log(e);
			}
		}
	}

	public static File getProductDeployment() {
		String qnxTarget = QNXIdePlugin.getQnxTarget(null);
		// For example, target "/opt/sdk/target/qnx" gives "/opt/sdk/product_deployment".
		return new File(new File(qnxTarget).getParentFile().getParentFile(), "product_deployment");
	}
	
	public static File getExtraDeployment() {
		String qnxTarget = QNXIdePlugin.getQnxTarget(null);
		return new File(new File(qnxTarget).getParentFile().getParentFile(), "deployment");
	}
	
	private static Collection<File> preOrderTraversal(File root, Collection<File> list) {
		list.add(root);
		if(root.isDirectory()) {
			File[] listFiles = root.listFiles();
			if(listFiles != null) {
				for (File file : listFiles) {
					preOrderTraversal(file, list);
				}
			}
		}
		return list;		
	}
	
	public static List<String> getAvailableProducts() {
		List<String>res = new ArrayList<String>();
		File productDeployment = getProductDeployment();
		if(productDeployment == null) {
			return res;
		}
		// listFiles returns null when the folder is missing or unreadable, which yields an empty
		// list.
		File[] listFiles = productDeployment.listFiles();
		if(listFiles == null) {
			return res;
		}
		for (File product : listFiles) {
			// Entries that are not folders list as null and are skipped; for example, "prodA/1.0"
			// is produced for folder prodA holding 1.0.
			File[] versions = product.listFiles();
			if(versions != null) {
				for (File version : versions) {
					String key = product.getName() + "/" + version.getName();
					res.add(key);
				}
			}
		}
		return res;
	}
	
	public static String getImProduct(String productKey) {
		File deployment = getDeploymentDir(productKey);
		if(deployment == null) {
			return "";
		}
		File product = new File(deployment, "infra/product/");
		File[] subproducts = product.listFiles();
		if(subproducts == null || subproducts.length == 0) {
			return "";
		}
		// Takes the first entry; File.listFiles gives no order guarantee, so with several
		// subproducts the choice is not fixed.
		return subproducts[0].getName();
	}
	
	public static String getTemplatesPath(String imProductKey){
		return "infra/product/" + imProductKey + "/boards/"; 
	}
	
	public static String getMkSysImageConfigsPath(String imProductKey, String platformVar) {
		// For example, product "p" and platform "vmware" give
		// "infra/product/p/boards/vmware/mksysimage/".
		return getTemplatesPath(imProductKey) + platformVar + "/mksysimage/"; 
	}
	
	public static Collection<String> getMkSysImageConfigs(String productKey, String templateKey) {
		File deployment = getDeploymentDir(productKey);
		File configs = new File(deployment, getMkSysImageConfigsPath(getImProduct(productKey), templateKey));
		Collection<File> files = preOrderTraversal(configs, new ArrayList<File>());
		ArrayList<String> res = new ArrayList<String>();
		for (File file : files) {
			String name = file.getName();
			// For example, "vmware-mksysimage.cfg" qualifies: the name must end in ".cfg" and
			// contain "-mksysimage" anywhere.
			if(name.endsWith(".cfg") && name.contains("-mksysimage")) {
				res.add(name);
			}
		}
		return res;
	}
	public static List<String> getAvailableTemplates(String productKey, Collection<TargetCPU.Variant> selectedPlatforms) {
		List<String>res = new ArrayList<String>();
		File deployment = getDeploymentDir(productKey);
		if(deployment == null) {
			return res;
		}
		File boards = new File(deployment, getTemplatesPath(getImProduct(productKey)));
		File[] templates = boards.listFiles();
		if(templates == null) {
			return res;
		}
		for (File b : templates) {
			if(b.getName().equals("common")) {
				continue;
			}
			// A null selection keeps every board except "common".
			if(selectedPlatforms == null) {
				res.add(b.getName());
			} else {
				File os = new File(b, "os.xml");
				if(isVariantOf(os, selectedPlatforms)) {
					res.add(b.getName());
				}
			}
		}
		return res;
	}
	
	public static boolean isVariantOf(String productKey, String template, Collection<TargetCPU.Variant> selectedPlatforms) {
		File deployment = getDeploymentDir(productKey);
		// A missing deployment or a null selection counts as a match.
		if(deployment == null || selectedPlatforms == null) {
			return true;
		}
		File osConfig = new File(deployment, getTemplatesPath(getImProduct(productKey)) + "/" + template + "/os.xml");
		return isVariantOf(osConfig, selectedPlatforms);
	}
	public static boolean isVariantOf(File osConfig, Collection<TargetCPU.Variant> variants) {
		if(variants == null) {
			return true;
		}
		try {
			// A plain substring test over the whole file, so a key appearing anywhere in os.xml
			// counts; an empty variant collection never matches.
			String string = Files.toString(osConfig, Charset.defaultCharset());
			for(TargetCPU.Variant selectedPlatform : variants) {
				if(string.contains(selectedPlatform.key())) {
					return true;
				}
			}
		} catch (IOException e) {
		}
		return false;
	}
	
	private static File getDeploymentDir(String productKey) {
		File productDeployment = getProductDeployment();
		if(productDeployment == null) {
			productKey = null;
		}
		// A null or empty key falls back to the first available product.
		if(productKey == null || productKey.isEmpty()) {
			List<String> availableProducts = getAvailableProducts();
			if(availableProducts.size() == 0) {
				productKey = null;
			} else {
				productKey = availableProducts.get(0);
			}
		}
		if(productKey == null || productKey.isEmpty()){
			return null;
		}
			
		// For example, key "prodA/1.0" gives "<product_deployment>/prodA/1.0/deployment".
		return new File(productDeployment, productKey + "/deployment");
	}
}
