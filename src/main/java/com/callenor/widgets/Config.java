package com.callenor.widgets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's settings, kept in one properties file. The defaults below make a first start work
 * before any file exists.
 */
public class Config {
	private static final String UPDATED_FROM_VER_132 = "updated.from.ver.132";

	private static final Properties configProp_ = new Properties();

	static {
		configProp_.setProperty("default.language", "en");
		configProp_.setProperty("has.calendar.pictures", "yes");
	}

	public static Properties getConfigProp() {
		return configProp_;
	}

	/**
	 * A bare file name; callers join it to the user folder.
	 */
	public static String getDefaultSccCfgFileNm() {
		return "MoneyOnThread.properties";
	}

	/**
	 * Loads the file over the defaults. A missing file is the first start and keeps the defaults.
	 */
	public static void initialize(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			configProp_.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes all the settings to the file, creating its folder when needed.
	 */
	public static void update(String path) {
		File file = new File(path);
		SccUtil.makeDirectory(file.getAbsoluteFile().getParent());
		try (OutputStream out = new FileOutputStream(file)) {
			configProp_.store(out, "Money on Thread settings");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isUpdatedFromVer132() {
		return "yes".equals(configProp_.getProperty(UPDATED_FROM_VER_132));
	}

	public static void setUpdatedFromVer132() {
		configProp_.setProperty(UPDATED_FROM_VER_132, "yes");
	}

	private Config() {
	}
}
