/*
 * Looks for a newer build of this app in an update JSON array. The constructor reads the installed
 * versionCode; parseUpdateJson walks the array and hands each object to parseUpdateItem, which
 * sets newVersionUrl when an item names this package with a higher integer version.
 */
package app.live.parse;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.linklib.utils.MLog;
import com.utils.AppMain;

import java.io.IOException;
import java.io.StringReader;

public class UpdateParser {

	/**
	 * Stays 0 if the package lookup fails, so any positive version then counts as newer.
	 */
	public int versionCode = 0;
	public String packageName = AppMain.ctx().getPackageName();
	public String newVersionUrl;

	public UpdateParser() {
		try {
			PackageInfo info = AppMain.ctx().getPackageManager().getPackageInfo(this.packageName, 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Expects a top-level array; empty input returns at once and newVersionUrl is left unchanged.
	 */
	public void parseUpdateJson(final String updateInfo) {
		if (TextUtils.isEmpty(updateInfo)) {
			return;
		}
		StringReader sr = new StringReader(updateInfo);
		JsonReader reader = new JsonReader(sr);
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				MLog.d("UpdateParser", "parse " + token);
				if (JsonToken.BEGIN_OBJECT.equals(token)) {
					parseUpdateItem(reader);
				} else {
					reader.skipValue();
				}
			}
		} catch (IOException | IllegalStateException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.endArray();
			} catch (Exception e) {
			}
			try {
				reader.close();
			} catch (Exception e) {
			}
			try {
				sr.close();
			} catch (Exception e) {
			}
		}
	}

	public final void parseUpdateItem(JsonReader reader) {
		String url = null;
		String version = null;
		String name = null;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				MLog.d("UpdateParser", "parseItem " + token);
				if (JsonToken.NAME.equals(token)) {
					String key = reader.nextName();
					if (key.equals("url")) {
						url = reader.nextString();
					} else if (key.equals("version")) {
						version = reader.nextString();
					} else if (key.equals("package_name")) {
						name = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// a partly read item is not used
			url = null;
			version = null;
			name = null;
		} finally {
			try {
				reader.endObject();
			} catch (Exception e) {
			}
		}
		// All three fields must be present and non-empty; e.g. with installed version 10, an item
		// for this package with version "12" qualifies.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(name)) {
			if (name.equals(this.packageName)) {
				try {
					int newVersion = Integer.valueOf(version);
					if (newVersion > versionCode) {
						// Each qualifying item overwrites the URL, so the last one wins: with
						// installed 10, items 12 then 11 leave the URL of 11.
						this.newVersionUrl = url;
						Log.i("UpdateParser", "检查到有新版本，更新。");
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
