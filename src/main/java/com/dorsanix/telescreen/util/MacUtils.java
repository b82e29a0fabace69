/*
 * Builds a lowercase device identifier, preferring the wlan0 hardware address. getMobileMAC picks
 * a reader by API level: on 6.0 and up it reads the sysfs address file through a shell command,
 * below that it asks WifiInfo, and both fall back to scanning network interfaces for wlan0. If
 * that gives an empty or ERROR_MAC_STR value, the device id from SystemUtil is used, then
 * ERROR_MAC_STR itself. The file and reader helpers at the end stand apart from this chain.
 */
package com.dorsanix.telescreen.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.utils.SystemUtil;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MacUtils {
	public static final String ERROR_MAC_STR="00:00:00:00:00:00";
	/**
	 * Filled from the first context passed in and reused afterwards, whatever context later calls
	 * pass.
	 */
	private static WifiManager WIFI_MANAGER;
	public static final String MAC = "mac";

	private static WifiManager getWifiManager(Context context){
		if(WIFI_MANAGER == null)
			WIFI_MANAGER = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return WIFI_MANAGER;
	}

	/**
	 * Fallback chain is wlan0 address, then device id, then the all-zero string, and the result is
	 * lowercased.
	 */
	public static String getMobileMAC(Context context) {
		WIFI_MANAGER = getWifiManager(context);
		String mac;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0及以上获取mac方式
			mac = getAndroidHighVersionMac();
		}else{
			mac = getAndroidLowVersionMac(WIFI_MANAGER);
		}

		if(TextUtils.isEmpty(mac) || mac.equals(ERROR_MAC_STR))
		{
			mac = SystemUtil.getAndroidDeviceId(DorsanixCloudApplication.getApplicationsContext());
		}

		if(TextUtils.isEmpty(mac))
		{
			mac = ERROR_MAC_STR;
		}

		// getAndroidVersion7MAC formats in uppercase hex, so lowercasing gives one case whichever
		// source answered.
		return mac.toLowerCase();
	}


	/**
	 * 通过读取文件地址的方式获取mac
	 */
	public static String getAndroidHighVersionMac(){
		String macAddress = "";
		Process process = null;
		try {
			// Runs cat as a child process; only the first line of its output is kept.
			process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String line = "";
			// Stops at the first line read; if the output is empty, readLine returns null at once
			// and macAddress stays empty.
			while (null != line) {
				line = input.readLine();
				if (line != null) {
					macAddress = line.trim();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				// Done in finally so the child process is ended even when reading throws.
				process.destroy();
			}
		}
		// Empty output or the sentinel sends the lookup on to the interface scan.
		if(null == macAddress || "".equals(macAddress) || macAddress.equals(ERROR_MAC_STR)){
			macAddress = getAndroidVersion7MAC();
		}
		return macAddress;
	}

	/**
	 * Android 6.0以下版本获取mac方式
	 */
	private static String getAndroidLowVersionMac(WifiManager manager) {
		String macAddr;
		try {
			// A null manager throws here and is handled like a failed read, falling back to the
			// interface scan.
			WifiInfo wifiInfo = manager.getConnectionInfo();
			macAddr = wifiInfo.getMacAddress();
			if(TextUtils.isEmpty(macAddr) || macAddr.equals(ERROR_MAC_STR))
			{
				macAddr = getAndroidVersion7MAC();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(MAC, "get android low version mac error:" + e.getMessage());
			macAddr = getAndroidVersion7MAC();
		}
		return macAddr;
	}

	/**
	 * Android 7.0 以上mac获取方式
	 */
	public static String getAndroidVersion7MAC() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				// Only an interface named wlan0, in any letter case, is read, and the first match
				// returns.
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					// No hardware address gives an empty string, which getMobileMAC then replaces
					// with the device id.
					return "";
				}

				StringBuilder mac = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two uppercase hex digits and a colon; Formatter prints
					// negative bytes as unsigned, so each piece is three characters.
					mac.append(String.format("%02X:", b));
				}

				if (mac.length() > 0) {
					// Drops the trailing colon, so six bytes give 17 characters.
					mac.deleteCharAt(mac.length() - 1);
				}
				return mac.toString();
			}
		} catch (Exception e) {
			Log.e(MAC, "get android version 7.0 mac error:" + e.getMessage());
		}
		// Reached when no wlan0 interface exists or the enumeration threw.
		return ERROR_MAC_STR;
	}


	public static String loadFileAsString(String filePath) throws Exception {
		FileReader reader = new FileReader(filePath);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}

	public static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder fileData = new StringBuilder();
		char[] buf = new char[4096];
		int numRead = 0;
		// read returns -1 at end of input; appending only numRead chars keeps a short last chunk
		// free of older buffer content.
		while ((numRead = reader.read(buf)) >= 0) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		return fileData.toString();
	}

}
