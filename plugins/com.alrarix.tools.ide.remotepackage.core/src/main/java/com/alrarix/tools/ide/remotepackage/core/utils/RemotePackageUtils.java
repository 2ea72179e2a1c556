package com.alrarix.tools.ide.remotepackage.core.utils;

import com.alrarix.tools.ide.remotepackage.core.model.IRemoteCategory;
import com.alrarix.tools.ide.remotepackage.core.model.IRemotePackage;
import com.alrarix.tools.ide.remotepackage.core.model.RemoteCategory;
import com.alrarix.tools.ide.remotepackage.core.model.RemotePackagePaser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class RemotePackageUtils {

	private RemotePackageUtils() {
	}

	/**
	 * Categories first, then packages.
	 */
	public static Object[] combineList(List<IRemoteCategory> categories, List<IRemotePackage> packages) {
		List<Object> result = new ArrayList<Object>(categories);
		result.addAll(packages);
		return result.toArray();
	}

	/**
	 * Parses the package definition file at the given URI or path and returns its top category.
	 */
	public static RemoteCategory parsePackageDefinitionFile(String location) throws IOException, SAXException {
		return new RemotePackagePaser().parse(location);
	}

	public static String removeSpaces(String text) {
		return text.replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Deletes the directory with everything below it.
	 */
	public static boolean deleteDirectory(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		return dir.delete();
	}
}
