package com.callenor.widgets;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This class is a simple file filter for the Java JFileChooser Instantiate this object with the extension (which excludes the beginning ".") and a String
 * description and use it to filter files in a JFileChooser
 * 
 */
public class SccFileFilter extends FileFilter implements java.io.FileFilter {
	String extension = ""; //$NON-NLS-1$
	String description = ""; //$NON-NLS-1$

	/**
	 * Creates a file filter that accepts files with the given extension, shown with the given description
	 */
	public SccFileFilter(final String extension, final String description) {
		this.extension = extension;
		this.description = description;
	}

	// from FileFilter
	@Override
	public boolean accept(final File f) {
		boolean isAccepted = false;
		// Directories are always accepted so the chooser can still navigate.
		if (!f.isDirectory()) {
			final String suffix = getSuffix(f);
			if (suffix != null) {
				// The suffix is lowercased before comparing, so only a lowercase extension can
				// match.
				isAccepted = suffix.equals(extension);
			}
		} else {
			isAccepted = true;
		}
		return isAccepted;
	}

	/**
	 * Appends the filter's extension to a file that has none and renames the file accordingly. This is used after selecting a file from a save
	 * dialog.
	 * 
	 * @returns if needed a File with extension attached; if the file already has an extension, returns the same file object
	 */
	public File appendSuffix(final File f) {
		// A file that already has a suffix is returned unchanged, even if that suffix is not this
		// filter's extension.
		if (!f.isDirectory() && getSuffix(f) == null) {
			final String newFilePath = f.getPath() + "." + extension; //$NON-NLS-1$
			final File newFile = new File(newFilePath);
			// Renames any existing file to the new path.
			f.renameTo(newFile);
			return newFile;
		}
		return f;
	}

	// from FileFilter
	@Override
	public String getDescription() {
		return description;
	}

	private String getSuffix(final File f) {
		final String s = f.getName();
		String suffix = null;
		final int i = s.lastIndexOf('.');
		// A dot at index 0 or at the end gives no suffix. For "a.tar.gz" the suffix is "gz".
		if (i > 0 && i < s.length() - 1) {
			suffix = s.substring(i + 1).toLowerCase();
		}
		return suffix;
	}
}
